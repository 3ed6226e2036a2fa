/*
 * Requests the microphone permission before placing an outgoing call to one user, from either an
 * activity or a fragment. Both overloads hand the same permission array to the shared permission
 * helper. A grant leads to enterCallMode, which starts the call through the call manager and then
 * reports the call type. A denial only shows a dialog.
 */
package call.core;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import api.cpp.request.VoiceCallApi;
import common.permission.PermissionCallback;
import common.permission.PermissionDialog;
import common.permission.PermissionHelper;

import com.torvedor.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请录音权限辅助类
 */
public class CallPermissionHelper {

    /**
     * This is the only permission requested, and it is shared by both overloads.
     */
    private static String[] permissions = {Manifest.permission.RECORD_AUDIO};

    public static void requestRecordPermission(FragmentActivity activity, int toUserId, int callType) {
        PermissionHelper.getInstance().requestEachPermissions(activity, permissions, new PermissionCallback() {
            @Override
            public void onShowRationale(String permission) {
            }

            @Override
            public void onGranted(String permission) {
                // The call starts from inside the grant callback, so nothing happens until the
                // helper reports a result.
                enterCallMode(toUserId, callType);
            }

            @Override
            public void onDenied(String permission) {
                // The click handler is empty. The dialog only informs the user, and no call is
                // placed after a denial.
                new PermissionDialog(activity).show(R.string.permission_denied_dialog_record, (dialog, which) -> {
                });
            }
        });
    }

    public static void requestRecordPermission(Fragment fragment, int toUserId, int callType) {
        PermissionHelper.getInstance().requestEachPermissions(fragment, permissions, new PermissionCallback() {
            @Override
            public void onShowRationale(String permission) {
            }

            @Override
            public void onGranted(String permission) {
                enterCallMode(toUserId, callType);
            }

            @Override
            public void onDenied(String permission) {
                // The activity is looked up when the denial arrives, not when the request is made.
                // It is null if the fragment has been detached by then.
                new PermissionDialog(fragment.getActivity()).show(R.string.permission_denied_dialog_record, (dialog, which) -> {
                });
            }
        });
    }

    /**
     * Wraps the single target in a list for callOut. callType is logged and passed to setCallInfo
     * only after the call-out has been issued.
     */
    public static void enterCallMode(int toUserId, int callType) {
        // callOut takes a member list, so a single call still goes through a one-element list.
        List<Integer> memberList = new ArrayList<>();
        memberList.add(toUserId);
        CallManager.getInstance().callOut(memberList);
        CallManager.log("call module:" + callType);
        VoiceCallApi.setCallInfo(callType);
    }

}
