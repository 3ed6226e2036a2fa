/*
 * Callback that receives one of three outcomes, each with a permission name.
 */
package common.permission;

/**
 * 申请权限异步接口
 */

public interface PermissionCallback {
    void onGranted(String permission);

    void onDenied(String permission);

    void onShowRationale(String permission);
}
