/*
 * Opens the browser screen on a help page built from the client base URL and adds a bottom bar
 * whose button launches an external app through an explicit component. startSignWechat checks
 * connectivity, then fills the extras for the BrowserUI parent: the URL, a bundle with the network
 * state, and the current user's id, session, installed version and guest flag. getPageTitle
 * supplies the title, and onCreate wires the bottom button.
 */
package common.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;

import com.torvedor.music.R;

import common.ServerEnvironment;
import common.cache.UserCardLoader;
import common.cache.VersionManager;

public class SignWechatUI extends BrowserUI {

    public static void startSignWechat(Context context) {
        String url = ServerEnvironment.getClientBaseUrl() + "/help/OfficialAccountsFollow";

        Intent intent = new Intent(context, SignWechatUI.class);

        if (!NetworkHelper.isConnected(context) && !url.contains("file:///")) {
            AppUtils.showToast(R.string.common_network_unavailable);
            return;
        }
        // The URL is trimmed after the network check; an empty result starts nothing.
        url = url.trim();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle bundle = new Bundle();
        // netstate records whether the device was connected when the page was opened.
        bundle.putBoolean("netstate", NetworkHelper.isConnected(context));
        bundle.putBoolean("adaptScreen", true);
        intent.putExtra("url", url);
        intent.putExtra("showOtherControl", false);
        intent.putExtra("bundle", bundle);
        intent.putExtra("user_id", MasterManager.getMasterId());
        intent.putExtra("session_id", MasterManager.getSessionId());
        intent.putExtra("cur_version", VersionManager.getInstalledVersion());
        intent.putExtra("is_guest", UserCardLoader.isGuest(MasterManager.getMasterId()));
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.task_wechat_sign);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bottom bar and its button come from the layout set up by super.onCreate, so this
        // must run after it.
        findViewById(R.id.fl_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_open_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException when no activity matches the
                // component; the catch turns that into a long "not installed" toast.
                try {
                    Intent intent = new Intent();
                    ComponentName cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK launches the other app in its own task, not on this activity's
                    // stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cop);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(SignWechatUI.this, R.string.share_toast_not_installed_wechat, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
