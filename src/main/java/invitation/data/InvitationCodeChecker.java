/*
 * Submits invitation codes to the server and reports the outcome through CodeCheckListener.
 * bindByClipboard reads the clipboard on a common thread and replaces text that fails isValidCode
 * with an empty string. When the server accepts the code, it records a flag in shared preferences.
 * checkCodeWithOptions guards each submission with a "checkInvitation" transaction, which reports
 * timeouts and is ended when the server replies.
 */
package invitation.data;

import android.content.Context;
import android.content.SharedPreferences;

import api.net.ApiResult;
import api.net.CompletionListener;
import api.net.InviteApi;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import common.cache.ClipboardHelper;

import com.torvedor.music.R;

public class InvitationCodeChecker {

    public static void bindByClipboard() {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                String clipboardContent = ClipboardHelper.getText();
                AppLogger.e("bindByClipboard Clipboard content length: "
                        + (clipboardContent == null ? 0 : clipboardContent.length()));
                // Invalid clipboard text is still submitted, as an empty code, because checkCode
                // passes checkEmpty false and so skips the empty-code shortcut.
                if (!isValidCode(clipboardContent)) {
                    clipboardContent = "";
                }
                checkCode(clipboardContent, new CodeCheckListener() {
                    @Override
                    public void onEmptyCode() {

                    }

                    @Override
                    public void onCodeValid() {
                        Context context = AppUtils.getContext();
                        SharedPreferences sharedPreferences = context.getSharedPreferences("invitationSp", Context.MODE_PRIVATE);
                        // This flag is the only effect of a clipboard check; the empty, error and
                        // timeout outcomes do nothing.
                        sharedPreferences.edit().putBoolean("showInvitationDialog", true).apply();
                    }

                    @Override
                    public void onCheckError(int status, int errorNo) {

                    }

                    @Override
                    public void onCheckTimeout() {

                    }
                });
            }
        });
    }

    public static void checkCode(String code, CodeCheckListener listener) {
        checkCodeWithOptions(code, listener, false, false);
    }

    public static void checkCodeWithOptions(final String code, final CodeCheckListener listener, final boolean hasCheckException, boolean checkEmpty) {
        // With checkEmpty false, an empty code goes on to the server like any other; null never
        // matches here.
        if ("".equals(code) && checkEmpty) {
            listener.onEmptyCode();
            return;
        }
        // If newTransaction reports the key as repeated, the method returns without submitting and
        // without calling this listener.
        if (TransactionManager.newTransaction("checkInvitation", null, 5000, new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object cookie, boolean newTransaction) {
            }

            @Override
            public void onTransactionCompleted(Object cookie, Object arg) {
            }

            @Override
            public void onTransactionTimeout(Object cookie) {
                listener.onCheckTimeout();
            }
        }).isRepeated()) {
            return;
        }
        InviteApi.submitInviteCode(code, new CompletionListener<Integer>() {
            @Override
            public void onCompleted(ApiResult<Integer> result) {
                AppLogger.e("checkInvitation", "checkInvitation:  " + code + "  " + String.valueOf(result.getData()));
                TransactionManager.endTransaction("checkInvitation", null);
                if (result.isSuccess()) {
                    listener.onCodeValid();
                } else {
                    // This is the default message. Result data -8, -5, -4 and -3 each select their
                    // own string, while null or any other value keeps this one; status is always
                    // passed as 0.
                    int errorNo = R.string.invitation_code_error_b;
                    if (result.getData() != null) {
                        switch (result.getData()) {
                            case -8:
                                errorNo = R.string.invitation_code_limited_to_invite;
                                break;
                            case -5:
                                errorNo = R.string.invitation_code_time_out;
                                break;
                            case -4:
                                errorNo = R.string.invitation_code_error_d;
                                break;
                            case -3:
                                errorNo = R.string.invitation_code_error_c;
                                break;
                        }
                    }
                    listener.onCheckError(0, errorNo);

                }
            }
        }, hasCheckException);
    }


    public interface CodeCheckListener {
        void onEmptyCode();

        void onCodeValid();

        void onCheckError(int status, int errorNo);

        void onCheckTimeout();
    }

    /**
     * Accepts 6 to 10 characters whose first letter is Y and last letter is W, in either case;
     * e.g. "y12345W" passes, while "Y1234" (5 characters) and null fail.
     */
    public static boolean isValidCode(String code) {
        return code != null
                && code.length() >= 6
                && code.length() <= 10
                && code.substring(0, 1).equalsIgnoreCase("Y")
                && code.substring(code.length() - 1, code.length()).equalsIgnoreCase("W");
    }
}
