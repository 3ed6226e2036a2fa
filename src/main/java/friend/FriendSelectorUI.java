/*
 * Lets the user pick friends from a sectioned list. It then either returns their ids to the caller
 * or, in share mode, opens a chat with the one picked friend, carrying shared text or an image
 * path. Callers build a SelectorParams and launch through one of the start methods. onPreInitView
 * reads the intent extras, onInitView configures the adapter from them, and onInitData sets the
 * header and button and fills the list. The adapter reports each selection change through
 * onFriendsLoaded, which rebuilds selectedFriends that the button click later reads. Registered
 * messages either rebuild the list buckets or just redraw the rows.
 */
package friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.PinnedSectionListView;

import com.torvedor.music.R;

import api.cpp.request.FriendRequest;
import common.cache.UserCardLoader;
import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.EmptyViews;

import friend.adapter.FriendInviteAdapter;
import friend.model.FriendListCallback;
import friend.util.FriendManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import message.ChatUI;

/**
 * 好友选择项
 */
public class FriendSelectorUI extends BaseActivity implements View.OnClickListener, FriendListCallback {

    private PinnedSectionListView friendList;
    private Button applyButton;

    /**
     * Set in onPreInitView when either share extra is non-empty. It switches the button click from
     * returning a result to opening a chat.
     */
    private boolean shareMode = false;

    private String topTitle;
    private String buttonTitle;
    /**
     * Maximum number of picks: 4 when the extra is missing and forced to 1 in share mode. It
     * decides whether the button shows an "(n/count)" counter and is the limit handed to the
     * adapter.
     */
    private int count;
    /**
     * When true, friends whose cached card is not online are left out of the list entirely.
     * Defaults to true and is forced to false in share mode.
     */
    private boolean onlineOnly;
    /**
     * Value taken from the caller's params and put back unchanged on the result intent in onClick.
     */
    private Serializable payload;
    private int roomId;
    /**
     * Ids the adapter is told to exclude. Never null after onPreInitView, because a missing extra
     * becomes an empty list.
     */
    private ArrayList<Integer> filterIds;

    private FriendInviteAdapter adapter;
    /**
     * Current selection as last reported by the adapter; it is rebuilt wholesale on each callback,
     * never edited item by item.
     */
    private List<Friend> selectedFriends;

    private ViewGroup buttonLayout;

