package login.account;

public interface LoginEvents {

    void onLoginCancel();

    void onLoginFailed(int accountType);

    void onLoginProgress(int total, int pos);

    void onAreaUpdate(int serverAreaVersion, int pesAreaVersion, int seaIp, int seaPort);

    void onProfileUpdated(int pesAreaVersion, int cityAreaVersion, int userVersion, int headImgVersion, int infoVersion,
                          int offlineTime, String sign);

    void onSessionStarted(int userId, int binSize, String birth);

    void onGroupJoined(int groupId, int sessionVersion, String groupName, String groupIcon, long updateTime, int groupFlag);

    void onMessageReceived(int beginVersion, int endVersion, String otherMessageData, long offlineTime, int limited);

    void onRoomEntered(int userId, String authKey);

    void onAccountVerified(int accountType, String openID, String extraKey, String extraValue);

    void onTokenRefreshed(int actionFlags, String content, String remark, int peerId);

    void onPeerStatusChanged(int peerId, String collection, int strangeId, String authKey);

    void onFriendRequest(int actionFlags, String remark, int contentType, boolean needVerify);

    void onUserInfoUpdated(int result, String content, int starId, int gradeId);

    void onLogout();

    void onConnectionChanged(int success);

    void onFriendRemoved(int actionFlags, String content, int peerId, String peerIds);

    void onPeerLeft(int actionFlags, String content, int peerId, int peerCount);

    void onRoomLeft(int status, int userId, String entries);

    void onGroupLeft(int groupId, int sessionVersion, String content, String remark, long serverId, int groupFlag);

    void onKicked(int lastPesInIp);

    void onError(int errorCode);
}
