/*
 * A fragment that shows a pull-to-refresh grid of rooms taken from a room-list manager and opens a
 * room when one is tapped. newInstance stores a loader id in the arguments. onCreate reads that id
 * back and uses it to pick the manager. onCreateView builds the views once, registers for messages
 * and starts the first load. Load results come back as messages: onHandleMessage copies the
 * manager's current page into the shared items list and refreshes the adapter. Taps pass through a
 * throttle and an availability check before a room is entered.
 */
package home.music;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import chatroom.core.manager.RoomEntry;
import chatroom.core.model.RoomEnterRequest;
import chatroom.core.model.RoomInfo;
import chatroom.roomlist.manager.source.FavoriteMusicRoomManager;
import chatroom.roomlist.manager.source.RookieRoomManager;
import chatroom.roomlist.manager.source.RoomListManager;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.function.Interval;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.e.a_2;
import com.scwang.smartrefresh.layout.e.c_2;
import com.torvedor.music.R;

import common.ui.BaseFragment;
import common.widget.GridSpacingDecoration;

import home.adapter.MusicListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MusicItemUI extends BaseFragment implements MusicListAdapter.OnRoomClickListener {

    private View contentView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MusicListAdapter adapter;
    /**
     * The adapter is given this same list object, so onHandleMessage clears and refills it in
     * place and then calls adapter.refresh().
     */
    private List<RoomInfo> items = new ArrayList<>();

    /**
     * onRoomClick drops a tap whenever check() returns false, which stops repeated taps from being
     * handled.
     */
    private Interval clickInterval = new Interval(1000);

    private RoomListManager listManager;

    /**
     * Read from the arguments in onCreate. It chooses the list manager, and load-result messages
     * whose arg1 differs from it are ignored.
     */
    private int loaderId;
    /**
     * loadData sets this before it starts a load, so the result handler knows whether the pending
     * load was a refresh or a load-more. It starts as true because the first load is a refresh.
     */
    private boolean refreshing = true;

    /**
     * All of these ids are registered in onCreateView. onHandleMessage acts on three of them, and
     * the other two fall to its default branch.
     */
    private int[] messageIds = new int[]{
            40120236,
            40120237,
            40123001, 40120285,
            40120017};

    /**
     * Returns false in every case, including the ones it handles.
     */
    @Override
    protected boolean onHandleMessage(Message message) {
        switch (message.what) {
            case 40120285:
                // arg1 holds a room id and arg2 a sub-type. A room id of zero creates a room
                // instead of entering one.
                if (message.arg1 == 0) { // 无房间，手动创建房间
                    int subType = message.arg2;
                    RoomEntry.createRoom(getBaseActivity(), 26, subType);

                } else {
                    int roomId = message.arg1;
                    int subType = message.arg2;
                    RoomEnterRequest request = new RoomEnterRequest(roomId, 26, subType, "");
                    RoomEntry.enterRoom(getBaseActivity(), request);
                }
                break;

            case 40123001:
                RoomEntry.enterRoom(getBaseActivity(), (RoomEnterRequest) message.obj);
                break;

            case 40120017: // 房间列表加载结果
                if (message.arg1 == loaderId) {
                    boolean loadSuccess = (Boolean) message.obj;
                    // The layout's pending refresh or load-more is ended whether or not the load
                    // succeeded, and this happens before the items change.
                    if (refreshing) {
                        refreshLayout.g();
                    } else {
                        refreshLayout.h();
                    }

                    // If the load fails, the rooms already on screen stay as they were.
                    if (loadSuccess) {
                        items.clear();
                        items.addAll(listManager.getRoomPage().getRooms());
                        adapter.refresh();
                    }
                }
                break;

            default:
                break;
        }
        return false;
    }


    /**
     * onCreate reads "extra_loader_id" back from the arguments, so an instance must be created
     * here. Without arguments, getArguments() returns null.
     */
    public static MusicItemUI newInstance(int loaderId) {

        Bundle args = new Bundle();
        args.putInt("extra_loader_id", loaderId);

        MusicItemUI fragment = new MusicItemUI();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle =  getArguments();
        loaderId = bundle.getInt("extra_loader_id");

        // For example, id 19 selects FavoriteMusicRoomManager, while 10 or any other id selects
        // RookieRoomManager.
        switch (loaderId) {
            case 10:
                listManager = RookieRoomManager.getInstance();
                break;
            case 19:
                listManager = FavoriteMusicRoomManager.getInstance();
                break;
            default:
                listManager = RookieRoomManager.getInstance();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is kept for as long as this fragment instance lives. Inflation, listener
        // setup, message registration and the first load therefore run only the first time this
        // method is called.
        if(contentView == null){
            contentView = inflater.inflate(R.layout.ui_music_item, container, false);
            refreshLayout = contentView.findViewById(R.id.music_refresh);
            recyclerView = contentView.findViewById(R.id.music_recyclerview);
            recyclerView.addItemDecoration(new GridSpacingDecoration(ViewHelper.dp2px(getContext(), 8), 0));
            adapter = new MusicListAdapter(getContext(), items, recyclerView, loaderId);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);

            // Pull-to-refresh calls loadData with isRefresh true and load-more calls it with
            // false. Both pass forceRequest true.
            refreshLayout.a((c_2) layout -> MusicItemUI.this.onRefreshRequested(layout));
            refreshLayout.a((a_2) layout -> MusicItemUI.this.onLoadMoreRequested(layout));

            registerMessages(messageIds);

            requestInitialLoad();
        }
        return contentView;
    }

    private void onRefreshRequested(j layout) {
        loadData(true, true);
    }

    private void onLoadMoreRequested(j layout) {
        loadData(false, true);
    }


    private void requestInitialLoad() {
        loadData(true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        listManager = null;
        super.onDestroy();
    }

    /**
     * If the manager is not yet loaded, a request starts and its result arrives later as a
     * load-result message. If it is already loaded, no request is made and the layout's pending
     * operation is ended at once.
     */
    private void loadData(boolean isRefresh, boolean forceRequest) {
        refreshing = isRefresh;
        if (!listManager.isLoaded()) {
            listManager.startLoad(isRefresh, forceRequest);
        } else if (isRefresh) {
            refreshLayout.g();
        } else {
            refreshLayout.h();
        }
    }

    @Override
    public void onRoomClick(RoomInfo roomInfo) {
        // 防止多次响应
        if(!clickInterval.check()){
            return;
        }

        handleItemClick(roomInfo);
    }

    private void handleItemClick( RoomInfo roomInfo) {
        // A room can be entered if it is available, or if it is unavailable but closed. A null
        // room, or one that is neither available nor closed, shows a toast and stays closed.
        // Because a null room always stops here, getRoomId is never called on null.
        boolean canClick = true;
        if (roomInfo == null || !roomInfo.isAvailable()) {
            if (roomInfo == null || !roomInfo.isClosed()) {
                showToast(R.string.chat_room_load_data);
                canClick = false;
            }
        }
        if (canClick) {
            //进房
            if (roomInfo.getRoomId() == 2147000003
                    || roomInfo.getRoomId() == 2147000001
                    || roomInfo.getRoomId() == 2147000002) {
                RoomEntry.requestRandomRoom((Activity) getBaseActivity(), 1, 23, 0);
            } else {
                RoomEnterRequest request =
                        new RoomEnterRequest(roomInfo, 18);
                RoomEntry.enterRoom(getBaseActivity(), request);
            }

            // Once the enter or random-room request has been issued, the waiting dialog is
            // dismissed through Dispatcher.runOnCommonThread.
            Dispatcher.runOnCommonThread(() -> MusicItemUI.this.dismissDialog());

        }

    }

    private void dismissDialog() {
        dismissWaitingDialog();
    }

}
