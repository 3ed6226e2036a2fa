/*
 * Keeps process-wide caches of friend data: friends from type-0 and xing entries from type-2
 * TableFriend rows, user states, and friend update entries from FriendUpdateTable, each locked on
 * its own collection. initialize fills the caches from the local databases and, unless told to
 * stay local, asks the server for the friend, black and apply lists. Other methods answer friend
 * and chat checks, build display names and sorted lists on top of those caches, edit the apply
 * table and post message 40060010 after changes, send friend requests, and drive the
 * recommendation flow that decides when TaskPopQueue may show pops.
 */
package friend.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import api.cpp.request.FriendRequest;
import api.net.ApiResult;
import api.net.UserApi;

import app.database.FunctionDatabase;
import app.database.table.FriendApplyTable;
import app.db.tables.FriendUpdateTable;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.db.TableFriend;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserState;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.text.HanziToPinyinEx;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.widget.InputDialog;

import friend.model.FriendUpdateInfo;
import friend.model.ParsedApplyInfo;
import friend.model.RecommendResult;
import friend.ui.RookieFriendsDialog;

import login.auth.LoginUserInfo;
import login.auth.UserHolder;

import message.image.ChatImageManager;
import message.item.SessionManager;

import task.manager.TaskPopQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 好友相关管理，获取好友列表、判断用户是否为好友、判断用户可否用于聊天，获取昵称
 */
public class FriendManager {

    /**
     * Keyed by user id; holds the type-0 rows loaded by loadFriends plus entries from addFriend,
     * and every read or write in this class locks on this array.
     */
    private final static SparseArray<Friend> friends = new SparseArray<>(0);
    /**
     * Filled only through putUserState; the latest state per user wins.
     */
    private static final SparseArray<UserState> userStates = new SparseArray<>();
    /**
     * Keyed by user id; holds type-2 rows from loadXingFriends plus putXingFriend entries, locked
     * on itself for each access.
     */
    private final static SparseArray<Friend> xingFriends = new SparseArray<>(0);
    /**
     * Collects ids from updateFriendRequests other than the master id; getFriendIds returns this
     * same set, so callers read it without the lock the add and remove paths take.
     */
    private static Set<Integer> friendIds = new HashSet<>();
    /**
     * Set to the title of each successful recommendation response that carries data, even when its
     * id list is empty.
     */
    private static String notice;

    /**
     * Update entries found by linear scans on user id; updateFriendRequests keeps at most one
     * entry per user, while loadFriendRequests copies the table rows as returned.
     */
    private static final List<FriendUpdateInfo> friendRequests = new ArrayList<>();
    private static boolean localOnly = false;
    /**
     * True only after a response with a non-empty id list and group id 1; failures and empty lists
     * leave it unchanged, other group ids set it false.
     */
    private static boolean recommendEnabled = false;

    public static void setLocalOnly(boolean localOnly) {
        FriendManager.localOnly = localOnly;
    }

    //初始化
    public static void initialize(boolean localOnly) {
        AppLogger.d("========= FriendManager, init: ========= initLocalOnly: " + localOnly);
        // Local tables load before any request is sent, so lookups work from cached rows while the
        // server lists are pending; with localOnly true only the local loads and
        // ChatImageManager.loadMessages run.
        loadFriends();
        loadXingFriends();
        loadFriendRequests();
        ChatImageManager.loadMessages();
        if (!localOnly) {
            FriendRequest.getFriendList();
            FriendRequest.getBlackList();
            FriendRequest.getFriendApplyList();
        }
    }

    public static void clearCaches() {
        clearXingCache();
        clearFriendCache();
    }

