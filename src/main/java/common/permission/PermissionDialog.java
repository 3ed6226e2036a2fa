package common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.torvedor.music.R;

/**
 * The dialogs about a permission the user has not given: why it is needed (ask again or cancel),
 * and, once it was denied, the way to the app's settings page (the other button closes).
 */
public class PermissionDialog {
    private final Activity activity;
    private AlertDialog dialog;

    public PermissionDialog(Activity activity) {
        this.activity = activity;
    }

    /** The permission was denied: "go to settings" opens the app's settings page. */
    public void show(int messageRes, DialogInterface.OnClickListener cancelListener) {
        showDeniedDialog(messageRes, cancelListener);
    }

    public void showDeniedDialog(int messageRes, DialogInterface.OnClickListener cancelListener) {
        show(new AlertDialog.Builder(activity)
                .setTitle(R.string.common_prompt)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(R.string.common_go_setting, (d, which) -> openSettings())
                .setNegativeButton(R.string.common_cancel, cancelListener));
    }

    /** Why the permission is needed: OK asks again, cancel gives up. */
    public void showRationaleDialog(DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        show(new AlertDialog.Builder(activity)
                .setTitle(R.string.common_prompt)
                .setMessage(R.string.permission_denied_dialog_content)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok, okListener)
                .setNegativeButton(R.string.common_cancel, cancelListener));
    }

    private void show(AlertDialog.Builder builder) {
        if (activity.isFinishing())
            return;
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = builder.create();
        dialog.show();
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
