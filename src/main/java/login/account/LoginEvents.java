/*
 * Declares the callbacks that the account layer delivers, one per server reply or session event:
 * registration, activation, login, version checks, password, phone binding and verify-code steps,
 * kick-offs and connection changes. Most methods take an integer result code first, followed by
 * the fields of that reply.
 */
package login.account;

public interface LoginEvents {

    void onSetPesInfo();

    void onQueryAccountEx(int result);

    void onSetPasswd(int result, int userId);

    /**
     * Reports the version limit, the latest client version and a wizard flag along with the
     * result.
     */
    void onGetLatestVersion(int result, int versionLimit, int latestClientVersion, int needWizard);

    void onLogin(int result, int loginFlags, int serverVersion, int latestVersion, int minVersion,
                 int verifyType, String sessionId);

    void onBindPhone(int result, int userId, String bindPhone);

    /**
     * Carries the new user id and auth key plus the server address as a string, an IP as a long
     * and a port, the same shape onActiveAccount uses.
     */
    void onRegAccount(int result, int userId, String authKey, String pesAddr, long pesIp, int pesPort);

    void onMessageReceived(int result, int userId, String pesAddr, long pesIp, int pesPort);

    void onRoomEntered(int result, String accessToken);

    void onForgetPasswd(int result, String phoneNum, String verifyCode, String newPasswd);

    void onCheckVerifyCode(int result, String phoneNum, String verifyCode, int requestType);

    void onCheckPwd(int result, String account, int accountType, String pwd);

    void onCheckAccountID(int result, String account, int accountType, boolean isBind);

    void onQueryUserIDByAccount(int result, String account, int accountType, int userId);

    /**
     * Has no result argument, unlike most callbacks here.
     */
    void onLogout();

    void onConnectionChanged(int result);

    void onRequestVerifyCode(int result, String phoneNum, int requestType, String verifyCode);

    void onHasPasswd(int result, String userName, int iconId, int hasPasswd);

    void onConfirmBindPhone(int result, int userId, String bindPhone);

    void onActiveAccount(int result, int userId, String authKey, String pesAddr, long pesIp, int pesPort);

    void onKicked(int result);

    void onSendAction(int result);
}
