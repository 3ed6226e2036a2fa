/*
 * Settings screen. onInitView routes the rows to one click handler and sets up a hidden gesture.
 * onInitData loads the avatar, header, red dot and version label, then subscribes to broadcast
 * messages, which handleMessage turns into audio-mode and red-dot refreshes. Most rows open
 * another screen, while sign-out and cache clearing first ask for confirmation in a dialog. The
 * two boolean click fields are shared by the header and content listeners, and together they
 * decide when the debug version label appears.
 */
package setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnQuickClickListener;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import api.cpp.request.ChatRoomApi;
import api.cpp.request2.AccountRequest;

import common.audio.mode.AudioModeManager;
import common.avatar.OrnamentAvatarLoader;
import common.cache.CacheCleaner;
import common.debug.DebugUI;
import common.settings.RedDotSettings;
import common.settings.SystemSettings;
import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.BlackListUI;

import login.SwitchAccountUI;
import login.account.LoginManager;

public class SettingUI extends BaseActivity implements View.OnClickListener {
    private final String appListKey = "applist";

    private RecyclingImageView avatarView;
    private ImageOptions avatarOptions;
    private View contentLayout;
    private TextView debugInfoView;
    private ImageView aboutRedDot;
    /**
     * Passed to both OnQuickClickListener instances: a 500 ms interval and a count of 10 define
     * the burst of taps that counts as one quick click.
     */
    private final int quickClickCount = 10, quickClickIntervalMs = 500;
    /**
     * Registered in onInitData, so these ids reach handleMessage; only 40000015 and 40000024 are
     * acted on there.
     */
    private int[] messageIds = new int[]{40000024, 40000015, 40030004};
    /**
     * Set by a quick-click burst on the header and never reset, so the state lasts for the life of
     * this activity.
     */
    private boolean headerClicked = false;
    private boolean contentClicked = false;

    @Override
    protected boolean handleMessage(Message msg) {
        // Message 40000015 rewrites the audio mode tips from the stored mode, and 40000024
        // re-evaluates the About red dot. The method returns false for every id, including the
        // handled ones.
        switch (msg.what) {
            case 40000015:
                TextView tipsView = (TextView) findViewById(R.id.audio_mode_tips);
                // The null check lets this run even if the current layout has no tips view.
                if (tipsView != null) {
                    tipsView.setText(AudioModeManager.getInstance().getCaseName(this, SystemSettings.getLocalAudioMode()));
                }
                break;
            case 40000024:
                updateRedDot();
                break;
        }
        return false;
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SettingUI.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_setting);
    }

    @Override
    protected void onInitView() {
        findViewById(R.id.layout_remind).setOnClickListener(this);
        findViewById(R.id.layout_privacy).setOnClickListener(this);
        findViewById(R.id.layout_account_manager).setOnClickListener(this);
        findViewById(R.id.layout_account_safety).setOnClickListener(this);
        findViewById(R.id.layout_blacklist).setOnClickListener(this);
        findViewById(R.id.layout_functions).setOnClickListener(this);
        findViewById(R.id.layout_about).setOnClickListener(this);
        findViewById(R.id.sign_out).setOnClickListener(this);
        findViewById(R.id.layout_clear_cache).setOnClickListener(this);

        avatarView = (RecyclingImageView) findViewById(R.id.setting_avatar);
        contentLayout = findViewById(R.id.layout_content);
        debugInfoView = (TextView) findViewById(R.id.basic_debug_info);
        aboutRedDot = (ImageView) findViewById(R.id.about_red_dot);

        debugInfoView.setOnClickListener(this);

        // Each burst first marks its own area, and once both are marked, a burst on either area
        // shows the debug label. For example, a header burst sets headerClicked, then a content
        // burst sets contentClicked, and a third burst on either one reveals the label.
        contentLayout.setOnClickListener(new OnQuickClickListener(quickClickIntervalMs, quickClickCount) {
            @Override
            public void onQuickClick(View v) {
                if (contentClicked && headerClicked) {
                    debugInfoView.setVisibility(View.VISIBLE);
                } else {
                    contentClicked = true;
                }
            }
        });

        findViewById(R.id.v5_common_header).setOnClickListener(new OnQuickClickListener(quickClickIntervalMs, quickClickCount) {
            @Override
            public void onQuickClick(View v) {
                if (contentClicked && headerClicked) {
                    debugInfoView.setVisibility(View.VISIBLE);
                } else {
                    headerClicked = true;
                }
            }
        });
    }

    @Override
    protected void onInitData() {
        // The failure drawable is used for both the loading state and the failed state, so a
        // missing avatar looks the same as one still loading.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
        OrnamentAvatarLoader.loadAvatarWithOptions(MasterManager.getMasterId(), avatarView, avatarOptions);
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.setting);
        updateRedDot();
        // The label starts visible only when debug mode is enabled, and otherwise only the hidden
        // gesture can show it.
        debugInfoView.setVisibility(DebugConfig.isEnabled() ? View.VISIBLE : View.GONE);
        int versionCode = PackageHelper.getVersionCode(this);
        String versionName = PackageHelper.getVersionName(this);
        // Produces text like "2.1-Build.45" from the version name and version code.
        debugInfoView.setText(String.format("%s-Build.%d", versionName, Integer.valueOf(versionCode)));
        // Registering after the views are filled means later broadcasts only refresh views that
        // already hold their first values.
        registerMessages(messageIds);

        checkAudioState();
    }

    private void checkAudioState() {
        // -1 means the password state has not been fetched yet
        if (UserSettings.getHasPassword() == -1) {
            AccountRequest.hasPasswd();
        }
    }

    private void updateRedDot() {
        aboutRedDot.setVisibility(RedDotSettings.isAbout() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Cases are matched by view id, so a view must both be registered in onInitView and have a
        // case here to do anything.
        switch (v.getId()) {
            case R.id.basic_debug_info:
                // Only reachable once the debug label is visible, either through DebugConfig or
                // through the hidden gesture.
                startActivity(new Intent(SettingUI.this, DebugUI.class));
                break;
            case R.id.layout_remind:
                RemindSettingUI.start(SettingUI.this);
                break;
            case R.id.layout_privacy:
                startActivity(new Intent(getContext(), PrivacySettingUI.class));
                break;
            case R.id.layout_account_manager:
                SwitchAccountUI.start(SettingUI.this);
                break;
            case R.id.layout_account_safety:
                startActivity(new Intent(getContext(), AccountSafetyUI.class));
                break;
            case R.id.layout_blacklist:
                BlackListUI.start(SettingUI.this);
                break;
            case R.id.layout_about:
                AboutUI.start(SettingUI.this);
                break;
            case R.id.sign_out:
                showSignOutDialog();
                break;
            case R.id.layout_clear_cache:
                showClearCacheDialog();
                break;
            case R.id.layout_functions:
                startActivity(new Intent(getContext(), PluginListUI.class));
                break;
            default:
                break;
        }
    }

    private void showSignOutDialog() {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.setting_exit_message);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Confirming leaves the chat room first, then sends the login type for the current
                // master id.
                ChatRoomApi.exitChatRoom();
                LoginManager.sendLoginType(MasterManager.getMasterId());
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.create().show();
    }

    private void showClearCacheDialog() {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.setting_or_clear_cachee);
        builder.setPositiveButton(R.string.common_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clearing runs on the common worker thread so the dialog's click handler does not
                // block on file work, and the toast reports whether clearAllCache returned true or
                // false.
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean flag = CacheCleaner.clearAllCache();
                        showToast(flag ? R.string.common_clear_cachee : R.string.common_clear_cachee_exit);
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.create().show();
    }
}
