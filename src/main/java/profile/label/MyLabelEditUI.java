/*
 * Activity where the user edits their own labels. The top grid shows the chosen labels, plus an
 * add tile when there are fewer than 9. Below it comes one titled four-column grid per label
 * category. The label state itself lives in LabelManager: onInitView loads it, onInitData
 * snapshots it, the complete button syncs it, and onDestroy clears it. Results arrive as
 * registered messages in handleMessage, which redraws the grid or finishes the screen. Both the
 * header back icon and the back key go through confirmExit, which prompts when LabelManager
 * reports pending changes.
 */
package profile.label;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.UserApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogNew;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import profile.adapter.ChooseLabelAdapter;
import profile.adapter.LabelDisplayAdapter;
import profile.data.LabelInfo;
import profile.label2.LabelManager;

/**
 * <p>我的标签修改</p>
 */
public class MyLabelEditUI extends BaseActivity {

    /**
     * The chosen-label grid, its adapter and the count text are all created in onInitView, so
     * refreshLabels and refreshCountAndButton must not run before it.
     */
    private LinearLayout labelContainer;
    private WrapHeightGridView chooseGridView;
    private ChooseLabelAdapter adapter;
    private TextView countView;

    /**
     * Maps each category id to the LabelDisplayAdapter built for it in initLabelGroups, so
     * refreshGroup can update one category grid.
     */
    private Map<String, Object> groupAdapters = new HashMap<>();

    /**
     * Static copy of my labels taken in onInitData, shared by every instance of this activity.
     */
    private static List<LabelInfo> initialLabels;
    /**
     * Registered in onCreate so that handleMessage receives these message codes.
     */
    private int[] messageIds = {40030001
            , 40030050
            , 40030051
            , 40030052
    };

    /**
     * Returns false for every message.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40030001:
                // An arg1 of 0 counts as success: it clears the first-enter flag, shows a success
                // toast and closes. Any other value only shows a failure toast and keeps the
                // screen open.
                if (msg.arg1 == 0) {
                    UserSettings.setLabelFirstEnterTag(false);
                    showToast(R.string.profile_save_label_success);
                    finish();
                }else {
                    showToast(R.string.profile_save_label_fail);
                }
                break;
            // This code and the next case are handled identically: both redraw the chosen grid and
            // rebuild its items from LabelManager.
            case 40030050:
                adapter.notifyDataSetChanged();
                refreshLabels();
                break;
            case 40030051:
                adapter.notifyDataSetChanged();
                refreshLabels();
                break;
            case 40030052:
                showToast(R.string.profile_label_set_success);
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyLabelEditUI.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_my_label);
        // Registration happens right after the layout is set, before any of the view setup that
        // can trigger these messages.
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);

        getHeader().getTitleText().setText(R.string.profile_edit_my_label_title);

        // Loads my labels before the category grids and the chosen-label adapter are built, so
        // they start from current data.
        LabelManager.loadMyLabels();

        initLabelGroups();
        countView = (TextView) findViewById(R.id.label_edit_label_count);
        chooseGridView = (WrapHeightGridView) findViewById(R.id.my_choose_label_gridview);


        // The starting items given here are replaced in onInitData, when refreshLabels sets my
        // labels plus the add tile.
        adapter = new ChooseLabelAdapter(this, LabelManager.getUserLabels(MasterManager.getMasterId()));
        chooseGridView.setAdapter(adapter);

        // A transparent selector hides the default press highlight on grid cells.
        chooseGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        chooseGridView.setVerticalSpacing(ViewHelper.dp2px(this, 14));

        getHeader().getRightTextButton().setVisibility(View.VISIBLE);
        getHeader().getRightTextButton().setText(R.string.common_complete);
        getHeader().getRightTextButton().setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                saveLabels();
            }
        });

        // The header back icon takes the same path as the back key, so unsaved changes are
        // prompted for either way.
        getHeader().getLeftIconButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    /**
     * With pending changes, a dialog offers an exit button that finishes the activity. The edit
     * button has no listener, so choosing it keeps the activity open. Without pending changes, the
     * activity finishes at once.
     */
    private void confirmExit(){
        if (LabelManager.hasPendingChanges()) {
            new AlertDialogNew.Builder(getContext())
                    .setMessage(R.string.profile_my_custom_label_not_save)
                    .setNegativeButton(R.string.common_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.profile_my_custom_label_edit, null)
                    .create().show();
        }else {
            finish();
        }
    }

