package login.auth;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Weibo authorisation (the Weibo SDK is not part of this build): it finds no Weibo
 * app installed, so every login reports failure.
 */
public class WeiboLoginHelper {

    private final Activity activity;
    private LoginListener listener;

    public WeiboLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void login(LoginListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onFailure();
        }
    }

    /** Nothing was started for a result, so there is nothing to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
