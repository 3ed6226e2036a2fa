/*
 * Activity that lists the rooms the user has subscribed to, with favorited rooms first. The user
 * can open a room's info page, or use a long press or the adapter callback to unfavorite,
 * subscribe or unsubscribe a room. The list is built from RoomListCenter's subscribed page during
 * view setup and rebuilt whenever message 40120050 arrives. Replies 40120053 and 40120055 close
 * the waiting dialog and post 40120050 again, so each action ends in a reload; 40120049 and
 * 40120059 only redraw the adapter.
 */
package chatroom.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import api.cpp.request.ChatRoomApi;

import chatroom.core.adapter.FavoriteAdapter;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomOnlineInfo;

import chatroom.roomlist.manager.RoomListCenter;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.EmptyViews;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能：语聊房收藏列表
 */
public class FavoriteListUI extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, FavoriteAdapter.Listener {
    private ListView favoriteListView;
    private FavoriteAdapter favoriteAdapter;

    /**
     * Every id here has a case in handleMessage; an id left out of this array would never reach
     * it.
     */
    private int[] messageIds = {
            40120050,
            40120053,
            40120055,
            40120059,
            40120049,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chat_room_favorite_list);
    }

    // 收藏状态排序
    private Comparator<RoomInfo> favoriteComparator = new Comparator<RoomInfo>() {
        @Override
        public int compare(RoomInfo o1, RoomInfo o2) {
            // 先判断 关注状态，先正序
            if (o1.isFavorite() && !o2.isFavorite()){
                return -1;
            }
            if (!o1.isFavorite() && o2.isFavorite()){
                return 1;
            }
            return 0;
        }
    };

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.circle_my_like);

        favoriteAdapter = new FavoriteAdapter(this, 4);

        // The adapter is filled before it is attached to the list view, so the first layout
        // already shows the cached rooms.
        readSubscribedRoomList();

        favoriteListView = (ListView) findViewById(R.id.room_favorite_list);
        favoriteListView.setDivider(null);
        favoriteListView.setDividerHeight(0);
        favoriteListView.setAdapter(favoriteAdapter);
        favoriteAdapter.setListener(this);
        View emptyView = EmptyViews.createImageEmptyView(getContext(), R.string.chat_room_favorite_list_empty, UserSettings.isMasterGender());

        EmptyViews.setEmptyView(favoriteListView, emptyView);
        favoriteListView.setOnItemClickListener(this);
        favoriteListView.setOnItemLongClickListener(this);

        registerMessages(messageIds);
        // Queues a second read through the handler, so the list is loaded again after setup by the
        // same path that later updates use.
        getHandler().sendEmptyMessage(40120050); // 读取数据
    }

    // 功能：读取关注房间列表
    private void readSubscribedRoomList(){
        List<RoomInfo> subscribedList = loadFavoriteList();
        Collections.sort(subscribedList, favoriteComparator); // 先按关注排序
        // The items are cleared before the copy is added, so repeated reloads never add the same
        // room twice.
        favoriteAdapter.getItems().clear();
        favoriteAdapter.getItems().addAll(subscribedList);
        favoriteAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the cached subscribed rooms in reverse order, so the last cached room comes first.
     * For each favorited room that has an online entry in the property cache, it copies the
     * favorite flag into that entry. An empty page gives an empty list.
     */
    private List<RoomInfo> loadFavoriteList(){
        List<RoomInfo> subscribedList = new ArrayList<>();
        if (RoomListCenter.getSubscribedRoomPage().getRooms().size() > 0){
            for (int i = RoomListCenter.getSubscribedRoomPage().getRooms().size()-1; i >= 0 ;i--){
                RoomInfo info = RoomListCenter.getSubscribedRoomPage().getRooms().get(i);
                subscribedList.add(info);
                if (info.isFavorite() && RoomListCenter.getRoomPropertyCache().get(info.getRoomId()) != null){
                    RoomOnlineInfo onlineInfo = RoomListCenter.getRoomPropertyCache().get(info.getRoomId());
                    onlineInfo.setFavorite(info.isFavorite());
                }
            }
        }
        return subscribedList;
    }

    @Override
    protected void onInitData() {
        showNetworkUnavailableIfNeed();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40120049:
            case 40120059:
                favoriteAdapter.notifyDataSetChanged();
                break;
            case 40120050:
                readSubscribedRoomList();
                break;
            case 40120053:
            case 40120055:
                // Ends the wait that option 0 in showFavoriteOptions started, then posts 40120050,
                // one of this screen's own registered ids, so the reload runs through the case
                // above.
                dismissWaitingDialog();
                MessageProxy.sendEmptyMessage(40120050);
                break;
            default:
                break;
        }
        return false;
    }

    //===================点击事件===================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        RoomInfo info = (RoomInfo) parent.getAdapter().getItem(position);
        // Tapping a room with an empty name does nothing. Otherwise the long room id is cast to
        // int before it is passed on.
        if (!TextUtils.isEmpty(info.getName())){ // 房间信息显示
            RoomOfflineInfoUI.start(this, (int)info.getRoomId(), 6);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // With no connection a long press shows nothing, but it still returns true, so the event
        // is consumed and no item click follows.
        if (NetworkHelper.isConnected(this)) {
            showFavoriteOptions((RoomInfo) parent.getAdapter().getItem(position));
        }
        return true;
    }

    @Override
    public void onFavoriteItemSelected(RoomInfo roomInfo) {
        showFavoriteOptions(roomInfo);
    }

    private void showFavoriteOptions(RoomInfo item) {
        final long roomId = item.getRoomId();
        // Subscription state is read from the hot room page, not from this list, and captured
        // once. The label of option 1 and the request it sends both use this snapshot.
        final boolean subscribed = RoomListCenter.getHotRoomPage().isSubscribed(roomId);

        final String[] options = {
                getString(R.string.chat_room_cancel_favorite),
                getString(subscribed ? R.string.chat_room_cancel_subscribe : R.string.group_room_info_subscribe),
        };

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_please_select);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Option 0 always unfavorites and shows a waiting dialog. Option 1 sends
                // unsubscribe (2, 2) when subscribed and subscribe (2, 1) when not, with no
                // waiting dialog.
                switch (which) {
                    case 0: // 取消关注
                        showWaitingDialog(R.string.chat_room_canceling_favorite);
                        ChatRoomApi.takeRoomAction(roomId, 1, 2);
                        break;
                    case 1: // 关注、取消关注
                        if (subscribed) {
                            ChatRoomApi.takeRoomAction(roomId, 2, 2);
                        } else {
                            ChatRoomApi.takeRoomAction(roomId, 2, 1);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
