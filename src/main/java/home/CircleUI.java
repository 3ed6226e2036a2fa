/*
 * Friend list page of the circle tab: a pinned-section list whose header holds shortcut rows for
 * new friends (with an unread badge), customer service and accompany (with a red dot), and whose
 * footer shows the friend total. Every reload goes through requestRefresh. It rebuilds three
 * groups on the common thread: xing friends, online friends with the user's own entry first, and
 * offline friends sorted by last login. The groups are stored under the fragment's monitor and
 * then applied to the adapter on the UI thread. Registered messages trigger either a full reload
 * or just a redraw, and per-friend redraws happen only for friends on screen while not flinging.
 */
package home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.TextView;

import api.cpp.request.FriendRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserState;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.PinnedSectionListView;
import cn.velmeria.withu.ui.WithuUI;

import com.torvedor.music.R;

import common.cache.AnalyticsManager;
import common.cache.UserCardLoader;
import common.settings.RedDotSettings;
import common.stat.StatManager;
import common.ui.BaseFragment;
import common.widget.RedDotView;

import friend.NewFriendUI;
import friend.adapter.FriendListAdapter;
import friend.model.FriendUpdateInfo;
import friend.sort.FriendSorter;
import friend.util.FriendManager;

import java.util.ArrayList;
import java.util.List;

import message.OfficialChatUI;
import message.item.SessionManager;

import shop.manager.CoinConverter;

public class CircleUI extends BaseFragment implements OnScrollListener, FrameworkUI.Refreshable {

    private PinnedSectionListView friendListView;
    private FriendListAdapter friendAdapter;

    /**
     * Written on the common thread in loadFriendData and read on the UI thread in
     * applyFriendLists; both touch them only while holding this fragment's monitor.
     */
    private List<Friend> onlineFriends, offlineFriends, xingFriends;
    private View emptyFooterView, newFriendItem;
    private ViewGroup headerView;
    private TextView newFriendCount;
    private View customerServiceItem, accompanyItem;
    private RedDotView accompanyRedDot;
    /**
     * These three are written by the scroll callbacks and read by isFriendVisible; notFlinging is
     * false only while a fling is in progress.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;
    private boolean notFlinging = true;
    /**
     * Registered in onCreateView; onHandleMessage switches on these same ids plus -1.
     */
    private int[] messageIds = {
            40060004,
            40060008,
            40060030,
            40060012,
            40060011,
            40000025,
            40000024,
            40060018,
            40030004,
            40060024,
            40030002
    };

    /**
     * Ids 40060004 and 40060030 reload only when arg1 is 0, while 40060008, 40060011 and -1 always
     * reload; the other ids only redraw the list or update the new-friend badge. The method always
     * returns false.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case -1:
                requestRefresh();
                break;
            case 40000024:
            case 40000025:
                updateNewFriendCount();
                break;
            case 40030002:
                // Redraws only when arg1 is 0 and the user in arg2 is a friend.
                if (msg.arg1 == 0 && FriendManager.isFriend(msg.arg2) && friendAdapter != null) {
                    friendAdapter.notifyDataSetChanged();
                }
                break;
            case 40030004:
                // Narrower than the case above: it redraws only if the user in arg2 is currently
                // on screen, so updates for off-screen friends cost nothing.
                if (msg.arg1 == 0 && isFriendVisible(msg.arg2)) {
                    friendAdapter.notifyDataSetChanged();
                }
                break;
            case 40060004:
                if (msg.arg1 == 0) {
                    requestRefresh();
                }
                break;
            case 40060008:
                requestRefresh();
                break;
            case 40060011:
                requestRefresh();
                break;
            case 40060012:
                friendAdapter.notifyDataSetChanged();
                break;
            case 40060018:
                if (friendAdapter != null) {
                    friendAdapter.notifyDataSetChanged();
                }
                break;
            case 40060024:
                if (friendAdapter != null) {
                    friendAdapter.notifyDataSetChanged();
                }
                break;
            case 40060030:
                if (msg.arg1 == 0) {
                    requestRefresh();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The three group lists are created only here and afterwards only cleared and refilled, so the
     * references that the synchronized blocks work on stay the same.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onlineFriends = new ArrayList<>();
        offlineFriends = new ArrayList<>();
        xingFriends = new ArrayList<>();
    }

    /**
     * The adapter gets this fragment's handler and also serves item clicks and long clicks. The
     * header and footer are added before messages are registered and the first load is scheduled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.ui_friend_list, null);
        friendListView = (PinnedSectionListView) contentView.findViewById(R.id.list_friend);
        friendListView.setShadowVisible(false);
        friendAdapter = new FriendListAdapter(getActivity(), getHandler());
        friendListView.setAdapter(friendAdapter);
        friendListView.setOnItemClickListener(friendAdapter);
        friendListView.setOnItemLongClickListener(friendAdapter);
        friendListView.setOnScrollListener(this);
        initHeader();
        initFooter();
        registerMessages(messageIds);
        reloadFriends();
        return contentView;
    }

    private void reloadFriends() {
        requestRefresh();
    }

    /**
     * Because this header sits in the list, friend rows start at getHeaderViewsCount in list
     * positions, which isFriendVisible subtracts when mapping positions to the adapter.
     */
    private void initHeader() {
        headerView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.friends_title, null);
        newFriendItem = headerView.findViewById(R.id.view_circle_new_friend_item);
        newFriendCount = (TextView) newFriendItem.findViewById(R.id.new_friend_count);

