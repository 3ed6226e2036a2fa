/*
 * Callback contract for the outcomes of friend, blacklist, friend-apply, relation and user-state
 * requests; FriendResultHandler in this package implements it. Every method except
 * onSaveFriendRelations receives an errCode, and that implementation treats 0 as success.
 */
package friend.util;

import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserRelationFriend;
import cn.velmeria.common.torvedor.base.model.UserState;

import friend.model.FriendProfile;
import friend.model.FriendUpdateInfo;
import friend.model.ParsedApplyInfo;

import java.util.ArrayList;
import java.util.List;

public interface FriendResultListener {

    void onDeleteFriendResult(int errCode, int userId);

    /**
     * The handler stores friSince as the blacklisted friend's add time.
     */
    void onAddBlacklistResult(int errCode, int userId, long friSince);

    /**
     * In the handler, relationType 11 silences the failure message and toast, and relationType 0
     * makes a success store nothing.
     */
    void onAddFriendResult(int errCode, int userId, long requestDate, int relationType, String identification);

    void onUpdateRelationList(int errCode, int userId, ArrayList<UserRelationFriend> relationFriends);

    void onDealFriendApplyResult(int errCode, int userId, boolean isApply);

    void onUpdateFriendRelation(int errCode, Friend friend);

    void onUserStateChanged(int errCode, UserState userState);

    void onSendWelcomeMessages(int errCode, List<Integer> userIDs);

    /**
     * Carries no errCode, so the handler applies the list unconditionally.
     */
    void onSaveFriendRelations(List<FriendUpdateInfo> updateInfoList);

    void onDeleteBlacklistResult(int errCode, int userId);

    void onFriendTypeChanged(int errCode, Friend friend);

    void onGetBlacklistResult(int errCode, List<Friend> blacklist);

    void onQueryUserRelationResult(int errCode, Friend friend);

    void onGetFriendListResult(int errCode, List<Friend> friendList);

    void onGetFriendApplyListResult(int errCode, List<ParsedApplyInfo> friendApplyList);

    void onGetFriendPropertyResult(int errCode, List<FriendProfile> propertyList);

    void onFriendApplyChanged(int errCode, List<ParsedApplyInfo> friendApplyList);

    /**
     * The handler ignores errCode here and caches every state in the list.
     */
    void onGetUserStatesResult(int errCode, List<UserState> userStateList);


    void onGetFriendRelationsResult(int errCode, List<FriendUpdateInfo> friendUpdateInfoList);
}
