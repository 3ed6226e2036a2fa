/*
 * Lets the user pick a chat background: one of five preset colours, or an item that opens the
 * gallery picker. A chosen item is stored with ChatImageManager under friendId and placed in the
 * activity result. Message 40500003 is then broadcast and the screen closes. Gallery results go to
 * PictureSelector. A string arriving in message 40060025 is wrapped as a type-2 item and returned
 * along the same path.
 */
package message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.util.FriendManager;

import java.util.ArrayList;
import java.util.List;

import message.adapter.BackgroundAdapter;
import message.content.BackgroundItem;
import message.image.ChatImageManager;
import message.image.PictureSelector;

public class BackgroundSelectorUI extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String EXTRA_FRIEND = "extra_friend";
    private static final String EXTRA_BACKGROUND = "extra_background";

    private GridView gridView;
    private BackgroundAdapter adapter;

    private int friendId;

    /**
     * The caller gets request code 32521 in onActivityResult, with the chosen item under
     * extra_background.
     */
    public static void launchForResult(Activity activity, int friendId) {
        Intent intent = new Intent(activity, BackgroundSelectorUI.class);
        intent.putExtra(EXTRA_FRIEND, friendId);
        activity.startActivityForResult(intent, 32521);
    }

    /**
     * Passes -1000000 instead of a friend id, which onPreInitView exempts from the friend check.
     * Because this uses startActivity, no result comes back; the choice is only stored under that
     * id and broadcast.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, BackgroundSelectorUI.class);
        intent.putExtra(EXTRA_FRIEND, -1000000);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PictureSelector.onSelectResult(this, requestCode, resultCode, data);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40060025:
                BackgroundItem item = new BackgroundItem(2, (String) msg.obj);
                returnBackground(item);
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_background_select);
        registerMessages(40060025);
    }

    @Override
    protected void onPreInitView() {
        friendId = getIntent().getIntExtra(EXTRA_FRIEND, 0);
        // Anyone who is not a friend closes the screen, except the -1000000 value used by launch.
        if (friendId != -1000000 && !FriendManager
                .isFriend(friendId)) {
            finish();
        }
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.background_selector_title);
        gridView = (GridView) $(R.id.background_select_grid_view);
    }

    @Override
    protected void onInitData() {
        adapter = new BackgroundAdapter(this);
        adapter.setItems(getBackgroundList());
        BackgroundItem item = ChatImageManager.getMessage(friendId);
        // Only a stored type-1 preset colour is highlighted; a type-2 item, or no stored item,
        // leaves the grid with no selection.
        if (item != null && item.getType() == 1) {
            adapter.setCurrentBackground(item);
        } else {
            adapter.setSelectedBackground(null);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    public List<BackgroundItem> getBackgroundList() {
        List<BackgroundItem> backgroundList = new ArrayList<BackgroundItem>();
        backgroundList.add(new BackgroundItem(1, "#83e0f2", "湖蓝"));
        backgroundList.add(new BackgroundItem(1, "#f6bd97", "卡其"));
        backgroundList.add(new BackgroundItem(1, "#e9e88b", "米黄"));
        backgroundList.add(new BackgroundItem(1, "#b1dc94", "草绿"));
        backgroundList.add(new BackgroundItem(1, "#ffc9c2", "淡粉"));
        return backgroundList;
    }

    /**
     * A null item skips the result and the storage, but the broadcast and finish still happen.
     */
    private void returnBackground(BackgroundItem item) {
        if (item != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_BACKGROUND, item);
            setResult(RESULT_OK, data);
            ChatImageManager.putMessage(friendId, item);
        }
        MessageProxy.sendEmptyMessage(40500003);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BackgroundItem item = adapter.getItem(position);
        // Type -1 opens the gallery instead of selecting; the picker's outcome is handled in
        // onActivityResult through PictureSelector.
        if (item.getType() == -1) {
            PictureSelector.openGalleryPicker(this);
        } else {
            adapter.setSelectedBackground(item);
            adapter.notifyDataSetChanged();
            returnBackground(item);
        }
    }
}
