/*
 * Routes permission requests through RxPermissions and turns each emitted Permission result into
 * one call on a PermissionCallback. A single eagerly built instance serves every caller. Each
 * request wraps the given activity or fragment in a new RxPermissions and subscribes with an item
 * consumer only. Every notify method then applies the same three-way test: b true leads to
 * onGranted, else c_4 true leads to onShowRationale, else onDenied.
 */
package common.permission;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 申请权限工具类
 */

public class PermissionHelper {
    private static PermissionHelper instance;

    static {
        // Created in the static initializer, so the instance exists once the class loads and
        // getInstance never returns null.
        instance = new PermissionHelper();
    }

    public static PermissionHelper getInstance() {
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the helper.
     */
    private PermissionHelper() {
    }

    /**
     * The callback fires once for each Permission the stream emits, and field a is passed as its
     * permission argument.
     */
    public void requestPermissions(FragmentActivity activity, String[] permissions, PermissionCallback callback) {
        new RxPermissions(activity)
                .c(permissions)
                .subscribe((Consumer<Permission>) result -> notifyResult(callback, result));
    }

    private static void notifyResult(PermissionCallback callback, Permission permission) throws Exception {
        // Order matters: b is tested before c_4, so a result with both set only reaches onGranted.
        if (permission.b) {
            callback.onGranted(permission.a);
        } else if (permission.c_4) {
            callback.onShowRationale(permission.a);
        } else {
            callback.onDenied(permission.a);
        }
    }

    /**
     * Same flow as requestPermissions, but the stream comes from d instead of c.
     */
    public void requestEachPermissions(FragmentActivity activity, String[] permissions, PermissionCallback callback) {
        new RxPermissions(activity)
                .d(permissions)
                .subscribe((Consumer<Permission>) result -> notifyEachResult(callback, result));
    }

    private static void notifyEachResult(PermissionCallback callback, Permission permission) throws Exception {
        // Same branch order as notifyResult, so both request paths report identical outcomes for
        // identical results.
        if (permission.b) {
            callback.onGranted(permission.a);
        } else if (permission.c_4) {
            callback.onShowRationale(permission.a);
        } else {
            callback.onDenied(permission.a);
        }
    }

    /**
     * 使用 fragment 请求
     */
    public void requestEachPermissions(Fragment fragment, String[] permissions, PermissionCallback callback) {
        // Fragment variant: RxPermissions is built from the fragment instead of an activity, and
        // results go through notifyEachFragmentResult.
        new RxPermissions(fragment)
                .d(permissions)
                .subscribe((Consumer<Permission>) result -> notifyEachFragmentResult(callback, result));
    }

    private static void notifyEachFragmentResult(PermissionCallback callback, Permission permission) throws Exception {
        if (permission.b) {
            callback.onGranted(permission.a);
        } else if (permission.c_4) {
            callback.onShowRationale(permission.a);
        } else {
            callback.onDenied(permission.a);
        }
    }
}