    public static void start(Activity activity, SelectorParams params, int requestCode) {
        Intent intent = params.toIntent();
        intent.setClass(activity, FriendSelectorUI.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment variant: launching through the fragment routes the result to that fragment's
     * onActivityResult with the same requestCode.
     */
    public static void start(Fragment fragment, SelectorParams params, int requestCode) {
        Intent intent = params.toIntent();
        intent.setClass(fragment.getActivity(), FriendSelectorUI.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedFriends = new ArrayList<>(0);
        setContentView(R.layout.ui_friend_selector);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume to pair with the unregister in onPause. The property cache
        // request is only sent when the network is reachable.
        registerMessages(messageIds);
        if (NetworkHelper.isAvailable(this)) {
            FriendRequest.getFriendPropertyCache();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterMessages(messageIds);
    }

    /**
     * Per-section buckets reused across refreshes; each is cleared at the start of
     * refreshFriendList before being refilled.
     */
    private List<Friend> offlineFriends = new ArrayList<>(0);
    private List<Friend> onlineFriends = new ArrayList<>(0);
    private List<Friend> xingFriends = new ArrayList<>(0);

    private void refreshFriendList() {
        // Detaches an empty view set by an earlier refresh from the list's parent, so it does not
        // stay on screen once friends exist.
        if (friendList.getEmptyView() != null && friendList.getParent() != null)
            ((ViewGroup) friendList.getParent()).removeView(friendList.getEmptyView());
        List<Friend> sourceFriends = FriendManager.getSortedFriends();

        onlineFriends.clear();
        offlineFriends.clear();
        xingFriends.clear();

        for (Friend friend : sourceFriends) {

            // Skips user 10004 and the signed-in user, so neither can ever be picked.
            if (friend.getUserId() == 10004 || friend.getUserId() == MasterManager.getMasterId()) {
                continue;
            }

            // This flag takes precedence over presence: a flagged friend goes into the first
            // section whether online or not, and onlineOnly does not filter them out.
            if (friend.getIsXingFriend() == 1) {
                xingFriends.add(friend);
            } else {
                int userId = friend.getUserId();

                // Presence comes from the cached user card. A friend who is not online is kept
                // only when onlineOnly is false.
                if (UserCardLoader.getUserCard(userId, null).isOnline()) {
                    onlineFriends.add(friend);
                } else if (!onlineOnly) {
                    offlineFriends.add(friend);
                }
            }

        }
        // With all three buckets empty, an empty view stands in for the list and the confirm
        // button is hidden. Any non-empty bucket shows the button again.
        if (offlineFriends.isEmpty() && onlineFriends.isEmpty() && xingFriends.isEmpty()) {
            View emptyView = EmptyViews.createImageEmptyView(this, R.string.friends_no_data_tip, UserSettings.isMasterGender());
            EmptyViews.setEmptyView(friendList, emptyView);
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
        }

        // Sections are handed to the adapter in this order, each with its header text, and empty
        // buckets are passed too. A single notify then redraws everything.
        adapter.setFriends(xingFriends, getString(R.string.circle_xing_icon));
        adapter.setFriends(onlineFriends, getString(R.string.circle_online_friend));
        adapter.setFriends(offlineFriends, getString(R.string.circle_offline_friend));
        adapter.notifyDataSetChanged();
    }

    /**
     * Message ids this screen listens to: registered in onPreInitView and onResume, unregistered
     * in onPause.
     */
    private int[] messageIds = new int[]{
            40060008,
            40060001,
            40060012
    };

    @Override
    protected boolean handleMessage(Message msg) {
        // 40060008 rebuilds the buckets only when arg1 is 0 and reports the message as handled.
        // 40060001 and 40060012 only redraw the current rows and fall through to return false.
        switch (msg.what) {
            case 40060008: {
                if (msg.arg1 == 0) {
                    refreshFriendList();
                }
                return true;
            }
            case 40060001:
            case 40060012: {
                adapter.notifyDataSetChanged();
                break;
            }
        }
        return false;
    }

    @Override
    protected void onPreInitView() {
        registerMessages(messageIds);
        topTitle = getIntent().getStringExtra(SelectorParams.KEY_TOP_TITLE);
        buttonTitle = getIntent().getStringExtra(SelectorParams.KEY_BUTTON_TITLE);
        // Defaults when extras are absent: 4 picks, online only, room 0.
        count = getIntent().getIntExtra(SelectorParams.KEY_MAX_COUNT, 4);
        onlineOnly = getIntent().getBooleanExtra(SelectorParams.KEY_ONLINE_ONLY, true);
        payload = getIntent().getSerializableExtra(SelectorParams.KEY_PAYLOAD);
        roomId = getIntent().getIntExtra(SelectorParams.KEY_ROOM_ID, 0);
        filterIds = getIntent().getIntegerArrayListExtra(SelectorParams.KEY_FILTER_IDS);
        if (filterIds == null)
            filterIds = new ArrayList<>();

        // SelectorParams.toIntent never writes these two extras, so share mode is reached only
        // when they were put on the intent some other way. A non-empty value for either one turns
        // it on.
        shareMode = !TextUtils.isEmpty(getIntent().getStringExtra(SelectorParams.EXTRA_SHARE_TEXT)) ||
                !TextUtils.isEmpty(getIntent().getStringExtra(SelectorParams.EXTRA_SHARE_PATH));

        if (shareMode) {
            topTitle = getString(R.string.chat_room_title_friends);
            buttonTitle = getString(R.string.common_ok);
            // Share mode sends to a single chat, so it allows one pick and lists offline friends
            // as well.
            count = 1;
            onlineOnly = false;
            shareText = getIntent().getStringExtra(SelectorParams.EXTRA_SHARE_TEXT);
            sharePath = getIntent().getStringExtra(SelectorParams.EXTRA_SHARE_PATH);
        }
        AppLogger.d("dly", "onPreInitView, mPayload is null ? " + (payload == null), false);
    }

    @Override
    protected void onInitData() {
        // Needs onInitView to have run first, because it uses applyButton and, through
        // refreshFriendList, adapter and friendList. The header title always comes from
        // R.string.chat_room_title_friends here, replacing any value read in onPreInitView.
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        topTitle = getString(R.string.chat_room_title_friends);
        getHeader().getTitleView().setText(topTitle);
        // The counter appears only for multi-pick. With buttonTitle "Invite", count 4 gives
        // "Invite(0/4)" and count 1 gives just "Invite".
        applyButton.setText(buttonTitle + (count > 1 ? ("(0/" + count + ")") : ""));
        refreshFriendList();
    }

    @Override
    protected void onInitView() {
        friendList = (PinnedSectionListView) findViewById(R.id.list_friend);
        buttonLayout = (ViewGroup) findViewById(R.id.layout_button);
        friendList.setShadowVisible(false);
        applyButton = (Button) findViewById(R.id.apply_friend_button);

        adapter = new FriendInviteAdapter(this);
        // count must already have been read from the intent when the adapter is configured here.
        // The adapter's multiSelect true is its one-pick mode (RoomInviteFriendUI passes false with
        // up to 20 picks), so one pick passes true.
        adapter.setMultiSelect(count == 1);
        adapter.setMaxCount(count);
        // The adapter owns the selection: list clicks go straight to it, and it reports changes
        // back through onFriendsLoaded via the listener set below.
        adapter.setExcludedIds(filterIds);
        friendList.setAdapter(adapter);
        friendList.setOnItemClickListener(adapter);

        adapter.setOnSelectionListener(this);
        applyButton.setOnClickListener(this);
    }

    @Override
    public void onFriendsLoaded(List<Friend> friends) {
        // Copies the adapter's friends into this screen's own list, and a null list clears the
        // selection. For example, 2 friends with count 4 turn the button into "Invite(2/4)".
        selectedFriends.clear();
        if (friends != null) {
            for (Friend f : friends) {
                selectedFriends.add(f);
            }
        }
        applyButton.setText(buttonTitle + (count > 1 ? ("(" + (friends != null ? friends.size() : 0) + "/" + count + ")") : ""));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.apply_friend_button) {
            // An empty selection only shows a toast and keeps the screen open.
            if (selectedFriends.size() == 0) {
                showToast(R.string.friends_no_choice);
                return;
            }
            int[] selectUserIds = new int[selectedFriends.size()];
            for (int i = 0; i < selectedFriends.size(); i++) {
                selectUserIds[i] = selectedFriends.get(i).getUserId();
            }

            // Share mode uses only the first id, since count is 1 there. An image path wins over
            // text when both are present, and the screen then closes without setting a result.
            if (shareMode) {
                if (!TextUtils.isEmpty(sharePath)) {
                    ChatUI.startWithPendingImage(this, selectUserIds[0], sharePath);
                } else {
                    ChatUI.startWithPendingText(this, selectUserIds[0], shareText);
                }
                finish();
            } else {
                AppLogger.d("dly", "onClick, mPayload is null ? " + (payload == null), false);
                // Returns the picked ids as an int array under KEY_USER_IDS, together with the
                // caller's payload.
                Intent result = new Intent();
                result.putExtra(SelectorParams.KEY_USER_IDS, selectUserIds);
                result.putExtra(SelectorParams.KEY_PAYLOAD, payload);
                setResult(RESULT_OK, result);
                finish();
            }

        }
    }

    /**
     * Filled only in share mode, from the intent, and read by onClick.
     */
    private String shareText;
    private String sharePath;

    /**
     * Caller-side bundle of options. toIntent turns it into extras, and onPreInitView reads them
     * back under the same keys.
     */
    public static class SelectorParams {
        public String topTitle;
        public String buttonTitle;
        public int count;
        public boolean onlineOnly;
        public Serializable payload;
        public int roomId;
        public ArrayList<Integer> filterIds;

        public static final String KEY_TOP_TITLE = "friend_selector_top_title";
        public static final String KEY_BUTTON_TITLE = "friend_selector_button_title";
        public static final String KEY_MAX_COUNT = "friend_selector_count";
        public static final String KEY_ONLINE_ONLY = "friend_selector_online";
        public static final String KEY_PAYLOAD = "friend_selector_payload";
        /**
         * Result key only: onClick sets it on the returned intent, and toIntent never writes it.
         */
        public static final String KEY_USER_IDS = "friend_selector_userid_list";
        public static final String KEY_ROOM_ID = "friend_selector_roomid";
        public static final String KEY_FILTER_IDS = "friend_selector_filterids";

        public static final String EXTRA_SHARE_TEXT = "extra_share_text";
        public static final String EXTRA_SHARE_PATH = "extra_share_path";

        /**
         * Writes every field, including null strings, payload or filterIds. A null filterIds comes
         * back as null and is replaced by an empty list in onPreInitView.
         */
        public Intent toIntent() {
            Intent intent = new Intent();
            intent.putExtra(KEY_TOP_TITLE, topTitle);
            intent.putExtra(KEY_BUTTON_TITLE, buttonTitle);
            intent.putExtra(KEY_MAX_COUNT, count);
            intent.putExtra(KEY_ONLINE_ONLY, onlineOnly);
            intent.putExtra(KEY_ROOM_ID, roomId);
            intent.putExtra(KEY_PAYLOAD, payload);
            intent.putExtra(KEY_FILTER_IDS, filterIds);
            return intent;
        }
    }
}
