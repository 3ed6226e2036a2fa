/*
 * Dialog base whose show and dismiss do nothing when the context it was built on is an Activity
 * that is finishing or destroyed. Any exception raised on the way is logged instead of thrown.
 * Subclasses that go through super get the same guard.
 */
package common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import cn.velmeria.lmkit.debug.AppLogger;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        try {
            // getContext() is unwrapped one level to reach the context given to the constructor.
            // If it is not a ContextWrapper, the cast throws, the catch below logs it, and the
            // dialog is not shown.
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                    return;
                } else {
                    super.show();
                }
            } else {
                super.show();
            }
        } catch (Exception e) {
            AppLogger.e(getClass().getSimpleName() + ".show() throw Exception: " + e.getMessage());
        }
    }

    @Override
    public void dismiss() {
        // With no window there is nothing to dismiss, so this returns before the context is
        // touched.
        if(getWindow() == null){
            return;
        }
        try {
            Context context = ((ContextWrapper)getContext()).getBaseContext();
            if(context != null && context instanceof Activity){
                if(((Activity)context).isFinishing() || ((Activity)context).isDestroyed()){
                    return;
                }else{
                    super.dismiss();
                }
            }else{
                super.dismiss();
            }
        } catch (Exception e) {
            AppLogger.e(getClass().getSimpleName() + ".dismiss() throw Exception: " + e.getMessage());
        }
    }
}