    public static void loadFriends() {
        // Type 0 selects friend rows; the cache is cleared even when the table returns null, which
        // leaves it empty.
        List<Friend> list = DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).loadAllFriendWithType(0);
        synchronized (friends) {
            friends.clear();
            if (list != null) {
                HanziToPinyinEx pinyin = HanziToPinyinEx.getInstance();
                for (Friend friend : list) {
                    // The sort key is the pinyin of the display name; getDisplayName locks friends
                    // again, which works because Java monitors are reentrant on the same thread.
                    friend.setSortKey(pinyin.getPinyinEx(FriendManager.getDisplayName(friend.getUserId())));
                    FriendManager.friends.put(friend.getUserId(), friend);
                }
            }
        }
    }

    /**
     * 从数据库中加载好友更新数据（排除自己）
     */
    private static void loadFriendRequests() {
        List<FriendUpdateInfo> requests = DatabaseManager.getDataTable(FunctionDatabase.class, FriendUpdateTable.class).getUpdates();
        synchronized (friendRequests) {
            friendRequests.clear();
            if (requests != null) {
                for (FriendUpdateInfo request : requests) {
                    // Rows for the current user's own id are skipped.
                    if (request.getUserId() == MasterManager.getMasterId()) {
                        continue;
                    }
                    friendRequests.add(request);
                }
            }
        }
    }

    /**
     * 从数据库中把好友信息加载入缓存
     */
    private static void loadXingFriends() {
        // Type 2 selects the rows cached here; a null result leaves the cache empty.
        List<Friend> list = DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).loadAllFriendWithType(2);
        synchronized (xingFriends) {
            xingFriends.clear();
            if (list != null) {
                for (Friend friend : list) {
                    xingFriends.put(friend.getUserId(), friend);
                }
            }
        }
    }

    /**
     * 根据id获取好友
     *
     * @param targetUserId 用户id
     * @return 是好友返回好友信息，否则返回null
     */
    public static Friend getFriend(int targetUserId) {
        synchronized (friends) {
            return friends.get(targetUserId);
        }
    }

    /**
     * 获取心动对象
     */
    public static Friend getXingFriend(int targetUserId) {
        synchronized (xingFriends) {
            return xingFriends.get(targetUserId);
        }
    }

    //判断是否为好友
    public static boolean isFriend(int targetUserId) {
        synchronized (friends) {
            return friends.get(targetUserId) != null;
        }
    }

    public static boolean isXingFriend(int targetUserId) {
        synchronized (xingFriends) {
            return xingFriends.get(targetUserId) != null;
        }
    }

    /**
     * 添加好友到缓存
     */
    public static void addFriend(Friend friend) {
        if (friend == null) {
            return;
        }
        synchronized (friends) {
            // An existing entry keeps its identity and takes the new data through copyCommonData,
            // so objects already handed out by getFriend see the change; an unknown id stores the
            // given object itself.
            Friend cachedFriend = friends.get(friend.getUserId());
            if (cachedFriend != null) {
                cachedFriend.copyCommonData(friend);
            } else {
                friends.put(friend.getUserId(), friend);
            }
        }
    }

    public static void putUserState(UserState userState) {
        // A null state is ignored; a later state for the same user id replaces the earlier one.
        if (userState == null) return;
        synchronized (userStates) {
            userStates.put(userState.getUserId(), userState);
        }
    }

    public static UserState getUserState(int userId) {
        synchronized (userStates) {
            return userStates.get(userId);
        }
    }

    /**
     * 从缓存中删除指定id
     * @param targetUserId 用户id
     */
    public static void removeFriend(int targetUserId) {
        synchronized (friends) {
            friends.remove(targetUserId);
        }
    }

    static void putXingFriend(Friend friend) {
        if (friend == null) {
            return;
        }
        synchronized (xingFriends) {
            xingFriends.put(friend.getUserId(), friend);
        }
    }

    static void removeXingFriend(int targetUserId) {
        synchronized (xingFriends) {
            xingFriends.remove(targetUserId);
        }
    }

    /**
     * 清除所有好友申请记录，同时清除好友会话数据
     */
    public static void clearAllFriends() {
        // Works on the apply table and friend sessions only; the friends and xing caches keep
        // their entries.
        DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).clearAll();
        SessionManager.clearFriendSessionData();
        // The same message id with arg 0 is posted after each apply-table change in this class.
        MessageProxy.sendMessage(40060010, 0);
    }

    public static void updateFriendType(int targetUserId, int friendType) {
        // Deletes only the apply rows whose user and state both match, e.g. user 5 with state 3
        // leaves user 5's state 1 row.
        DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).removeByUserAndState(targetUserId, friendType);
        MessageProxy.sendMessage(40060010, 0);
    }

    public static void removeFriendRecord(int targetUserId) {
        DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).deleteByUser(targetUserId);
        MessageProxy.sendMessage(40060010, 0);
    }

    /**
     * 移除非好友用户中状态为3或4的申请记录
     */
    public static void processPendingRequests() {
        // Runs on a new thread, so isFriend reads the cache as it is at that moment.
        Dispatcher.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                List<ParsedApplyInfo> applyArray = DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).getAllFriendApply();
                if (applyArray != null) {
                    for (ParsedApplyInfo info : applyArray) {
                        // A row goes only when its user is not cached as a friend and its status
                        // is 3 or 4; a friend's status 3 row or a stranger's status 1 row stays.
                        if (!isFriend(info.getUserId()) && (info.getStatus() == 3 || info.getStatus() == 4)) {
                            DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).removeByUserAndState(info.getUserId(), info.getStatus());
                        }
                    }
                    // Posted once after the loop, and only when the table returned a list.
                    MessageProxy.sendMessage(40060010, 0);
                }
            }
        });
    }

    static void clearFriendCache() {
        synchronized (friends) {
            friends.clear();
        }
    }

    static void clearXingCache() {
        synchronized (xingFriends) {
            xingFriends.clear();
        }
    }

    public static Friend createOfficialFriend() {
        Friend officialFriend = new Friend();
        // A new object on each call, never put in the friends cache, so getSortedFriends appends
        // it separately.
        officialFriend.setUserId(10004);
        officialFriend.setUserName(AppUtils.getContext().getString(R.string.friends_torvedor_official));
        officialFriend.setFriendType(0);
        officialFriend.setIsXingFriend(0);
        HanziToPinyinEx pinyin = HanziToPinyinEx.getInstance();
        // Without a pinyin instance the sort key stays unset, and SortKeyComparator puts empty
        // keys last.
        if (pinyin != null) {
            officialFriend.setSortKey(pinyin.getPinyinEx(AppUtils.getContext().getString(R.string.friends_torvedor_official)));
        }
        return officialFriend;
    }

    public static List<Friend> getSortedFriends() {
        List<Friend> list = new ArrayList<Friend>(0);
        synchronized (friends) {
            HanziToPinyinEx pinyin = HanziToPinyinEx.getInstance();
            for (int i = 0; i < friends.size(); i++) {
                int index = friends.keyAt(i);
                // A key of 0 is removed and the scan restarts with an empty list, because removal
                // shifts later keys down one index; e.g. keys [0, 5, 7] become [5, 7] and are
                // walked again from i = 0.
                if (index == 0) {
                    // 移除无效的0号用户后从头重新遍历
                    friends.remove(index);
                    list.clear();
                    i = -1;
                    continue;
                }
                Friend friend = friends.get(index);
                // Sort keys of the cached objects are recomputed in place on each call, so they
                // follow current display names.
                friend.setSortKey(pinyin.getPinyinEx(getDisplayName(friend.getUserId())));
                list.add(friend);
            }
        }

        // Added after the lock is released, once per call, then ordered with the friends by sort
        // key.
        list.add(createOfficialFriend());

        Collections.sort(list, SortKeyComparator.getInstance());

        return list;
    }

    //筛选出心动对象
    public static List<Friend> getSortedXingFriends() {
        List<Friend> list = new ArrayList<>(0);
        // Reads the friends cache, not xingFriends, and keeps entries whose isXingFriend is 1,
        // with the same 0-key removal and restart.
        synchronized (friends) {
            HanziToPinyinEx pinyin = HanziToPinyinEx.getInstance();
            for (int i = 0; i < friends.size(); i++) {
                int index = friends.keyAt(i);
                if (index == 0) {
                    // 移除无效的0号用户后从头重新遍历
                    friends.remove(index);
                    list.clear();
                    i = -1;
                    continue;
                }
                Friend mFriend = friends.get(index);
                if (mFriend.getIsXingFriend() == 1) {
                    // Each result is a new Friend with copied fields, so changes to it do not
                    // reach the cache.
                    Friend friend = new Friend();
                    friend.setUserId(mFriend.getUserId());
                    friend.setIsXingFriend(mFriend.getIsXingFriend());
                    friend.setAddFriendTime(mFriend.getAddFriendTime());
                    friend.setFriendType(mFriend.getFriendType());
                    friend.setNewUserName(mFriend.getNewUserName());
                    friend.setUserName(mFriend.getUserName());
                    // Every copy gets the same sortKey string, and the order comes from
                    // XingSortComparator on the pinyin of the display name.
                    friend.setSortKey(AppUtils.getContext().getString(R.string.circle_xing_icon));
                    friend.setXingSortKey(pinyin.getPinyinEx(getDisplayName(mFriend.getUserId())));
                    list.add(friend);
                }
            }
        }
        Collections.sort(list, XingSortComparator.getInstance());
        return list;
    }

    public static long getLastUpdateUserCardTime(int userId) {
        synchronized (friends) {
            Friend friend = friends.get(userId);
            if (friend != null) {
                return friend.getLastUpdateUserCardDT();
            }
        }
        // An id missing from the cache reports the current time rather than 0.
        return System.currentTimeMillis();
    }

    public static void setLastUpdateUserCardTime(int userId, long time) {
        synchronized (friends) {
            Friend friend = friends.get(userId);
            if (friend != null) {
                friend.setLastUpdateUserCardDT(time);
            }
        }
    }

    public static boolean isRecommendEnabled() {
        return recommendEnabled;
    }

    /**
     * 返回好友申请记录，排除来源为13且状态为1的记录
     */
    public static List<ParsedApplyInfo> getVisibleRequests() {
        List<ParsedApplyInfo> applyInfos = DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).getAllFriendApply();
        if (applyInfos == null) {
            return new ArrayList<>();
        }
        Iterator<ParsedApplyInfo> iterator = applyInfos.iterator();
        while (iterator.hasNext()) {
            ParsedApplyInfo info = iterator.next();
            // Only rows with mode 13 and status 1 are dropped, e.g. mode 13 with status 2 or mode
            // 3 with status 1 stays; a null table result gives a new empty list.
            if (info.getMode() == 13 && info.getStatus() == 1) {
                iterator.remove();
            }
        }
        return applyInfos;
    }

    public static List<Friend> getXingFriendList() {
        List<Friend> list = new ArrayList<>(0);
        synchronized (xingFriends) {
            for (int i = 0; i < xingFriends.size(); i++) {
                int index = xingFriends.keyAt(i);
                // Same 0-key removal and restart as in getSortedFriends, here on the xing cache;
                // the list holds the cached objects themselves in ascending id order, unsorted by
                // name.
                if (index == 0) {
                    // 移除无效的0号用户后从头重新遍历
                    xingFriends.remove(index);
                    list.clear();
                    i = -1;
                    continue;
                }
                Friend mFriend = xingFriends.get(index);
                list.add(mFriend);
            }
        }
        return list;
    }

    /**
     * 判断是否可以聊天
     *
     * @param targetUserId 用户id
     * @return true 允许聊天，false不允许聊天
     */
    public static boolean canChat(int targetUserId) {
        // No connection means false before any card lookup.
        if (!NetworkHelper.isConnected(AppUtils.getContext())){
            return false;
        }
        UserCard userCard = UserCardLoader.getCard(targetUserId, null);
        // A friend passes with any non-zero chatOpenState, a stranger only with exactly 1, and
        // both need a loaded card with callState 0; e.g. chatOpenState 2 allows a friend but not a
        // stranger.
        if (FriendManager.isFriend(targetUserId)) {
            if (userCard != null && userCard.getChatOpenState() != 0
                    && userCard.getCallState() == 0) {
                return true;
            }
        } else {
            if (userCard != null && userCard.getChatOpenState() == 1
                    && userCard.getCallState() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取用户在好友列表中的昵称
     *
     * @param userId 用户id
     * @return
     * 1.如果用户为好友则返回好友列表中的昵称
     * 2.否则返回用户名片中的昵称
     * 3.如果都获取不到，则返回空字符串
     */
    public static String getDisplayName(int userId) {
        // Falls back from the friend's name to the user card name, then to an empty string, so the
        // result is never null.
        if (isFriend(userId)) {
            Friend friend = getFriend(userId);
            if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
                return friend.getUserName();
            }
        }
        UserCard userCard = UserCardLoader.getCard(userId, null);
        if (userCard != null && !TextUtils.isEmpty(userCard.getUserName())) {
            return userCard.getUserName();
        }
        return "";
    }

    /**
     * 若用户为好友则返回好友列表中该用户的昵称，否则返回null
     */
    public static String getLocalFriendName(int userId) {
        // Unlike getDisplayName this never consults the user card.
        if (isFriend(userId)) {
            Friend friend = getFriend(userId);
            if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
                return friend.getUserName();
            }
        }
        return null;
    }

    /**
     * 从好友列表或名片中获取用户的昵称
     *
     * @param userId       用户id
     * @param defaultValue 默认昵称
     */
    public static String getNameOrDefault(int userId, String defaultValue) {
        String name = getDisplayName(userId);
        // An empty display name, including the empty fallback, is replaced by defaultValue.
        if (TextUtils.isEmpty(name)) {
            return defaultValue;
        }
        return name;
    }

    public static void showEmojiName(int userId, TextView textView, ParseIOSEmoji.EmojiType type) {
        // The display name is converted with ParseIOSEmoji using the text view's own context.
        textView.setText(ParseIOSEmoji.getContainFaceString(textView.getContext(), getDisplayName(userId), type));
    }

    //发送加好友请求
    public static void sendFriendRequestDirectly(Context context, final int targetUserId, final int source, boolean autoAdd) {
        // Sends the default remark string right away, with no dialog.
        FriendRequest.addFriendWithRemark(targetUserId, source, AppUtils.getContext().getString(R.string.friends_add_friend_and_know));
    }

    //带输入框发送加好友请求
    public static void addFriend(Context context, final int targetUserId, final int source, boolean autoAdd) {
        // Input is limited to 15 ems and an outside tap does not close the dialog; Cancel only
        // hides the keyboard, Confirm sends the typed text.
        InputDialog.Builder inputDialog = new InputDialog.Builder(context)
                .setCanceledOnTouchOutside(false)
                .setTitleHint(context.getString(R.string.friends_add_friend_request))
                .setHint(context.getString(R.string.friends_add_friend_and_know))
                .setMaxEms(15)
                .setCancelButton(context.getString(R.string.common_cancel), (String inputText) -> hideInput(inputText))
                .setConfirmButton(context.getString(R.string.common_ok), inputText -> sendFriendRequest(targetUserId, source, inputText));
        inputDialog.create().show();
    }

    private static void hideInput(String text) {
        ActivityHelper.defaultHideSoftInput(AppUtils.getCurrentActivity());
    }

    private static void sendFriendRequest(int targetUserId, int source, String message) {
        // Empty input is replaced by the same default remark sendFriendRequestDirectly uses, and
        // the keyboard is hidden before the request goes out.
        if (TextUtils.isEmpty(message)) {
            message = AppUtils.getContext().getString(R.string.friends_add_friend_and_know);
        }
        ActivityHelper.defaultHideSoftInput(AppUtils.getCurrentActivity());
        FriendRequest.addFriendWithRemark(targetUserId, source, message);
    }

    public static void setVisibilityByFriend(View view, int targetUserId) {
        synchronized (friends) {
            // Visible for cached friends, gone otherwise, checked under the friends lock.
            view.setVisibility(friends.get(targetUserId) != null ? View.VISIBLE : View.GONE);
        }
    }

    public static void removeFromFriendIds(int targetUserId) {
        synchronized (friendIds) {
            friendIds.remove(targetUserId);
        }
    }

    public static void removeFriendRequest(final int userId) {
        synchronized (friendRequests) {
            // Iterates a copy so that removing from the live list does not break the loop; every
            // entry for the user goes, then the table row is deleted on the common thread.
            for (FriendUpdateInfo info : new ArrayList<>(friendRequests)) {
                if (info.getUserId() == userId) {
                    friendRequests.remove(info);
                }
            }
        }
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDatabase.class, FriendUpdateTable.class).deleteUpdate(userId);
            }
        });
    }

    public static Set<Integer> getFriendIds() {
        return friendIds;
    }

    /**
     * 更新好友更新数据并保存到数据库
     */
    public static synchronized void updateFriendRequests(List<FriendUpdateInfo> infos) {
        // Holds both the class lock and the list lock; for each incoming entry an existing one
        // with the same user id takes its type and value, otherwise the incoming object is
        // appended.
        synchronized (friendRequests) {
            for (final FriendUpdateInfo info : infos) {
                boolean isNew = true;
                for (final FriendUpdateInfo updateInfo : friendRequests) {
                    if (updateInfo.getUserId() == info.getUserId()) {
                        updateInfo.setType(info.getType());
                        updateInfo.setValue(info.getValue());
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    friendRequests.add(info);
                }
                // The master id can still enter friendRequests here, but never friendIds.
                if (info.getUserId() != MasterManager.getMasterId()) {
                    synchronized (friendIds) {
                        friendIds.add(info.getUserId());
                    }
                }
                // Each entry, new or updated, is saved in its own task on the common thread, and
                // the incoming object is saved rather than the cached one it updated.
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        DatabaseManager.getDataTable(FunctionDatabase.class, FriendUpdateTable.class).saveUpdate(info);
                    }
                });
            }
        }
    }

    /**
     * Returns the first entry for the user, or null when none exists.
     */
    public static synchronized FriendUpdateInfo getFriendRequest(int userId) {
        synchronized (friendRequests) {
            for (FriendUpdateInfo updateInfo : friendRequests) {
                if (updateInfo.getUserId() == userId) {
                    return updateInfo;
                }
            }
        }
        return null;
    }

    //判断是否是明星
    public static boolean isStarUser(Friend friend) {
        return (friend != null && friend.getUserType() == 1);
    }

    public static void queryUserRelation(final int targetUserId, final Callback<Friend> callback) {
        if (NetworkHelper.isAvailable(AppUtils.getContext())) {
            // The tag is built from the user id, e.g. 42_onQueryUserRelation, and completions with
            // another tag are ignored; the transaction times out after 15 seconds.
            final String transactionTag = String.format("%s_onQueryUserRelation", targetUserId);
            ClientTransaction clientTransaction = TransactionManager.newTransaction(transactionTag, targetUserId, 15 * 1000L, new ClientTransaction.TransactionListener() {

                @Override
                public void onTransactionCreated(Object tag, boolean repeated) {
                }

                @Override
                public void onTransactionCompleted(Object tag, Object object) {
                    if (tag.equals(transactionTag)) {
                        Friend friend = (Friend) object;
                        if (callback != null) {
                            callback.onCallback(targetUserId, 0, friend);
                        }
                    }
                }

                // On timeout nothing happens, so the callback is not called.
                @Override
                public void onTransactionTimeout(Object tag) {
                }
            });
            // A repeated transaction for the same tag does not send the query again.
            if (!clientTransaction.isRepeated()) {
                FriendRequest.queryUserRelation(targetUserId);
            }

        } else {
            // Offline, a toast is shown and the callback is not called.
            Toast.makeText(AppUtils.getContext(), AppUtils.getContext().getString(R.string.common_network_poor), Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isFeatureEnabled() {
        return false;
    }

    //获取服务器推荐的好友列表
    public static void loadRecommendations(Context context) {
        // Either check passing is enough to send the request.
        if (NetworkHelper.isConnected(context) || NetworkHelper.isAvailable(context)) {
            int gender = UserCardLoader.getSelfCard().getGenderType();
            // A self card gender of 0 falls back to the login user's gender when that user is
            // present.
            if (gender == 0) {
                LoginUserInfo self = UserHolder.getUser();
                if (self != null) {
                    gender = self.getGender();
                }
            }
            UserApi.fetchRecommendUsers(gender, result -> onRecommendationsLoaded(result));
        } else {
            AppUtils.showToast(R.string.common_network_unavailable);
        }
    }

    private static void onRecommendationsLoaded(ApiResult result) {
        boolean doUpdate = false;
        RecommendResult data = (RecommendResult) result.getData();
        if (result.isSuccess() && data != null) {
            List<Integer> list = data.getUserIds();
            notice = data.getTitle();
            if (list != null && list.size() > 0) {
                // Group id 1 hands the ids to FriendRequest.buildUserIdList; any other group id
                // shows the dialog after 2000 ms.
                recommendEnabled = data.getGroupId() == 1;
                if (!recommendEnabled) {
                    Dispatcher.delayRunOnUiThread(() -> showRecommendDialog(list), 2000);
                    // Only the delayed dialog path skips the pop re-enable below;
                    // showRecommendDialog handles it later.
                    doUpdate = true;
                } else {
                    FriendRequest.buildUserIdList(list);
                }
            }
        }
        // Failure, missing data, an empty list or group id 1 all turn localOnly off and let
        // TaskPopQueue show its next pop at once.
        if (!doUpdate) {
            setLocalOnly(false);
            TaskPopQueue.setPopEnabled(true);
            TaskPopQueue.tryShowPop();
        }
    }

    private static void showRecommendDialog(List<Integer> list) {
        setLocalOnly(false);
        final Activity activity = AppUtils.getCurrentActivity();
        // Without a current activity or list, pops are re-enabled right away; otherwise the dialog
        // is shown and pops are left as they were here.
        if (activity == null || list == null) {
            TaskPopQueue.setPopEnabled(true);
            TaskPopQueue.tryShowPop();
        } else {
            RookieFriendsDialog rookieFriendsDialog =
                    new RookieFriendsDialog(activity, list);
            rookieFriendsDialog.show();
        }
    }

    public static String getNotice() {
        return notice;
    }

    //加好友的渠道
    public static String getApplySource(int applyFrom) {
        // Any applyFrom without a case, e.g. 2, keeps this default string.
        int resId = R.string.friend_apply_play_guy;
        switch (applyFrom) {
            case 3: // 来自聊天室
                resId = R.string.friend_apply_chat_room;
                break;
            case 1: // 来自秘密洞
                resId = R.string.friend_apply_secret_hole;
                break;
            case 13:// 来自配对小游戏
                resId = R.string.friend_apply_match_game;
                break;
            case 12:// 来自动态
                resId = R.string.friend_apply_dynamic;
                break;
            case 5:// 来自消息
                resId = R.string.friend_apply_message;
                break;
            case 10:// 来自你画我猜
                resId = R.string.friend_apply_draw_guess;
                break;
            case 8:// 来自狼人杀
                resId = R.string.friend_apply_werewolf;
                break;
            case 11:// 来自邀请
                resId = R.string.friend_apply_invitation;
                break;

        }
        // Result is an opening parenthesis, the come-from text, the source text and a closing
        // parenthesis.
        return "(" + AppUtils.getContext().getString(R.string.common_come_from) + AppUtils.getContext().getString(resId) + ")";
    }

    private static class SortKeyComparator implements Comparator<Friend> {

        @Override
        public int compare(Friend lhs, Friend rhs) {
            return compareBySortKey(lhs, rhs);
        }

        public int compareBySortKey(Friend friend1, Friend friend2) {
            // Empty keys sort after non-empty ones; when both first chars are letters or both are
            // not, String.compareTo decides, otherwise the letter-first key wins. E.g. "li" comes
            // before "#a", and "Zhang" before "li" because the comparison is case-sensitive.
            if (TextUtils.isEmpty(friend1.getSortKey()) && TextUtils.isEmpty(friend2.getSortKey())) {
                return 0;
            } else if (TextUtils.isEmpty(friend1.getSortKey()) && !TextUtils.isEmpty(friend2.getSortKey())) {
                return 1;
            } else if (!TextUtils.isEmpty(friend1.getSortKey()) && TextUtils.isEmpty(friend2.getSortKey())) {
                return -1;
            }

            char char1 = friend1.getSortKey().charAt(0);
            char char2 = friend2.getSortKey().charAt(0);
            if ((Character.isLetter(char1) && Character.isLetter(char2)) || (!Character.isLetter(char1) && !Character.isLetter(char2))) {
                return friend1.getSortKey().compareTo(friend2.getSortKey());
            } else if (Character.isLetter(char1)) {
                return -1;
            } else {
                return 1;
            }
        }

        public static SortKeyComparator getInstance() {
            return InstanceHolder.INSTANCE;
        }

        /**
         * The holder keeps the instance lazy: it is created the first time getInstance runs, with
         * class initialization making that thread-safe.
         */
        private static class InstanceHolder {
            private static final SortKeyComparator INSTANCE = new SortKeyComparator();
        }
    }

    private static class XingSortComparator implements Comparator<Friend> {
        private static volatile XingSortComparator mInstance;

        @Override
        public int compare(Friend lhs, Friend rhs) {
            return compareByXingSortKey(lhs, rhs);
        }

        /**
         * Same ordering rules as SortKeyComparator, applied to xingSortKey.
         */
        public int compareByXingSortKey(Friend friend1, Friend friend2) {
            if (TextUtils.isEmpty(friend1.getXingSortKey()) && TextUtils.isEmpty(friend2.getXingSortKey())) {
                return 0;
            } else if (TextUtils.isEmpty(friend1.getXingSortKey()) && !TextUtils.isEmpty(friend2.getXingSortKey())) {
                return 1;
            } else if (!TextUtils.isEmpty(friend1.getXingSortKey()) && TextUtils.isEmpty(friend2.getXingSortKey())) {
                return -1;
            }
            char char1 = friend1.getXingSortKey().charAt(0);
            char char2 = friend2.getXingSortKey().charAt(0);
            if ((Character.isLetter(char1) && Character.isLetter(char2)) || (!Character.isLetter(char1) && !Character.isLetter(char2))) {
                return friend1.getXingSortKey().compareTo(friend2.getXingSortKey());
            } else if (Character.isLetter(char1)) {
                return -1;
            } else {
                return 1;
            }
        }

        public static XingSortComparator getInstance() {
            // Double-checked creation; the volatile field makes a thread that sees a non-null
            // value also see a fully built comparator.
            if (mInstance == null) {
                synchronized (XingSortComparator.class) {
                    if (mInstance == null) {
                        mInstance = new XingSortComparator();
                    }
                }
            }
            return mInstance;
        }
    }

    public static String getUserDisplayName(int userId) {
        return getDisplayName(userId);
    }

    /** Blocked people are the type-2 rows that FriendResultHandler keeps in the xing cache. */
    public static boolean isInBlacklist(int userId) {
        return isXingFriend(userId);
    }

    /** The user's id when the user is in the blacklist, otherwise null. */
    public static Integer getBlacklistUser(int userId) {
        // Returns the boxed id, e.g. 42, or null, so callers test for null rather than a sentinel.
        return isInBlacklist(userId) ? userId : null;
    }
}
