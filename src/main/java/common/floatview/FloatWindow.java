/*
 * Holds one invite view and its window-manager state in static fields, so every caller shares a
 * single floating window. setFloatView registers the view, and addToWindow adds it as a
 * non-focusable overlay placed near the bottom-right of the screen. removeFromWindow and
 * removeImmediately detach it. windowManager and attached are set only in addToWindow, so both
 * removal paths call the window manager only after an add has run. addToWindow returns early until
 * setFloatView has supplied a view.
 */
package common.floatview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import cn.velmeria.lmkit.ui.ViewHelper;

import common.floatview.invite.InviteFloatView;

/**
 * 全局信息悬浮窗
 */
public class FloatWindow {
    /**
     * Filled on first use by getWindowManager and reused after that.
     */
    private static WindowManager windowManager;
    private static LayoutParams layoutParams;
    /**
     * Set to true only after addView succeeds; only removeImmediately sets it back to false.
     */
    private static boolean attached = false;
    private static InviteFloatView floatView;


    public static void setFloatView(InviteFloatView view) {
        floatView = view;
    }
    /**
     * Any exception is printed and swallowed, so a failure simply leaves the overlay unshown.
     */
    public static void addToWindow(Context context) {
        try {
            if (floatView == null) return;
            removeFromWindow();
            layoutParams = new LayoutParams();
            windowManager = getWindowManager(context);
            // From API 24 the type is always TYPE_PHONE. Below that, SYSTEM_ALERT_WINDOW decides
            // between TYPE_PHONE and TYPE_TOAST.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //   Android 7.0 及以上
                layoutParams.type = LayoutParams.TYPE_PHONE;
            } else {
                String packageName = context.getPackageName();
                boolean hasPermission = PackageManager.PERMISSION_GRANTED == (context.getPackageManager().checkPermission(
                        "android.permission.SYSTEM_ALERT_WINDOW", packageName));
                if (hasPermission) {
                    layoutParams.type = LayoutParams.TYPE_PHONE;
                } else { //如果没有设置权限
                    layoutParams.type = LayoutParams.TYPE_TOAST;
                }
            }
            layoutParams.format = PixelFormat.RGBA_8888;

            // Without focus, key input and focus stay with the app underneath while the card
            // floats over it.
            layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
            // With START|TOP gravity, x and y are offsets from the top-left corner, which the drag
            // code in InviteFloatView relies on.
            layoutParams.gravity = Gravity.START | Gravity.TOP;

            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            // For example, on a 1080x1920 screen where dp2px gives 240 for 80 and 450 for 150, the
            // view starts at x=840, y=1470.
            layoutParams.x = screenWidth-ViewHelper.dp2px(context, 80);
            layoutParams.y = screenHeight - ViewHelper.dp2px(context, 150);
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;

            // The view keeps this same params object so its drag handler can change x and y and
            // call updateViewLayout.
            floatView.setParams(layoutParams);

            windowManager.addView(floatView, layoutParams);
            attached = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void removeFromWindow() {
        if (floatView != null) {
            // Before KitKat the attachment can't be queried, so it is assumed true and the
            // attached flag decides.
            boolean isAttachedToWindow=true;

            // 4.4以上的版本，使用isAttachedToWindow方法判断
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                isAttachedToWindow=floatView.isAttachedToWindow();
            }
            if (attached && isAttachedToWindow && null!=windowManager) {
                windowManager.removeView(floatView);
                floatView = null;
            }
        }
    }

    /**
     * 如果 WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     *
     * @return WindowManager
     */
    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * 立即删除注册的全局信息悬浮窗
     */
    public static void removeImmediately() {
        // removeViewImmediate detaches synchronously. attached is cleared even when there was no
        // view to remove.
        if (attached){
            if (floatView!=null){
                windowManager.removeViewImmediate(floatView);
                floatView=null;
            }
        }
        attached = false;
    }
}
