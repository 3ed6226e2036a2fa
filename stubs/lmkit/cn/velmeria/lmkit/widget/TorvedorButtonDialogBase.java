// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a dialog with a title, a message area and a row of
// buttons, laid out in code. A subclass fills it in initViewElements, which runs when the dialog is constructed.
package cn.velmeria.lmkit.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.utils.MessageProxy;

public abstract class TorvedorButtonDialogBase extends TorvedorDialogBase {
    private LinearLayout rootLayout;
    private TextView titleView;
    private LinearLayout messageLayout;
    private LinearLayout buttonLayout;
    private int[] registeredMessages;
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            TorvedorButtonDialogBase.this.handleMessage(msg);
        }
    };

    public TorvedorButtonDialogBase(Context context, int themeResId) {
        super(context, themeResId);
        initPreView();
        initViewElements();
        setContentView(rootLayout);
    }

    /** Builds the frame: title, message area and button row. A subclass that overrides this calls super first. */
    protected void initPreView() {
        int pad = dp(16);
        rootLayout = new LinearLayout(mContext);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(pad, pad, pad, pad);
        rootLayout.setBackgroundColor(0xFFFFFFFF);

        titleView = new TextView(mContext);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(0xFF222222);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        rootLayout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageLayout = new LinearLayout(mContext);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setPadding(0, pad, 0, pad);
        rootLayout.addView(messageLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonLayout = new LinearLayout(mContext);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(buttonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected abstract void initViewElements();

    protected void setDialogTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    /** Adds an edit field of the given input type to the message area, with margins in dp. */
    protected EditText addMessgeEditText(int inputType, int left, int top, int right, int bottom) {
        EditText edit = new EditText(mContext);
        edit.setInputType(inputType);
        edit.setSingleLine(true);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        messageLayout.addView(edit, lp);
        return edit;
    }

    /** Adds the positive button at the right end of the button row. */
    protected TextView setPositionButton(String text, View.OnClickListener listener) {
        TextView button = button(text, listener);
        buttonLayout.addView(button);
        return button;
    }

    /** Adds the negative button at the left end of the button row. */
    protected TextView setNegativeButton(String text, View.OnClickListener listener) {
        TextView button = button(text, listener);
        buttonLayout.addView(button, 0);
        return button;
    }

    /** Lets the dialog hear these app messages (see handleMessage) until it is dismissed. */
    protected void registerMessages(int[] messageIds) {
        if (messageIds == null) {
            return;
        }
        registeredMessages = messageIds;
        MessageProxy.register(messageIds, messageHandler);
    }

    protected void handleMessage(Message msg) {
    }

    @Override
    public void dismiss() {
        if (registeredMessages != null) {
            MessageProxy.unregister(registeredMessages, messageHandler);
            registeredMessages = null;
        }
        super.dismiss();
    }

    private TextView button(String text, View.OnClickListener listener) {
        TextView button = new TextView(mContext);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(0xFF1E88E5);
        button.setPadding(0, dp(10), 0, dp(10));
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }
}
