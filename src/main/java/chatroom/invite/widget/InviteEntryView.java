/*
 * Builds one row of the invite page in code: a square icon, a name that takes the spare width, and
 * an arrow hidden until a caller shows it through getArrow. setModel fills the row from a
 * ShareItem. setClickInvite makes a tap pass the row's current item to the listener.
 */
package chatroom.invite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewHelper;
import share.model.ShareItem;

/**
 * A row of the invite page: a share channel's icon and name, and an arrow. A tap hands the
 * channel to the listener set.
 */
public class InviteEntryView extends LinearLayout {

    public interface InviteClickListener {
        void onInviteClick(ShareItem item);
    }

    public interface ShareItemClickListener {
        void onShareItemClick(ShareItem item);
    }

    private final ImageView iconView;
    private final TextView nameView;
    private final TextView arrowView;
    private ShareItem model;

    public InviteEntryView(Context context) {
        this(context, null);
    }

    public InviteEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp serves both as the row padding on every side and as the gap between icon and name;
        // the icon is 36dp square.
        int padding = ViewHelper.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(ViewHelper.dp2px(context, 36), ViewHelper.dp2px(context, 36)));
        nameView = new TextView(context);
        // Zero width with weight 1 lets the name fill the space left between icon and arrow, which
        // keeps the arrow at the right edge.
        LayoutParams nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        nameParams.leftMargin = padding;
        addView(nameView, nameParams);
        arrowView = new TextView(context);
        arrowView.setText(">");
        arrowView.setVisibility(GONE);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The item must not be null. Calling this again changes what a later tap delivers, since the
     * listener reads model at tap time.
     */
    public void setModel(ShareItem item) {
        this.model = item;
        nameView.setText(item.getName());
        iconView.setImageDrawable(ViewHelper.getDrawable(item.getIcon()));
    }

    public ShareItem getModel() {
        return model;
    }

    public TextView getArrow() {
        return arrowView;
    }

    public InviteEntryView setClickInvite(final InviteClickListener listener) {
        // A null listener or an unset model makes the tap do nothing. The method returns this so
        // calls can be chained.
        setOnClickListener(v -> {
            if (listener != null && model != null) listener.onInviteClick(model);
        });
        return this;
    }
}
