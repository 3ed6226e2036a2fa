/*
 * Shows a dialog whose window fills the screen, with a vertical menu of text rows pinned to the
 * bottom and built in code. setItems rebuilds the rows and always appends a cancel row. Every row
 * and the padded root share the single onClick handler. The menu starts hidden and slides up on
 * the first global layout. dismiss plays a slide-down animation and closes the window through
 * dismissWindow only once that animation ends.
 */
package common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

public class BottomMenuDialog extends BaseDialog implements View.OnClickListener{
    private RelativeLayout rootLayout;
    private LinearLayout menuLayout;
    private OnMenuItemClickListener menuListener;

    public BottomMenuDialog(Context context) {
        super(context, R.style.DimDialogStyle);
        // initLayout must run first, because rootLayout is still null until it has built the
        // views.
        initLayout();
        setContentView(rootLayout);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // MATCH_PARENT in both directions lets the transparent root cover the whole window, so a
        // tap anywhere outside the menu lands on rootLayout's click listener.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    private void initLayout() {
        rootLayout = new RelativeLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = ViewHelper.dp2px(getContext(), 12.0f);
        rootLayout.setPadding(padding, padding, padding, padding);
        // A tap on the root reaches onClick with a RelativeLayout rather than a TextView, so it
        // skips the listener and only dismisses.
        rootLayout.setOnClickListener(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        menuLayout = new LinearLayout(getContext());
        menuLayout.setLayoutParams(params);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        // The menu stays GONE until the global layout listener makes it visible and starts the
        // slide-up.
        menuLayout.setVisibility(View.GONE);

        rootLayout.addView(menuLayout);

        // The animation is loaded once here and reused each time the layout listener fires.
        final Animation slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.daodao_time_limit_slide_up_in);
        // The listener is never removed; it only starts the slide-up animation while the menu is
        // not yet visible, so later global layouts of the root leave the menu alone.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                menuLayout.setVisibility(View.VISIBLE);
                menuLayout.startAnimation(slideUpAnimation);
            }
        });
    }

    /**
     * Maps each position to a row style: a lone item gets flag 0, the first of several gets 1,
     * middle items get 2 and the last gets 3. For {"A","B","C"} the flags are 1, 2 and 3, and then
     * the cancel row is added with flag 0. An empty array leaves only the cancel row, and a null
     * array fails at items.length.
     */
    public void setItems(String[] items) {
        // Clearing the rows first makes repeated calls replace the rows instead of adding to them.
        menuLayout.removeAllViews();
        for (int i = 0; i < items.length; i++) {
            if (i == 0 && i == items.length - 1) {
                addMenuItem(items[i], 0);
            } else if (i == 0) {
                addMenuItem(items[i], 1);
            } else if (i == items.length - 1) {
                addMenuItem(items[i], 3);
            } else {
                addMenuItem(items[i], 2);
            }
        }

        addMenuItem(getContext().getResources().getString(R.string.common_cancel), 0);
    }

    /**
     * flag picks the background and spacing. 0 and 1 add a top margin so the row starts a new
     * group, 1 and 2 add a divider below the row, and 3 closes a group without a divider. Any
     * other flag leaves the row with no background and no divider.
     */
    private void addMenuItem(String item, int flag) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(), 57.3f));
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getContext().getResources().getColor(R.color.pop_up_menu_text_color));
        textView.setTextSize(17.0f);
        textView.setText(item);
        // Every row reports to this dialog's onClick, which tells cancel apart from other rows
        // only by its text.
        textView.setOnClickListener(this);
        boolean needDivider = true;
        switch (flag) {
            case 0:
                textView.setBackgroundResource(R.drawable.common_shape_single_item_seletor);
                params.setMargins(0, ViewHelper.dp2px(getContext(), 10.0f), 0, 0);
                needDivider = false;
                break;
            case 1:
                textView.setBackgroundResource(R.drawable.common_shape_top_item_seletor);
                params.setMargins(0, ViewHelper.dp2px(getContext(), 10.0f), 0, 0);
                break;
            case 2:
                textView.setBackgroundResource(R.drawable.common_single_item_seletor);
                break;
            case 3:
                needDivider = false;
                textView.setBackgroundResource(R.drawable.common_shape_bottom_item_seletor);
                break;
            default:
                needDivider = false;
                break;
        }

        menuLayout.addView(textView);

        // The divider is added as a separate child after the row, so it sits between this row and
        // the next one.
        if (needDivider) {
            View divider = new View(getContext());
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(), 0.5f)));
            divider.setBackgroundColor(getContext().getResources().getColor(R.color.pop_up_menu_divider_color));
            menuLayout.addView(divider);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
        menuListener = l;
    }

    /**
     * Any row whose text equals the cancel string counts as cancel and is never passed to the
     * listener, even if it came from setItems. Every other row reports its text and not its
     * position.
     */
    @Override
    public void onClick(View v) {
		if (v instanceof TextView) {
            TextView textView = (TextView) v;
            if (textView.getText().toString().equals(getContext().getResources().getString(R.string.common_cancel))) {
                dismiss();
            } else if(menuListener != null) {
                menuListener.onItemClick(textView.getText().toString());
            }
        }
        // This runs for every click, so the listener has already returned before the slide-down
        // starts.
        dismiss();
    }

    @Override
    public void dismiss() {
        final Animation animationOut = AnimationUtils.loadAnimation(getContext(), R.anim.daodao_time_limit_slide_down_out);
        // The 200 ms set here replaces whatever duration the animation resource declares.
        animationOut.setDuration(200L);
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting moves the hide and the window close to a later message on the view's
                // queue, outside the animation callback.
                menuLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // INVISIBLE is not VISIBLE, so if this dialog is shown again, the global
                        // layout listener slides the menu in again.
                        menuLayout.setVisibility(View.INVISIBLE);
                        dismissWindow();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        menuLayout.startAnimation(animationOut);
    }

    private void dismissWindow() {
        // Calls BaseDialog's dismiss directly and skips the animated override in this class.
        super.dismiss();
    }

    public interface OnMenuItemClickListener {
        void onItemClick(String text);
    }
}
