/*
 * Receives an ACTION_SEND share and forwards shared text, or a shared image as a file path, to
 * FriendSelectorUI, then closes itself. onCreate picks the extra by MIME type and wraps the
 * selector intent with Router.wrapIntent. startShareTarget then decides whether the intent starts
 * directly or goes through SplashUI.
 */
package share.provider;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import booter.Router;
import booter.SplashUI;
import booter.WorkerBooter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.stat.StatManager;

import friend.FriendSelectorUI;

/**
 * 分享到陪我听好友
 */

public class ShareToFriend extends Activity {
    /**
     * Key under which startShareTarget stores the wrapped target intent when it has to pass
     * through SplashUI.
     */
    public static String EXTRA_INTENT = "extra_intent";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatManager.onEvent(this, "event_share_torvedor_friend", "点击分享给陪我听好友");
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("text/")) {
                String sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                Intent share = new Intent(getBaseContext(), FriendSelectorUI.class);
                share.putExtra("extra_share_text", sharedText);
                startShareTarget(Router.wrapIntent(getBaseContext(), share, true));
            } else if (type.startsWith("image/")) {
                Uri sharedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                Intent share = new Intent(getBaseContext(), FriendSelectorUI.class);
                // The image arrives as a content URI in EXTRA_STREAM, and StorageUtil.uriToPath
                // turns it into a file path for the selector.
                share.putExtra("extra_share_path", StorageUtil.uriToPath(this, sharedUri));
                startShareTarget(Router.wrapIntent(getBaseContext(), share, true));
            }
        }
        finish();
    }

    private void startShareTarget(Intent intent) {
        // If tools mode is off, native code is not initialized, or the user id is 0, the target
        // intent rides along to SplashUI. Otherwise it starts at once on top of its parent stack,
        // so Back leads to the declared parent activity.
        if (!WorkerBooter.isToolsMode() || !WorkerBooter.isNativeInitialized() || MasterManager.getMaster().getUserId() == 0) {
            Intent share = new Intent(this, SplashUI.class);
            share.putExtra(EXTRA_INTENT, intent);
            startActivity(share);
        } else {
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(intent)
                    .startActivities();
        }
    }
}
