package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Weibo SDK's sign-in handler (the Weibo SDK is not served here). No Weibo app
 * is installed, so no sign-in is ever under way and a returning result has nothing to finish.
 */
public class SsoHandler {
    public SsoHandler(Activity activity) {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
