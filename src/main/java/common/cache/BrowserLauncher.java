/*
 * Opens the in-app browser screen for a URL. It packs the current connectivity state and a
 * screen-adapt flag into a nested bundle, then routes the intent through Router.wrapIntent before
 * starting it.
 */
package common.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import booter.Router;

import cn.velmeria.lmkit.device.NetworkHelper;

import common.ui.BrowserUI;

/**
 * Use this class to start the in-app browser.
 */
public class BrowserLauncher {

    public static void startBrowser(Context context, String url) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // Connectivity is sampled once at launch, so the browser receives a snapshot taken when
        // this method ran.
        bundle.putBoolean("netstate", NetworkHelper.isConnected(context));
        bundle.putBoolean("adaptScreen", true);

        intent.setClass(context, BrowserUI.class);
        intent.putExtra("url", url);
        intent.putExtra("showOtherControl", false);
        intent.putExtra("bundle", bundle);

        context.startActivity(Router.wrapIntent(context, intent, true));
    }
}
