package login.auth;

/**
 * Result of a third-party authorisation: the open id on success, or cancel / failure.
 */
public interface LoginListener {

    void onSuccess(String openId);

    void onCancel();

    void onFailure();
}
