/*
 * Lists the user's owned ornaments grouped by type, rebuilding the groups from a cloned
 * OrnamentManager snapshot whenever loadOrnaments runs. start and startFrom open the screen only
 * when the network helper reports no problem, and startFrom also passes an origin code that the
 * return button checks later. onInitData registers the two message codes and attaches the adapter.
 * It then renders the local data at once and requests fresh ornament and bubble lists. Each of the
 * two message codes ends in another loadOrnaments call. The 40240001 branch first reads action, id
 * and type extras from the launching intent and may remove a non-owned ornament.
 */
package ornament;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import api.cpp.request.MsgBubbleApi;
import api.cpp.request.OrnamentApi;

import cn.velmeria.lmkit.device.NetworkHelper;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ornament.adapter.OrnamentBubbleAdapter;
import ornament.core.OrnamentManager;
import ornament.model.OrnamentIcon;
import ornament.model.OrnamentSet;

public class MyOrnamentUI extends BaseActivity{
    private ListView        listView;
    /**
     * Codes passed to registerMessages in onInitData; handleMessage switches on the same two
     * values.
     */
    private int[]            messageIds       = {40300005, 40240001};
    private OrnamentBubbleAdapter adapter;

    public static void start(Context context) {
        // When the helper returns true it has already shown the unavailable prompt, so nothing is
        // launched.
        if (NetworkHelper.showNetworkUnavailableIfNeed(context)) return;
        Intent intent = new Intent(context, MyOrnamentUI.class);
        context.startActivity(intent);
    }

    public static void startFrom(Context context, int from) {
        if (NetworkHelper.showNetworkUnavailableIfNeed(context)) return;
        Intent intent = new Intent(context, MyOrnamentUI.class);
        // The origin code is read back into from in onInitView; a value of 18 stops the return
        // button from opening the store screen.
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 40300005 :
            // Because && binds tighter than ||, the toast shows when arg1 is nonzero and arg2
            // isn't 10000, or when arg1 exceeds 1 and arg2 is 10000; for example arg1 = 1 with
            // arg2 = 10000 reloads without a toast.
            if(msg.arg1 != 0 && msg.arg2!= 10000 || msg.arg1 > 1 && msg.arg2 == 10000){
                showToast(R.string.bubble_use_success);
            }
            loadOrnaments();
            break;
        case 40240001:
            // These values come from the launching intent, not from the message, and all three
            // must be present (id and type not -1) with the action equal to "ornament_action_set".
            String action = getIntent().getStringExtra("ornament_action");
            int id = getIntent().getIntExtra("ornament_id",-1);
            int type = getIntent().getIntExtra("ornament_type",-1);
            if(action != null  && id != -1 && type != -1){
                if (action.equals("ornament_action_set")){
                    OrnamentIcon o = OrnamentManager.getOrnament(type,id);
                    if(o != null){
                        // A non-owned ornament is dropped from the manager before the reload; an
                        // owned one only triggers the toast.
                        if (!o.isOwned()) {
                            OrnamentManager.getManager().removeOrnament(type,id);
                        } else {
                            showToast("正在使用该个性装扮");
                        }
                    }
                }
            }
            loadOrnaments();
            break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_my_ornament);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.my_ornaments);
        listView = (ListView) $(R.id.list_view_ornament);
        $(R.id.text_button_return_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With from equal to 18 the button only closes this screen; any other value opens
                // OrnamentNewUI first.
                if (from != 18)
                    startActivity(new Intent(MyOrnamentUI.this, OrnamentNewUI.class));
                finish();
            }
        });
        // The click listener reads from when it is tapped, so assigning it after the listener is
        // set still takes effect.
        from = getIntent().getIntExtra("extra_from", 0);
    }

    private int from;

    @Override
    protected void onInitData() {
        // Messages are registered before the two list requests below are sent, and the local data
        // is shown first so the list isn't blank while waiting.
        registerMessages(messageIds);
        adapter = new OrnamentBubbleAdapter(this);
        listView.setAdapter(adapter);
        loadOrnaments();
        OrnamentApi.getOrnamentList();
        MsgBubbleApi.getMsgBubbleList();
    }

    /**
     * Builds one single-entry map per type, keyed by a title and holding that type's sorted icons,
     * then swaps the adapter contents or shows the empty view.
     */
    private void loadOrnaments() {
        List<Map<String, List<OrnamentIcon>>> items = new ArrayList<>();
        SparseArray<SparseArray<OrnamentIcon>> ornaments = OrnamentManager.cloneOrnaments();
        if (ornaments != null && ornaments.size() > 0) {
            for (int t = 0; t < ornaments.size(); t++) {
                int type = ornaments.keyAt(t);
                SparseArray<OrnamentIcon> values = ornaments.valueAt(t);
                List<OrnamentIcon> sub_items = new ArrayList<>();
                for (int i = 0; i < values.size(); i++) {
                    // Within type 10000 the icon with id 1 is always left out of the group.
                    if (type == 10000 && values.valueAt(i).getId() == 1) {
                        continue;
                    }
                    sub_items.add(values.valueAt(i));
                }
                if(!sub_items.isEmpty()){
                    Map<String,List<OrnamentIcon>> map =new HashMap<>();
                    // The title is the fixed prefix plus the set's tier when the manager has a set
                    // for this type, otherwise plus the type name.
                    OrnamentSet set = OrnamentManager.getManager().getSets().get(type);
                    getString(R.string.bubble_my);
                    String my = "我的";
                    if(set != null){
                      my+= set.getTier();
                    }else{
                      my+=  OrnamentManager.getTypeName(type);
                    }
                    // Ascending by level code, then by total price, then by expire time; for
                    // example equal levels with prices 50 and 30 put the 30 item first.
                    Collections.sort(sub_items, new Comparator<OrnamentIcon>() {
                		@Override
                		public int compare(OrnamentIcon o1, OrnamentIcon o2) {
                			if (o1.getLevelCode() != o2.getLevelCode()) {
                				return (int) (o1.getLevelCode()- o2.getLevelCode());
                			} else if (o1.getTotalPrice()!= o2.getTotalPrice()) {
                				return (int) ((o1.getTotalPrice()) - (o2.getTotalPrice()));
                			} else {
                				return (int) ((o1.getExpireTime()) -(o2.getExpireTime()));
                			}
                		}
                	});
                    map.put(my,sub_items);
                    // Type 10000 is inserted at index 0 so it leads the list; types 1 and 3 follow
                    // in the SparseArray's ascending key order, and groups of any other type are
                    // built but not added.
                    if(type == 10000){
                        items.add(0,map);
                    }else if (type == 1 || type == 3) {
                        items.add(map);
                    }
                }
            }
        }

        if (items.isEmpty()) {
            $(R.id.empty_view).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            ((TextView) $(R.id.text_button_return_store)).setText(Html.fromHtml("<u>返回商城</u>"));
        } else {
            $(R.id.empty_view).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter's own list is cleared and refilled in place before notifying, so the
            // ListView keeps the same adapter instance.
            adapter.getItems().clear();
            adapter.getItems().addAll(items);
            adapter.notifyDataSetChanged();
        }
    }
}
