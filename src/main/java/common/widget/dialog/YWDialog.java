/*
 * Base dialog fragment that gives a frameless, transparent, centred window with half dimming, a
 * content frame and an exit button. Subclasses call super.onCreateView, then addContent to place
 * their layout in the frame and findView to reach views in the shell. The exit button dismisses
 * with state loss allowed unless an exit listener is set. A static showing flag, shared by every
 * instance, is set on show and cleared on dismiss.
 */
package common.widget.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torvedor.music.R;

import java.lang.ref.WeakReference;

public class YWDialog extends DialogFragment {
    private static boolean showing = false;

    private View rootView;
    private FrameLayout contentFrame;
    /**
     * Held weakly and set only in onCreateView, so addContent and findView need onCreateView to
     * have run.
     */
    private WeakReference<LayoutInflater> inflaterRef;
    private View.OnClickListener exitListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogNoBorder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.ui_yw_dialog, container);
        inflaterRef = new WeakReference<>(inflater);
        contentFrame = (FrameLayout) rootView.findViewById(R.id.dialog_content);
        // The exit button goes through onExit, which prefers exitListener over the default
        // dismissal.
        rootView.findViewById(R.id.common_dialog_exit).setOnClickListener(v -> onExit(v));
        return rootView;
    }

    private void onExit(View v) {
        if (exitListener != null) {
            exitListener.onClick(v);
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes the title bar from the dialog window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setExitVisible(boolean visibility) {
        if (rootView != null) {
            if (rootView.findViewById(R.id.common_dialog_exit) != null) {
                rootView.findViewById(R.id.common_dialog_exit).setVisibility(visibility ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dw = getDialog().getWindow();
        if (dw != null) {
            dw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = dw.getAttributes();
            lp.dimAmount = 0.5f;
            lp.gravity = Gravity.CENTER;
            dw.setAttributes(lp);
        }
    }

    public final View addContent(int layoutResId) {
        View v = null;
        // Returns null without adding anything if the inflater has been collected; with a null
        // parent, layout_ attributes on the inflated root are not applied.
        if (inflaterRef.get() != null) {
            v = inflaterRef.get().inflate(layoutResId, null, false);
            contentFrame.addView(v);
        }
        return v;
    }

    public void setExitListener(View.OnClickListener exitListener) {
        this.exitListener = exitListener;
    }

    public View findView(int resId) {
        return rootView.findViewById(resId);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A null manager is ignored and showing is left unchanged.
        if (manager == null) {
            return;
        }
        showing = true;
        super.show(manager, tag);
    }

    private void showWithTransaction(Activity activity, String tag){
        showing = true;
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(this,tag);
        // Commits with state loss allowed, so showing after the activity has saved its state does
        // not throw.
        transaction.commitAllowingStateLoss();
    }

    public void showFromActivity(Activity activity,String tag) {
        if (activity == null) {
            return;
        }
        showWithTransaction(activity,tag);
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cleared after super.onDismiss, on every dismissal of any instance.
        showing = false;
    }

}
