/*
 * Startup screen. It requests storage and phone-state permissions on creation and again on
 * restart, and the first grant starts app init. If the booter is already ready it moves on at
 * once. Otherwise it registers for app messages, schedules a 3000 ms timeout and registers the
 * telephony listener. Once the timeout or the close button sets delayFinished, proceedWhenReady
 * checks every 2000 ms until tools mode is on. enterNextScreen then opens FrameworkUI, passing on
 * the ad URL and the routed intent, or logs out and shows login.
 */
package booter;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import api.cpp.request2.AccountRequest;

import call.core.TelephonyStateManager;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;

import com.torvedor.music.R;

import common.permission.PermissionCallback;
import common.permission.PermissionDialog;
import common.permission.PermissionHelper;
import common.ui.BaseActivity;

import home.FrameworkUI;

import login.LoginUI;

public class SplashUI extends BaseActivity {
    private ImageView splashImage;
    private View closeButton;
    private AppCompatTextView initTextView;

    /**
     * Registered with the base activity in startAppInit; handleMessage acts on 40000002 and
     * 40000023 and ignores the other two.
     */
    private int[] appMessageIds = {
            40000002,
            40000023,
            40000035,
            40000043,
    };

    private PermissionDialog permissionDialog;
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Gate for proceedWhenReady: until the timeout or the close button sets it, app messages
     * arriving early do nothing.
     */
    private boolean delayFinished;

    /**
     * onGranted may fire once per permission and again after a restart; this flag makes
     * startAppInit run at most once per instance.
     */
    private boolean appInitStarted;

    // ================= 广告页完善使用的成员变量
    private String adUrl = "";

    private long startTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_splash);
    }

    @Override
    protected void onInitView() {
        splashImage = findViewById(R.id.splash_root);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this::onCloseClicked);
        initTextView = findViewById(R.id.tv_app_init);
    }

    private void onCloseClicked(View view) {
        delayFinished = true;
        // Clearing the URL makes FrameworkUI receive an empty ad URL.
        adUrl = "";
        proceedWhenReady();
    }

    @Override
    protected void onInitData() {
        requestPermission();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Permissions are asked again on restart, such as after returning from a denial; the flag
        // keeps init from starting twice.
        requestPermission();
    }

    @Override
    public void requestPermission() {
        PermissionHelper.getInstance().requestEachPermissions(this, permissions, new PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                if (appInitStarted) return;
                appInitStarted = true;
                startAppInit();
            }

            @Override
            public void onDenied(String permission) {
                if(permissionDialog==null) permissionDialog = new PermissionDialog(SplashUI.this);
                // Dismissing the denied dialog closes the splash screen.
                permissionDialog.showDeniedDialog(R.string.permission_denied_dialog_content, (dialog, which) -> {
                    finish();
                });
            }

            @Override
            public void onShowRationale(String permission) {
                if(permissionDialog==null) permissionDialog = new PermissionDialog(SplashUI.this);
                // The first handler asks again; the second closes the splash screen.
                permissionDialog.showRationaleDialog((dialog, which) -> {
                    requestPermission();
                }, (dialog, which) -> {
                    finish();
                });
            }
        });
    }

    private void startAppInit() {
        if (WorkerBooter.isToolsMode() && WorkerBooter.isNativeInitialized()) {
            enterNextScreen();
        } else {
            registerMessages(appMessageIds);

            // 初始化等待超时
            getHandler().sendEmptyMessageDelayed(32766, 3000);

            // 来电监听
            try {
                TelephonyStateManager.register();
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 32766: // 等待超时
                delayFinished = true;
                proceedWhenReady();
                break;
            case 40000002:
            case 40000023:
                AppLogger.d("recv msg, app has been started, jump to login.");
                proceedWhenReady();
                break;
        }
        return false;
    }

    /**
     * Returns until delayFinished is set, then reposts itself every 2000 ms until tools mode is
     * on. Example: the timeout fires at 3 s and tools mode turns on at 6 s; the checks run at 3 s,
     * 5 s and 7 s, and the next screen opens at 7 s.
     */
    private synchronized void proceedWhenReady() {
        if (!delayFinished) return;

        if (!WorkerBooter.isToolsMode()) {
            getHandler().postDelayed( ()->{
                        proceedWhenReady();
                    }, 2000
            );
            return;
        }

        enterNextScreen();
    }

    private void enterNextScreen() {
        // When the master is not in a normal state, the logout request goes out for the current
        // master id and the login screen opens.
        if (MasterManager.isNormal()) {
            Intent intent = new Intent(this, FrameworkUI.class);
            intent.putExtra("extra_ad_url", adUrl);
            // Passes on the intent that Router wrapped, which may be null.
            intent.putExtra(Router.EXTRA_INTENT,
                    (Parcelable) getIntent().getParcelableExtra(Router.EXTRA_INTENT));
            startActivity(intent);
        } else {
            AccountRequest.logout(MasterManager.getMasterId());
            LoginUI.start(this, false);
        }
        // No transition animation plays; finish removes the splash screen from the back stack.
        overridePendingTransition(0, 0);
        finish();
    }
}
