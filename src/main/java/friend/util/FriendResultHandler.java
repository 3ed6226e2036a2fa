/*
 * Reacts to the results of friend-related requests by implementing FriendResultListener. Each
 * callback updates in-memory state held statically by FriendManager and UserCardLoader, writes the
 * same change to the DbCommon tables for friends, friend applies and user cards, and posts a
 * MessageProxy message, usually with errCode first. Most callbacks change data only when errCode
 * is 0, and many still post their message on failure so listeners can react. The handler has no
 * fields; all shared state lives in those managers, caches and tables. In most success paths the
 * message is posted after the cache and table writes.
 */
package friend.util;

import android.content.ContentValues;
import android.text.TextUtils;

import api.cpp.request.FriendRequest;
import api.cpp.request.UserApi;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.db.TableFriend;
import cn.velmeria.common.torvedor.base.db.TableUserCard;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserRelationFriend;
import cn.velmeria.common.torvedor.base.model.UserState;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import com.torvedor.music.R;

import app.database.table.FriendApplyTable;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;

import friend.model.FriendProfile;
import friend.model.FriendUpdateInfo;
import friend.model.ParsedApplyInfo;

import group.chat.GroupInfoCache;
import group.model.GroupMeta;

import java.util.ArrayList;
import java.util.List;

import message.chat.MessageManager;
import message.chat.MessageUtils;
import message.content.ChatMessage;
import message.content.TextData;
import message.item.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import task.LimitTimeTaskUI;

public class FriendResultHandler implements FriendResultListener {

    @Override
    public void onUserStateChanged(int errCode, UserState userState) {
        // Without a state there is no user id to report, so a null returns before any message is
        // posted.
        if (userState == null) {
            return;
        }

        if (errCode == 0) {
            FriendManager.putUserState(userState);
            // The cached card takes both the network type and the chat-open state, but only
            // chat_open_state is written to the user card table.
            UserCard userCard = UserCardLoader.getUserCard(userState.getUserId(), null);
            userCard.setNetworkType(userState.getNetworkType());
            userCard.setChatOpenState(userState.getChatOpenState());
            ContentValues params = new ContentValues();
            params.put("chat_open_state", userCard.getChatOpenState());
            DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).updateUserCard(userCard.getUserId(), params);

            // A GroupMeta carrying the user id as its version and the current time in milliseconds
            // is handed to GroupInfoCache.
            GroupMeta groupMeta = new GroupMeta();
            groupMeta.setVersion(userState.getUserId());
            groupMeta.setTimestamp(System.currentTimeMillis());
            GroupInfoCache.onGroupInfoLoaded(groupMeta);
        }