        customerServiceItem = headerView.findViewById(R.id.view_circle_customer_service_item);

        friendListView.addHeaderView(headerView);

        newFriendItem.setOnClickListener(view -> onNewFriendClick(view));
        customerServiceItem.setOnClickListener(view -> onServiceClick(view));

        accompanyItem = headerView.findViewById(R.id.view_circle_accompany_item);
        accompanyRedDot = (RedDotView) accompanyItem.findViewById(R.id.accompany_red_dot);
        accompanyItem.setOnClickListener(view -> onAccompanyClick(view));
        updateAccompanyDot();
    }

    /**
     * The badge is cleared on screen right away; updateNewFriendCount shows the session's unread
     * count again on the next show or friend message.
     */
    private void onNewFriendClick(View view) {
        AnalyticsManager.addAnalyticsEvent(309);
        startActivity(new Intent(getActivity(), NewFriendUI.class));
        newFriendCount.setText(String.valueOf(0));
        newFriendCount.setVisibility(View.GONE);
    }

    private void onServiceClick(View view) {
        AnalyticsManager.addAnalyticsEvent(315);
        OfficialChatUI.launch(getActivity());
    }

    /**
     * The accompany flag is cleared before updateAccompanyDot runs, so the red dot disappears once
     * the page has been opened.
     */
    private void onAccompanyClick(View view) {
        WithuUI.startActivity(getActivity());
        AnalyticsManager.addAnalyticsEvent(310);
        RedDotSettings.setCircleAccompany(false);
        updateAccompanyDot();
    }

    /**
     * The footer holds the text view that updateEmptyText fills with the friend total.
     */
    private void initFooter() {
        emptyFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_empty_view_text, null);
        friendListView.addFooterView(emptyFooterView);
    }

    /**
     * A fling disables the per-friend redraws in isFriendVisible; once scrolling reaches idle, one
     * redraw catches up on the updates skipped meanwhile.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        notFlinging = scrollState != OnScrollListener.SCROLL_STATE_FLING;
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            friendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * lastVisibleItem is exclusive: a first visible item of 3 with 5 items visible covers
     * positions 3 to 7 and stores 8.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    /**
     * Converts the visible list range to adapter positions by subtracting the header count, then
     * scans only that window for a row with itemType 1 whose friend has the given id. For example,
     * with one header, first visible 0 and 6 items visible, start is 0 and end is 5. During a
     * fling it returns false without scanning.
     */
    private boolean isFriendVisible(int userId) {
        if (notFlinging) {
            int start = Math.max(0, firstVisibleItem - friendListView.getHeaderViewsCount());
            int end = lastVisibleItem - friendListView.getHeaderViewsCount();
            for (int i = start; i < end && i < friendAdapter.getCount(); i++) {
                FriendListAdapter.FriendListItem item = (FriendListAdapter.FriendListItem) friendAdapter.getItem(i);
                if (item != null && item.itemType == 1 && item.friend.getUserId() == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * onShow runs here only when the fragment is not hidden; onHiddenChanged covers the change
     * from hidden to shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatManager.onFragmentResume(this);
        if (!isHidden()) {
            onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatManager.onFragmentPause(this);
        if (!isHidden()) {
            onHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }

    /**
     * Each time the page is shown, it updates the new-friend badge and, when connected, requests
     * the friend property and last-update caches. It also passes the user's own signature to
     * FriendManager.updateFriendRequests and then reloads the list.
     */
    public void onShow() {
        updateNewFriendCount();
        if (NetworkHelper.isConnected(getActivity())) {
            FriendRequest.getFriendPropertyCache();
            FriendRequest.getFriendLastUpdateCache();
        }
        List<FriendUpdateInfo> updateInfoList = new ArrayList<FriendUpdateInfo>();
        updateInfoList.add(new FriendUpdateInfo(MasterManager.getMasterId(), 1
                , UserCardLoader.getSelfProfile().getSignature()));
        FriendManager.updateFriendRequests(updateInfoList);

        requestRefresh();
    }

    /**
     * Only schedules loadFriendData on the common thread; the synchronized modifier covers this
     * scheduling call and not the load, which runs later outside this lock.
     */
    synchronized private void requestRefresh() {
        Dispatcher.runOnCommonThread(() -> loadFriendData());
    }

    /**
     * Builds the online and offline lists in local variables so the shared lists are locked only
     * for the final swap.
     */
    private void loadFriendData() {
        List<Friend> friends = FriendManager.getSortedFriends();
        List<Friend> fOnline = new ArrayList<>();
        List<Friend> fOffline = new ArrayList<>();
        for (Friend friend : friends) {
            // the own entry is always listed first among the online friends
            if (friend.getUserId() == MasterManager.getMasterId()) {
                fOnline.add(0, friend);
                continue;
            }
            // User 10004 and xing friends are skipped here; xing friends are added separately from
            // getSortedXingFriends.
            if (friend.getUserId() == 10004 || friend.getIsXingFriend() == 1) {
                continue;
            }
            // Copies the last-login time from the cached user card onto the friend, because the
            // offline group is sorted by it below.
            friend.setLastLoginDT((int) UserCardLoader.getUserCard(friend.getUserId(), null).getLastLoginDT());
            UserState userState = FriendManager.getUserState(friend.getUserId());
            // A friend counts as online only when a user state exists and its network type is
            // above 0; a missing state means offline.
            if (userState != null && userState.getNetworkType() > 0) {
                fOnline.add(friend);
            } else {
                fOffline.add(friend);
            }
        }

        // The swap runs under the same monitor that applyFriendLists takes, so the UI thread never
        // reads a half-filled set. Only the offline group is re-sorted; online friends keep the
        // getSortedFriends order, with the user's own entry at index 0.
        synchronized (CircleUI.this) {
            onlineFriends.clear();
            offlineFriends.clear();
            xingFriends.clear();
            onlineFriends.addAll(fOnline);
            FriendSorter.sortByLastLogin(fOffline);
            offlineFriends.addAll(fOffline);
            xingFriends.addAll(FriendManager.getSortedXingFriends());
        }

        postApplyLists();
    }

    private void postApplyLists() {
        runOnUiThreadSafely(() -> applyFriendLists());
    }

    /**
     * Rebuilds the adapter items from scratch in a fixed order (xing, online, offline), each group
     * under its own titled section, with the first friend of each group drawn without its divider
     * line. The total is taken inside the lock and used for the footer after it; for example, 2
     * xing, 5 online and 10 offline friends give 17.
     */
    private void applyFriendLists() {
        int total;
        synchronized (CircleUI.this) {
            friendAdapter.getItems().clear();
            if (xingFriends.size() > 0) {
                xingFriends.get(0).setShowLine(false);
            }
            if (onlineFriends.size() > 0) {
                onlineFriends.get(0).setShowLine(false);
            }
            if (offlineFriends.size() > 0) {
                offlineFriends.get(0).setShowLine(false);
            }
            friendAdapter.addFriends(xingFriends, getAppString(R.string.circle_xing_icon));
            friendAdapter.addFriends(onlineFriends, getAppString(R.string.circle_online_friend));
            friendAdapter.addFriends(offlineFriends, getAppString(R.string.circle_offline_friend));
            total = xingFriends.size() + onlineFriends.size() + offlineFriends.size();
        }
        friendAdapter.notifyDataSetChanged();
        updateEmptyText(total);
    }

    public void onHide() {
    }

    /**
     * With friends present, the footer fills the friend_num format with the count formatted by
     * CoinConverter; with zero friends it is left blank.
     */
    private void updateEmptyText(int size) {
        TextView emptyText = (TextView) emptyFooterView.findViewById(R.id.empty_view_text);
        if (size > 0) {
            emptyText.setText(String.format(getAppString(R.string.friend_num), CoinConverter.formatNumber(String.valueOf(size))));
        } else {
            emptyText.setText("");
        }
    }

    private void updateAccompanyDot() {
        if (RedDotSettings.isCircleAccompany()) {
            accompanyRedDot.setVisibility(View.VISIBLE);
        } else {
            accompanyRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * The badge hides at zero and shows otherwise; the accompany dot is refreshed here too, so
     * both header indicators update on the same messages.
     */
    private void updateNewFriendCount() {
        int count = SessionManager.getFriendSession().getUnreadCount();
        newFriendCount.setText(String.valueOf(count));
        newFriendCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        updateAccompanyDot();
    }

    /**
     * Scrolls back to the top only when the list adapter is not empty.
     */
    @Override
    public void refresh() {
        if (!friendListView.getAdapter().isEmpty()) {
            friendListView.setSelection(0);
        }
    }
}
