package call.core;

/**
 * Description：通话内事件回调
 */
public interface CallEventCallback {

    /*
    通话会话数据回调
     */
    void onCallSessionUpdate(int bizType, int mode, int sessionId, int reason, int iSessionStatusErrLevel,
                             int secondsCountDown, int isLivingOfMasterAnchor, int serverBalance, boolean bDoubleSysAutoChange);

    /*
    通话状态回调
     */
    void onCallStateChanged(int userID, int costTimer, int state, String detail);

    /*
    会话通知
     */
    void onCallNotify(int notify);

}