        // Both messages go out on success and failure alike, so receivers must check errCode
        // before using the network type in the third argument.
        MessageProxy.sendMessage(40060001, errCode, userState.getUserId(), userState.getNetworkType());
        MessageProxy.sendMessage(40060030, errCode);
    }

    @Override
    public void onSendWelcomeMessages(int errCode, List<Integer> userIDs) {
        // On failure no welcome message is sent and nothing is posted.
        if (errCode == 0) {
            for (int userID : userIDs) {
                // The notice is read again for each user id; when it is null or empty, the bundled
                // first-play string is used.
                String notice = FriendManager.getNotice();
                if (TextUtils.isEmpty(notice)) {
                    notice = AppUtils.getContext().getString(R.string.message_first_play);
                }

                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setMessageFlag(0);
                chatMessage.setMessageType(102);
                chatMessage.setContent(new TextData(notice));

                // The recommend flag picks the send path: sendOnline when enabled,
                // sendMessageAsSelf otherwise. Each message is built as flag 0, type 102 text.
                if (FriendManager.isRecommendEnabled()) {
                    MessageManager.sendOnline(userID, chatMessage);
                } else {
                    MessageManager.sendMessageAsSelf(userID, chatMessage);
                }
            }
        }
    }

    @Override
    public void onAddFriendResult(int errCode, int userId, long requestDate, int relationType, String identification) {
        AppLogger.d("---onAddFriend--- result=" + errCode + ", userId=" + userId + ",requestDate=" + requestDate);
        if (errCode == 0) {
            // A successful add with relationType 0 stores nothing and posts no message. Any other
            // type records an apply with status 1, type 1, the request time and identification as
            // its extra. That record goes to the session list, then the table, and then both
            // messages are posted.
            if (relationType != 0) {
                ParsedApplyInfo parsedApplyInfo = new ParsedApplyInfo(userId);
                parsedApplyInfo.setStatus(1);
                parsedApplyInfo.setApplyTime(requestDate);
                parsedApplyInfo.setType(1);
                parsedApplyInfo.setExtra(identification);
                SessionManager.onFriendRequest(parsedApplyInfo);
                DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).saveFriendApply(parsedApplyInfo, true);
                MessageProxy.sendMessage(40060002, errCode, parsedApplyInfo.getUserId(), parsedApplyInfo.getStatus());
                MessageProxy.sendMessage(40060010, errCode);
            }
        } else if (relationType != 11) {
            MessageProxy.sendMessage(40060002, errCode);
        }

        // The timeout flag is cleared only while that UI is in the foreground, whatever the
        // result.
        if (LimitTimeTaskUI.isInForeground && LimitTimeTaskUI.isTimeout) {
            LimitTimeTaskUI.isTimeout = false;
        }

        // 1040001 leaves resourceId at 0
        int resourceId = 0;
        // For example, errCode 1040010 selects the self-send maximum tip and 1020061 the
        // too-frequent tip. Any other nonzero code, such as 7, selects the generic failure text.
        if (errCode == 0) {
            resourceId = R.string.friends_toast_friend_apply_success_tip;
        } else if (errCode == 1040010) {
            resourceId = R.string.friend_apply_data_self_send_max_null_tip;
        } else if (errCode == 1020061) {
            resourceId = R.string.friends_toast_send_apply_failed_frequent;
        } else if (errCode != 1040001) {
            resourceId = R.string.friends_toast_send_apply_failed;
        }

        // The toast is shown even for a successful add with relationType 0, where nothing was
        // stored above.
        if (relationType != 11) {
            AppUtils.showToast(resourceId);
        }
    }

    @Override
    public void onDeleteFriendResult(int errCode, int userId) {
        AppLogger.d("---onDeleteFriend--- result=" + errCode + ", userId=" + userId);
        // Success removes the friend from memory, from the friend table and from all of that
        // user's apply rows, and only then reloads sessions. Both branches post 40060004 with the
        // user id.
        if (errCode == 0) {
            FriendManager.removeFriend(userId);
            DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).removeFriend(userId);
            DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).deleteByUser(userId);
            SessionManager.reloadAll();
            AppUtils.showToast(R.string.friends_del_friend_success);
            MessageProxy.sendMessage(40060004, errCode, userId);
        } else {
            AppUtils.showToast(R.string.friends_del_friend_failed);
            MessageProxy.sendMessage(40060004, errCode, userId);
        }
    }

    @Override
    public void onUpdateFriendRelation(int errCode, Friend friend) {
        // A null friend with errCode 0 falls to the else branch and posts the null friend as the
        // payload.
        if (errCode == 0 && friend != null) {
            Friend oldFriend = FriendManager.getFriend(friend.getUserId());
            // The cached friend is updated in place only if present, while the table rename below
            // runs either way.
            if (oldFriend != null) {
                oldFriend.setUserName(friend.getUserName());
                oldFriend.setIsXingFriend(friend.getIsXingFriend());
                oldFriend.setRelationType(friend.getRelationType());
                oldFriend.setRelationRemark(friend.getRelationRemark());
            }

            UserCard userCard = UserCardLoader.getSelfCard();
            List<UserRelationFriend> relationFriends = userCard.getUserRelationList();
            UserRelationFriend relationFriend = new UserRelationFriend();
            relationFriend.setRelationId(friend.getUserId());
            relationFriend.setRelationType(friend.getRelationType());
            relationFriend.setRelationRemark(friend.getRelationRemark());
            // Removing and then adding replaces any entry that UserRelationFriend.equals matches
            // and puts the new entry last. The whole list is then written through insertRelation
            // under the self card's user id.
            if (relationFriends.contains(relationFriend)) {
                relationFriends.remove(relationFriend);
            }
            relationFriends.add(relationFriend);

            DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).insertRelation(userCard.getUserId(), relationFriends);

            ContentValues params = new ContentValues();
            // Only user_name is written to the friend table; relation type and remark are stored
            // through the relation list above.
            params.put("user_name", friend.getUserName());
            DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).updateFriend(friend.getUserId(), params);

            MessageProxy.sendMessage(40060011, errCode, friend);
        } else {
            MessageProxy.sendMessage(40060011, errCode, friend);
        }
    }

    @Override
    public void onUpdateRelationList(int errCode, int userId, ArrayList<UserRelationFriend> relationFriends) {
        if (errCode == 0) {
            // The card's relation list is replaced by the received list and then persisted. A
            // failure leaves the card untouched but still posts the list.
            UserCardLoader.getUserCard(userId, null).setUserRelationList(relationFriends);
            DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).insertRelation(userId, relationFriends);
            MessageProxy.sendMessage(40060026, errCode, relationFriends);
        } else {
            MessageProxy.sendMessage(40060026, errCode, relationFriends);
        }
    }

    @Override
    public void onAddBlacklistResult(int errCode, int userId, long relationDate) {
        AppLogger.d("---onAddBlacklist--- result=" + errCode + ", userId=" + userId);
        if (errCode == 0) {
            // An entry returned by getXingFriend is reused so its other fields survive; otherwise
            // a bare Friend is created. Friend type 2 matches the type-2 rows that
            // onGetBlacklistResult clears and reloads.
            Friend friend = FriendManager.getXingFriend(userId);
            if (friend == null) {
                friend = new Friend(userId);
            }
            FriendManager.removeFriendRecord(userId);
            friend.setAddFriendTime(relationDate);
            friend.setFriendType(2);
            FriendManager.putXingFriend(friend);
            // The table receives a separate Friend built from the cached one, and the posted
            // message carries that friend's user id.
            Friend savedFriend = new Friend(friend);
            DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).saveFriendInfo(savedFriend);
            MessageProxy.sendMessage(40060005, errCode, savedFriend.getUserId(), null);
            MessageProxy.sendMessage(40060009, errCode);

            // After the blacklist entry is stored and announced, operationFocus is called for the
            // same user with arguments 0 and 3.
            UserApi.operationFocus(userId, 0, 3);
        } else {
            MessageProxy.sendMessage(40060005, errCode);
        }
    }

    @Override
    public void onDeleteBlacklistResult(int errCode, int userId) {
        AppLogger.d("---onDeleteBlacklist--- result=" + errCode + ", userId=" + userId);
        if (errCode == 0) {
            FriendManager.removeXingFriend(userId);
            DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).removeFriend(userId);
            // This is seconds since the epoch minus 60. A clock of 100,000 ms gives 100 s and a
            // tip time of 40.
            int currentTime = (int) (System.currentTimeMillis() / 1000) - 60;
            MessageManager.saveIncomingMessage(MessageUtils.buildBlacklistRemoveTip(userId, currentTime));
            MessageProxy.sendMessage(40060006, errCode, userId, null);
            MessageProxy.sendMessage(40060009, errCode);
        } else {
            MessageProxy.sendMessage(40060006, errCode);
        }
    }

    @Override
    public void onGetBlacklistResult(int errCode, List<Friend> blacklist) {
        AppLogger.d("---onGetBlacklist--- result=" + errCode + ", blacklist.size=" + blacklist.size());
        if (errCode == 0) {
            // The list replaces everything: the in-memory cache and every type-2 row are cleared
            // first. Users missing from the list drop out, and an empty list drops them all.
            FriendManager.clearXingCache();
            DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).removeFriendByType(2);
            for (Friend friend : blacklist) {
                // Each entry's card is fetched and its type forced to 2 before it goes into the
                // cache. After the loop, all entries go into the table in one batch.
                UserCardLoader.getUserCard(friend.getUserId(), null, false, false);
                friend.setFriendType(2);
                FriendManager.putXingFriend(friend);
            }
            DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).saveFriendInfo(blacklist);
            MessageProxy.sendMessage(40060009, errCode);
        } else {
            MessageProxy.sendMessage(40060009, errCode);
        }
    }

    @Override
    public void onGetFriendListResult(int errCode, List<Friend> friendList) {
        if (errCode == 0) {
            TableFriend tableFriend = DatabaseManager.getDataTable(DbCommon.class, TableFriend.class);
            // The table may be unavailable. In that case the type-0 rows are neither cleared nor
            // rewritten, but the cache reload and follow-up request still run.
            if (tableFriend != null) {
                tableFriend.removeFriendByType(0);
                tableFriend.saveFriendInfo(friendList);
            }
            // loadFriends and processPendingRequests run after the table rewrite. The
            // getFriendWithDynamic request and the 40060008 message follow.
            FriendManager.loadFriends();
            FriendManager.processPendingRequests();

            FriendRequest.getFriendWithDynamic();
            MessageProxy.sendMessage(40060008, errCode);
        } else {
            MessageProxy.sendMessage(40060008, errCode);
        }
    }

    @Override
    public void onGetFriendApplyListResult(int errCode, List<ParsedApplyInfo> infos) {
        AppLogger.d("---onGetFriendApplyList--- result=" + errCode + ", friendApplyList.size=" + infos.size());
        if (errCode == 0) {
            // Each entry first gets a default apply message. Status 1 is stored as status 2 with a
            // session entry. Status 2 is stored as status 4, type 1, after all of that user's rows
            // are deleted. Any other status is skipped.
            for (ParsedApplyInfo parsedApplyInfo : infos) {
                fillDefaultApplyMsg(parsedApplyInfo);
                if (parsedApplyInfo.getStatus() == 1) {
                    parsedApplyInfo.setStatus(2);
                    UserCardLoader.getUserCard(parsedApplyInfo.getUserId(), null, false, false);
                    SessionManager.onFriendRequest(parsedApplyInfo);
                    DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).saveFriendApply(parsedApplyInfo, true);
                } else if (parsedApplyInfo.getStatus() == 2) {
                    parsedApplyInfo.setStatus(4);
                    parsedApplyInfo.setType(1);
                    DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).deleteByUser(parsedApplyInfo.getUserId());
                    DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).saveFriendApply(parsedApplyInfo, false);
                }
            }
            MessageProxy.sendMessage(40060010, errCode);
        } else {
            MessageProxy.sendMessage(40060010, errCode);
        }
    }

    @Override
    public void onDealFriendApplyResult(int errCode, int userId, boolean isApply) {
        AppLogger.d("---onDealFriendApply--- result=" + errCode + ", friendId=" + userId + ",isApply=" + isApply);
        // Code 1040001 is handled like success and forces isApply to true. A user id of 0 returns
        // without posting anything.
        if (errCode == 0 || errCode == 1040001) {
            if (userId == 0) {
                return;
            }

            if (errCode == 1040001) {
                isApply = true;
            }

            // A successful result with isApply false changes nothing and posts no message.
            if (isApply) {
                ContentValues args = new ContentValues();
                args.put("read_state", 1);
                args.put("apply_state", 3);
                // State-1 apply rows for the user are deleted first; the rows left are then marked
                // read_state 1 and apply_state 3.
                DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).deleteByUserAndState(userId, 1);
                DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).updateByUser(userId, args);
                MessageProxy.sendMessage(40060010, errCode);
            }
        } else {
            MessageProxy.sendMessage(40060007, errCode);
        }
    }

    @Override
    public void onGetFriendPropertyResult(int errCode, List<FriendProfile> profileList) {
        AppLogger.d("---onGetFriendPropertyCache--- result=" + errCode + ", propertyList.size=" + profileList.size());
        if (errCode == 0) {
            for (FriendProfile property : profileList) {
                UserCard userCard = UserCardLoader.getUserCard(property.getUserId(), null);
                // The avatar cache is evicted only when the avatar state changes, for example from
                // 0 to 1; equal states keep the cached image.
                if (userCard.getAvatarState() != property.getType()) {
                    OrnamentAvatarLoader.evictAvatarCache(property.getUserId());
                }
                // The profile's type, name and avatar are written to the card's avatar state,
                // signature and user name respectively.
                userCard.setAvatarState(property.getType());
                userCard.setSignature(property.getName());
                userCard.setUserName(property.getAvatar());

                // The table values are read from a new UserCard built from the cached card. A
                // failed result posts nothing.
                UserCard newUserCard = new UserCard(userCard);

                ContentValues args = new ContentValues();
                args.put("user_avatar_state", newUserCard.getAvatarState());
                args.put("user_signature", newUserCard.getSignature());
                args.put("user_name", newUserCard.getUserName());
                DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).updateUserCard(newUserCard.getUserId(), args);
            }
            MessageProxy.sendEmptyMessage(40060012);
        }
    }

    @Override
    public void onFriendTypeChanged(int errCode, Friend friend) {
        // Only types 0 and 1 change stored data: 0 adds the friend and requests its online state,
        // and 1 removes the friend and its apply rows. Every type and errCode still posts both
        // messages and reloads sessions.
        switch (friend.getFriendType()) {
            case 0:
                FriendManager.addFriend(friend);
                DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).saveFriendInfo(friend);
                FriendRequest.getFriendOnlineState(friend.getUserId());
                break;

            case 1:
                FriendManager.removeFriend(friend.getUserId());
                DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).removeFriend(friend.getUserId());
                DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).deleteByUser(friend.getUserId());
                break;
        }
        MessageProxy.sendMessage(40060003, errCode, friend.getUserId(), friend.getFriendType());
        SessionManager.reloadAll();
        MessageProxy.sendMessage(40060008, errCode);
    }

    @Override
    public void onFriendApplyChanged(int errCode, List<ParsedApplyInfo> infos) {
        AppLogger.d("---onFriendApplyChange--- result=" + errCode + ", friendApplyList.size=" + infos.size());
        // errCode isn't checked. Entries with user id 0 are skipped, and every other entry gets a
        // default apply message before its status is read.
        for (ParsedApplyInfo parsedApplyInfo : infos) {
            if (parsedApplyInfo.getUserId() == 0) {
                continue;
            }
            fillDefaultApplyMsg(parsedApplyInfo);
            // Status 2 opens a session entry, adds a passed tip and saves the apply.
            if (parsedApplyInfo.getStatus() == 2) {
                UserCardLoader.getUserCard(parsedApplyInfo.getUserId(), null, false, false);
                SessionManager.onFriendRequest(parsedApplyInfo);
                MessageManager.addFriendPassedTip(parsedApplyInfo);
                DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).saveFriendApply(parsedApplyInfo, true);
            } else if (parsedApplyInfo.getStatus() == 4) {
                // For status 4, the extra is copied from the stored apply fetched with 2, or
                // failing that with 1. When such a row exists, this overwrites the default apply
                // message set above. All of the user's rows are then replaced by this entry.
                ParsedApplyInfo oldApplyInfo = DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).getFriendApply(parsedApplyInfo.getUserId(), 2);
                if (oldApplyInfo != null) {
                    parsedApplyInfo.setExtra(oldApplyInfo.getExtra());
                } else {
                    oldApplyInfo = DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).getFriendApply(parsedApplyInfo.getUserId(), 1);
                    if (oldApplyInfo != null) {
                        parsedApplyInfo.setExtra(oldApplyInfo.getExtra());
                    }
                }
                parsedApplyInfo.setType(1);
                DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).deleteByUser(parsedApplyInfo.getUserId());
                DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).saveFriendApply(parsedApplyInfo, true);
            }
        }
        MessageProxy.sendMessage(40060010, errCode);
    }

    @Override
    public void onGetUserStatesResult(int errCode, List<UserState> stateList) {
        // errCode isn't checked. Each state is cached and announced at once, while the card update
        // and table write run on the common thread.
        for (UserState userState : stateList) {
            FriendManager.putUserState(userState);
            MessageProxy.sendMessage(40060001, errCode, userState.getUserId(), userState.getNetworkType());
            Dispatcher.runOnCommonThread(() -> updateCardFromState(userState));
        }
        MessageProxy.sendMessage(40060030, errCode);
    }

    /**
     * Ensures the extra JSON has a non-empty apply_msg: a missing or empty value is replaced by
     * the default string, and other keys are kept. For example, {"apply_msg":""} becomes
     * {"apply_msg":"<default>"}. Extra that isn't valid JSON is left unchanged, and the exception
     * is only printed.
     */
    private void fillDefaultApplyMsg(ParsedApplyInfo parsedApplyInfo) {
        String extra = parsedApplyInfo.getExtra();
        try {
            JSONObject object = new JSONObject(extra);
            String apply_msg = object.optString("apply_msg", null);
            if (apply_msg == null) {
                object.put("apply_msg", AppUtils.getContext().getString(R.string.friends_add_friend_and_know));
                extra = object.toString();
            } else if (apply_msg.equals("")) {
                object.remove("apply_msg");
                object.put("apply_msg", AppUtils.getContext().getString(R.string.friends_add_friend_and_know));
                extra = object.toString();
            }
            parsedApplyInfo.setExtra(extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the common thread from onGetUserStatesResult. Only chat_open_state is persisted, and
     * a network type of 0 also triggers queryUserAccountState for that user.
     */
    private static void updateCardFromState(UserState userState) {
        UserCard userCard = UserCardLoader.getUserCard(userState.getUserId(), null);
        userCard.setNetworkType(userState.getNetworkType());
        userCard.setChatOpenState(userState.getChatOpenState());
        ContentValues params = new ContentValues();
        params.put("chat_open_state", userCard.getChatOpenState());
        DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).updateUserCard(userState.getUserId(), params);

        if (userState.getNetworkType() == 0) {
            UserApi.queryUserAccountState(userState.getUserId());
        }
    }

    @Override
    public void onGetFriendRelationsResult(int errCode, List<FriendUpdateInfo> updateInfoList) {
        // On failure nothing is posted. onSaveFriendRelations repeats the same update and both
        // messages, and it takes no error code.
        if (errCode == 0) {
            FriendManager.updateFriendRequests(updateInfoList);
            MessageProxy.sendEmptyMessage(40060024);
            MessageProxy.sendEmptyMessage(40060018);
        }
    }

    @Override
    public void onSaveFriendRelations(List<FriendUpdateInfo> updateInfoList) {
        FriendManager.updateFriendRequests(updateInfoList);
        MessageProxy.sendEmptyMessage(40060024);
        MessageProxy.sendEmptyMessage(40060018);
    }

    @Override
    public void onQueryUserRelationResult(int errCode, Friend friend) {
        // The key is built from the user id, so user 42 gives "42_onQueryUserRelation". A failure
        // ends that transaction with null instead of the friend.
        String requestKey = String.format("%s_onQueryUserRelation", friend.getUserId());
        if (errCode == 0) {
            TransactionManager.endTransaction(requestKey, friend);
        } else {
            TransactionManager.endTransaction(requestKey, null);
        }
    }
}
