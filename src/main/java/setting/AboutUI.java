/*
 * About screen showing the installed version, a beta label for one channel, a red dot for pending
 * updates, and rows for rating, feedback, a home page and the user agreement. A tap on the update
 * row disables the row and starts a version request. Later progress arrives through the message
 * ids registered in onCreate, which handleMessage turns into a new check, a result state, a notice
 * dialog or a failure toast. The check hands a VersionResultCallback to VersionManager, and its
 * result posts another message back to this screen. The latest known version code is saved to
 * settings when data loads and again on destroy, where the check is also stopped and the messages
 * are unregistered.
 */
package setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.IntentHelper;

import com.torvedor.music.R;

import common.channel.ChannelInfo;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.model.VersionInfo;
import common.settings.AppSettings;
import common.settings.RedDotSettings;
import common.stat.StatManager;
import common.ui.BaseActivity;
import common.ui.BrowserUI;
import common.ui.HeaderMode;

import java.util.List;

import message.OfficialChatUI;

/**
 * 关于我们
 */
public class AboutUI extends BaseActivity implements View.OnClickListener {
    private ImageView redDot;

    private TextView currentVersionText;        //当前版本
    private TextView betaText;                  //资格版
    private TextView latestVersionText;         //最新版本
    private View waitingTips;               //等待进度
    private View updateLayout;
    /**
     * Set by VersionResultCallback before it posts 40080004, and read by the notice dialog when
     * that message is handled.
     */
    private VersionInfo updateInfo;
    private String cachedVersion = "";
    /**
     * Registered in onCreate and unregistered in onDestroy. Each id has a case in handleMessage,
     * so an id added here needs a case too.
     */
    private int[] messageIds = {40000024, 40080003, 40080001, 40080002, 40080004,};