    @Override
    protected void onInitData() {
        // The account query is sent only when a network is connected; otherwise the method goes
        // straight to the snapshot.
        if (NetworkHelper.isConnected(getContext())) {
            UserApi.queryAccountInfo();
        }

        // A new list, so later additions to or removals from the manager's list do not change the
        // snapshot.
        initialLabels = new ArrayList<>();
        initialLabels.addAll(LabelManager.getMyLabels());
        refreshCountAndButton();
        refreshLabels();
    }

    /**
     * Adds a title and a grid per config id to the container, in id order. A null id list adds
     * nothing.
     */
    private void initLabelGroups(){
        labelContainer = (LinearLayout) findViewById(R.id.my_label_container);
        List<String> ids = LabelManager.getConfigIds();
        for (int i = 0; ids != null && i < ids.size(); i ++){
            TextView title = createLabelTitle();
            title.setText(LabelManager.getConfigName(ids.get(i)));

            GridView grid = createLabelGrid();
            // Each adapter is stored by category id before it is attached, so refreshGroup can
            // find it later.
            LabelDisplayAdapter adapter = new LabelDisplayAdapter(this, LabelManager.getLabelsOfModule(ids.get(i)), 9);
            groupAdapters.put(ids.get(i), adapter);
            grid.setAdapter(adapter);

            labelContainer.addView(title);
            labelContainer.addView(grid);
        }
    }

    private TextView createLabelTitle(){
        TextView title = new TextView(this);
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding is 6dp on the left and 15dp above and below, in pixels for the current density.
        title.setPadding(ViewHelper.dp2px(this, 6), ViewHelper.dp2px(this, 15), 0, ViewHelper.dp2px(this, 15));
        title.setTextSize(14);
        title.setTextColor(getResources().getColor(R.color.v5_font_level_2_color));
        return title;
    }

    private GridView createLabelGrid(){
        WrapHeightGridView grid = new WrapHeightGridView(this);
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Blocking descendant focus keeps child views from taking focus away from the grid's own
        // item handling.
        grid.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
        grid.setFadingEdgeLength(0);
        grid.setVerticalSpacing(ViewHelper.dp2px(this, 14));
        grid.setHorizontalSpacing(ViewHelper.dp2px(this, 12));
        grid.setNumColumns(4);
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return grid;
    }

    public void refreshLabels(){
        List<LabelInfo> current = LabelManager.getMyLabels();
        // Compares the initial labels with the current ones; the result is not used.
        if (initialLabels.size() == current.size()){
            Iterator<LabelInfo> iterator = initialLabels.iterator();
            while (iterator.hasNext() && current.contains(iterator.next())) {
            }
        }
        // A null list from the manager becomes an empty list, so the add tile is still shown.
        List<LabelInfo> labels = LabelManager.getMyLabels();
        List<LabelInfo> items;
        if (labels != null) {
            items = new ArrayList<>(labels);
        }else {
            items = new ArrayList<>();
        }
        // Example: 3 chosen labels give 4 items (3 labels plus the add tile); 9 labels give
        // exactly 9 with no add tile.
        if (items.size() < 9) {
            items.add(LabelManager.createAddLabel());
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        refreshCountAndButton();
    }

    /**
     * Updates the count text and enables the complete button only while LabelManager reports
     * pending changes, greying it out otherwise.
     */
    private void refreshCountAndButton(){
        int count = LabelManager.getMyLabelCount();
        String text = String.format(getString(R.string.profile_label_choose_count), count);
        countView.setText(text);
        if (!LabelManager.hasPendingChanges()){
            getHeader().getRightTextButton().setTextColor(0xffAAAAAA);
            getHeader().getRightTextButton().setEnabled(false);
        }else {
            getHeader().getRightTextButton().setTextColor(0xff323232);
            getHeader().getRightTextButton().setEnabled(true);
        }
    }

    /**
     * 刷新群组中的标签变化。
     */
    public void refreshGroup(String categoryId){
        // Ids with no grid built in initLabelGroups have no adapter and are ignored.
        LabelDisplayAdapter adapter = (LabelDisplayAdapter) groupAdapters.get(categoryId);
        if (adapter != null){
            adapter.setItems(LabelManager.getLabelsOfModule(categoryId));
            adapter.notifyDataSetChanged();
        }
    }

    private void saveLabels() {
        // Stops without syncing when the network-unavailable check returns true. After syncLabels,
        // the outcome comes back through handleMessage.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }

        LabelManager.syncLabels();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the manager's my labels makes the next visit reload them in onInitView.
        LabelManager.clearMyLabels();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to super, so confirmExit alone decides whether the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            confirmExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
