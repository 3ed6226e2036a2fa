/*
 * Dialog base that receives MessageProxy messages while attached to a window. Subclasses build
 * views in setupViews, optionally adjust them in onPrepare, and call registerMessages for the
 * types they want. Each message arrives through a weakly held handler at onMessageReceived, and
 * every registered type is unregistered when the dialog leaves its window.
 */
package common.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import common.widget.BaseDialog;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseMessageDialog extends BaseDialog {
    private Handler handler = new DialogHandler(this);
    private Set<Integer> messageTypes = new HashSet<>();

    public BaseMessageDialog(Context context) {
        super(context, R.style.DimDialogStyle);
    }

    public BaseMessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        // Runs on every show(), so views are rebuilt before onPrepare and before the dialog
        // becomes visible.
        setupViews();
        onPrepare();
        super.show();
    }

    protected abstract void setupViews();

    protected void onPrepare() {

    }

    protected final void registerMessages(int... types) {
        if (types != null) {
            for (int type : types) {
                // The set keeps each type registered with MessageProxy at most once; a null array
                // is ignored.
                if (!messageTypes.contains(type)) {
                    messageTypes.add(type);
                    MessageProxy.register(type, handler);
                }
            }
        }
    }

    private void unregisterMessages(Set<Integer> types) {
        if (types != null && types.size() > 0) {
            // Iterates a copy because the set passed in is messageTypes itself, and removing from
            // it inside a for-each would throw ConcurrentModificationException.
            Integer[] array = types.toArray(new Integer[types.size()]);
            for (Integer item : array) {
                messageTypes.remove(item);
                MessageProxy.unregister(item, handler);
            }
        }
    }

    protected void onMessageReceived(Message msg) {

    }

    public final <T extends View> T findView(int id) throws ClassCastException {
        return findViewById(id);
    }

    protected String getStringRes(int id) {
        return getContext().getString(id);
    }

    protected String getFormattedString(int id, Object... args) {
        return getContext().getString(id, args);
    }

    @Override
    public void onDetachedFromWindow() {
        unregisterMessages(messageTypes);
        super.onDetachedFromWindow();
    }

    private static class DialogHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a dismissed dialog alive; once the dialog is
         * collected, its messages are dropped.
         */
        WeakReference<BaseMessageDialog> host;

        DialogHandler(BaseMessageDialog host) {
            this.host = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseMessageDialog host = this.host.get();
            if (host != null) {
                host.onMessageReceived(msg);
            }
        }
    }
}