    @Override
    protected boolean handleMessage(Message msg) {
        // Every case ends by returning false. Both 40080001 and 40080003 show the failure toast,
        // but only 40080001 also refreshes the latest-version text through showLatestState;
        // 40080003 only restores visibility and clickability.
        switch (msg.what) {
            case 40000024:
                updateRedDot();
                break;
            case 40080001:
                showLatestState();
                showToast(R.string.update_fail_check);
                break;
            case 40080002:
                checkForUpdate();
                break;
            case 40080003:
                waitingTips.setVisibility(View.GONE);
                latestVersionText.setVisibility(View.VISIBLE);
                showToast(R.string.update_fail_check);
                updateLayout.setClickable(true);
                break;
            case 40080004:
                showLatestState();
                VersionManager.showNoticeDialog(AboutUI.this, updateInfo);
                break;
        }
        return false;
    }


    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutUI.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_setting_about);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.setting_about);
        redDot = (ImageView) findViewById(R.id.version_red_dot);
        currentVersionText = (TextView) findViewById(R.id.current_version);
        betaText = (TextView) findViewById(R.id.version_beta_text);
        latestVersionText = (TextView) findViewById(R.id.tv_latest_version_name);
        waitingTips = findViewById(R.id.layout_waiting_tips);
        updateLayout = findViewById(R.id.layout_update);
        updateLayout.setOnClickListener(this);
        findViewById(R.id.layout_mark).setOnClickListener(this);
        findViewById(R.id.layout_feedback).setOnClickListener(this);
        findViewById(R.id.layout_home_page).setOnClickListener(this);
        findViewById(R.id.protocol).setOnClickListener(this);

        // Special builds hide the update row, so no update check can be started from this screen.
        if (VersionManager.isSpecialBuild()) {
            updateLayout.setVisibility(View.GONE);
        }

        latestVersionText.setVisibility(View.VISIBLE);
        waitingTips.setVisibility(View.GONE);
        // The beta label is shown only for channel 89002.
        betaText.setVisibility(ChannelInfo.getChannelId() == 89002 ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void onInitData() {
        currentVersionText.setText(VersionManager.formatVersion("v", VersionManager.getCurrentVersion()));
        updateRedDot();
        // Example: current 10 with latest 12 shows the check-update text, and current 12 with
        // latest 12 shows the newest-version text. showLatestState applies the same rule after a
        // check.
        if (VersionManager.getCurrentVersion() >= VersionManager.getLatestVersion()) {
            latestVersionText.setText(R.string.setting_current_newest_version);
        } else {
            latestVersionText.setText(R.string.setting_click_check_update);
        }

        //保存最新版本信息
        AppSettings.setNewVersionCode(VersionManager.getLatestVersion());
        cachedVersion = VersionManager.formatVersion("", VersionManager.getLatestVersion());
        currentVersionText.setText(VersionManager.formatVersion("v", VersionManager.getCurrentVersion()));
        AppLogger.d("AboutUI", "缓存中最新版本::" + VersionManager.getLatestVersion() + "缓存中限制版本：：" + VersionManager.getMinVersion()
                + "当前版本：" + VersionManager.getCurrentVersion());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VersionManager.stopCheck();
        AppSettings.setNewVersionCode(VersionManager.getLatestVersion());
        unregisterMessages(messageIds);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_update:
                // Runs only when the network check reports no problem. The row stays unclickable
                // until showLatestState or message 40080003 makes it clickable again.
                if (!showNetworkUnavailableIfNeed()) {
                    updateLayout.setClickable(false);
                    redDot.setVisibility(View.GONE);
                    // Marks the notice as shown in VersionManager and in settings, and posts
                    // 40080006, before the request starts.
                    VersionManager.setDialogShown(true);
                    AppSettings.setNewVersionDlgState(true);
                    MessageProxy.sendEmptyMessage(40080006);
                    beginUpdateCheck();
                }
                break;
            case R.id.layout_mark:
                StatManager.onEvent(getContext(), "setting_software_sore", "点击设置页软件评分");
                IntentHelper.showMarket(this, getPackageName());
                break;
            case R.id.layout_feedback:
                OfficialChatUI.launch(this, true);
                break;
            case R.id.layout_home_page:
                openUrl((String) getText(R.string.customer_service_url_content));
                break;
            case R.id.protocol:
                BrowserUI.start(this, getString(R.string.customer_service_agreement_url),
                        false, false, VersionManager.getInstalledVersion(),
                        MasterManager.getMasterId(), UserCardLoader.getUserCard(MasterManager.getMasterId()));
                break;

        }
    }

    /**
     * The null check covers a red-dot message arriving before onInitView has bound the view.
     */
    private void updateRedDot() {
        if (redDot != null) {
            redDot.setVisibility(RedDotSettings.isUpdate() ? View.VISIBLE : View.GONE);
        }
    }

    public void openUrl(String url) {
        BrowserUI.start(this, url, true, true, VersionManager.getInstalledVersion(), MasterManager.getMasterId(),
                UserCardLoader.getUserCard(MasterManager.getMasterId()));
    }

    @Override
    public void startActivity(Intent intent) {
        // An intent whose string form contains mailto is launched only if some activity can handle
        // it. Otherwise a toast is shown instead of letting startActivity throw
        // ActivityNotFoundException.
        if (intent.toString().indexOf("mailto") != -1) {
            List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
            if (null == activities || activities.size() == 0) {
                showToast(R.string.customer_service_mail_activity_not_found);
                return;
            }
        }
        super.startActivity(intent);
    }

    /**
     * 开始更新版本检测
     */
    private void beginUpdateCheck() {
        // Swaps the latest-version text for the waiting indicator; showLatestState or message
        // 40080003 swaps them back.
        waitingTips.setVisibility(View.VISIBLE);
        latestVersionText.setVisibility(View.GONE);
        VersionManager.requestVersionInfo();
    }


    /**
     * 最新版本显示
     */
    public void showLatestState() {
        waitingTips.setVisibility(View.GONE);
        latestVersionText.setVisibility(View.VISIBLE);
        if (VersionManager.getCurrentVersion() >= VersionManager.getLatestVersion()) {
            latestVersionText.setText(R.string.setting_current_newest_version);
        } else {
            latestVersionText.setText(R.string.setting_click_check_update);
        }
        updateLayout.setClickable(true);
    }


    /**
     * Runs on message 40080002. A current version at or above the latest shows the up-to-date
     * toast and stops. Otherwise both branches start the same check, and because the early return
     * leaves current below latest, the second branch catches every case the first misses. Example:
     * with minimum 8 and latest 12, current 7 takes the first branch and current 10 takes the
     * second.
     */
    private void checkForUpdate() {
        cachedVersion = VersionManager.formatVersion("", VersionManager.getLatestVersion());
        //判断当前版本是否是最新版本
        if (VersionManager.getCurrentVersion() >= VersionManager.getLatestVersion()) {
            showToast(R.string.update_version_latest_version_toast);
            showLatestState();
            return;
        }

        //最低强制版本数据
        if (VersionManager.getCurrentVersion() < VersionManager.getMinVersion()) {
            VersionManager.startCheck(AboutUI.this, new VersionResultCallback());
        } else if (VersionManager.getCurrentVersion() < VersionManager.getLatestVersion()) {
            AppLogger.d("CheckUpdateUI", "当前版本：:" + VersionManager.getCurrentVersion() + "-----最新版本：：" + VersionManager.getLatestVersion());
            VersionManager.startCheck(AboutUI.this, new VersionResultCallback());
        }
    }


    /**
     * 版本检测结果回调
     */
    class VersionResultCallback implements VersionManager.UpdateCallback {
        @Override
        public void onVersionResult(final VersionInfo info) {
            // The result is applied on the UI thread, since the handling touches views and posts
            // messages that update them.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (info != null) {
                        AppLogger.d("AboutUI", info.toString());
                        // Outside channel 89001, any non-null info leads to the notice dialog. In
                        // that channel it also needs a version code above the current one and a
                        // non-zero file size. Example: current 10, info code 12 and size 0 shows
                        // the up-to-date toast instead.
                        if (ChannelInfo.getChannelId() != 89001) {
                            updateInfo = info;
                            MessageProxy.sendEmptyMessage(40080004);
                        } else {
                            updateInfo = info;
                            if (VersionManager.getCurrentVersion() < info.getVersionCode() &&
                                    info.getFileSize() != 0L) {
                                MessageProxy.sendEmptyMessage(40080004);
                            } else {
                                showToast(R.string.update_version_latest_version_toast);
                                showLatestState();
                            }
                        }

                    } else {
                        // Null info restores the idle display without a toast.
                        showLatestState();
                    }

                }
            });
        }
    }
}
