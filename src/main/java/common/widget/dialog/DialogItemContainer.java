/*
 * Keeps a dialog's layout settings and a list of option items, and puts the views of items not yet
 * shown into the content container of a CustomDialog. attachTo must run before the bind methods,
 * because each bind passes the stored dialog to the click handler it sets up. The three text slots
 * are created on first bind and then reused, so their text, enabled flag, visibility, margins and
 * listener carry over from one bind to the next. A bind reports true only when its item is
 * visible.
 */
package common.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: DialogItemContainer
 * @Description: 用于自定义Dialog,管理选项条目;
 */
public class DialogItemContainer {

    private int width;
    private int height;
    private boolean fullWidth;
    private int gravity;
    private int[] margins;
    private int[] paddings;
    private boolean dismissOnTouch;
    private boolean cancelable;
    private boolean showTitle;
    private boolean showDivider;
    /**
     * The order of this list is the order in which attachTo adds the item views to the container.
     */
    private List<DialogItem> items = new ArrayList<DialogItem>();
    private ViewGroup container;
    private Context context;
    private CustomDialog dialog;

    /**
     * Each slot is created by its bind method the first time it is needed and then kept, so every
     * later bind reuses the same item and its settings.
     */
    private TextDialogItem firstItem;
    private TextDialogItem secondItem;
    private TextDialogItem thirdItem;

    public Context getContext() {
        return context;
    }

    public void attachTo(CustomDialog dialog) {
        this.dialog = dialog;
        container = this.dialog.getContentContainer();
        for (DialogItem item : items) {
            // Skipping shown items keeps a view from being added twice, since Android's addView
            // throws if the view already has a parent.
            if (!item.isShown()) {
                container.addView(item.getView());
                item.setParent(this);
                item.show();
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    public int getGravity() {
        return gravity;
    }

    public int[] getMargins() {
        return margins;
    }

    public int[] getPaddings() {
        return paddings;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    /**
     * A newly created item has visibility GONE, so the first bind hides the view and returns false
     * until that item's visibility is made 0.
     */
    protected boolean bindFirstView(TextView textView) {
        if (firstItem == null) {
            firstItem = new TextDialogItem(context);
        }

        return firstItem.bindView(dialog, textView);
    }

    protected boolean bindSecondView(TextView textView) {
        if (secondItem == null) {
            secondItem = new TextDialogItem(context);
        }
        return secondItem.bindView(dialog, textView);
    }

    protected boolean bindThirdView(TextView textView) {
        if (thirdItem == null) {
            thirdItem = new TextDialogItem(context);
        }
        return thirdItem.bindView(dialog, textView);
    }

    public void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    /**
     * @Title: DialogItem
     * @Description: 用于自定义Dialog选项View的接口;
     */
    public interface DialogItem<T extends View> {
        T getView();

        void setParent(DialogItemContainer parent);

        void show();

        boolean isShown();
    }


    /**
     * @Title: TextDialogItem
     * @Description: 用于自定义Dialog显示文本的TextView条目.
     */
    public static class TextDialogItem implements DialogItem {

        /**
         * With these defaults (empty text, enabled, not shown, GONE), an untouched item binds as a
         * hidden view.
         */
        String text = "";
        TextView textView;
        boolean enabled = true;
        boolean shown = false;
        int visibility = View.GONE;
        /**
         * Read as left, top, right, bottom, so it needs at least four entries.
         */
        int[] margins;
        CustomDialog.OnDialogShownListener clickListener;
        DialogItemContainer parent;

        Context context;

        @Override
        public View getView() {
            // Null until bindView has stored a TextView.
            return getTextView();
        }

        @Override
        public void setParent(DialogItemContainer parent) {
            this.parent = parent;
        }

        public TextDialogItem(Context context) {
            this.context = context;
        }

        /**
         * 将条目的文本、状态和点击事件绑定到TextView, 仅在可见时返回true
         */
        private boolean bindView(CustomDialog dialog, TextView textView) {
            boolean bind = true;
            this.textView = textView;
            // With a null view nothing is set, but the result still follows visibility.
            if (this.textView != null) {
                this.textView.setText(text);
                this.textView.setEnabled(enabled);
                this.textView.setVisibility(visibility);
                // The cast needs the view to sit in a LinearLayout; other layout params throw
                // ClassCastException.
                if (margins != null) {
                    ((LinearLayout.LayoutParams) this.textView.getLayoutParams()).setMargins(margins[0], margins[1], margins[2], margins[3]);
                }

                // Without a listener the view keeps whatever click handler it had; with one, a new
                // handler replaces the old one on every bind.
                if (clickListener != null) {
                    this.textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onDialogShown(dialog);
                        }
                    });
                }
            }
            // 0 is View.VISIBLE, so INVISIBLE and GONE both give false.
            if (visibility != 0) {
                bind = false;
            }
            return bind;
        }

        public TextView getTextView() {
            return textView;
        }

        @Override
        public void show() {
            shown = true;
        }

        @Override
        public boolean isShown() {
            return shown;
        }
    }
}
