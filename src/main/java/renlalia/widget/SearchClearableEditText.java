/*
 * EditText with a clear icon in the right compound-drawable slot, shown only while the text is
 * non-empty. A tap on the icon area clears the text and notifies an OnClearClickListener. Its own
 * touch and focus listeners are installed through super, and the public setters are overridden to
 * only store the caller's listeners, which are forwarded to after the internal handling.
 * setSmallIcon swaps between small and normal icon drawables.
 */
package renlalia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.velmeria.lmkit.text.SimpleTextWatcher;

import com.torvedor.music.R;

public class SearchClearableEditText extends EditText {
    private Drawable clearDrawable;
    private Drawable clearPressDrawable;
    private OnFocusChangeListener userFocusListener;
    private OnTouchListener userTouchListener;
    private boolean smallIcon;
    private OnClearClickListener clearClickListener;

    public SearchClearableEditText(Context context) {
        super(context);
        initView();
    }

    public SearchClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Called from every constructor; in a layout preview (edit mode) it returns early, leaving no
     * icon and no listeners installed.
     */
    private void initView() {
        if (isInEditMode()) {
            return;
        }
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.clearable_edittext_clear_btn_normal);
        }

        if (clearPressDrawable == null) {
            clearPressDrawable = getResources().getDrawable(R.drawable.clearable_edittext_clear_btn_press);
        }

        // Keeps the existing left drawable and puts the clear icon on the right;
        // setCompoundDrawables needs bounds already set, hence the setBounds call.
        setCompoundDrawables(getCompoundDrawables()[0], null, clearDrawable, null);
        if (getCompoundDrawables()[2] != null) {
            getCompoundDrawables()[2].setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }

        // 默认设置隐藏图标
        setClearIconVisibility(false);
        // Uses super because the overrides below only store a listener and would not install
        // these.
        super.setOnTouchListener(new ClearTouchListener());
        super.setOnFocusChangeListener(new ClearFocusListener());
        addTextChangedListener(new ClearTextWatcher());
    }

    /**
     * Swaps both drawables for the chosen size, sets bounds for the new icon, and shows it only if
     * there is text.
     */
    public void setSmallIcon(boolean smallIcon) {
        this.smallIcon = smallIcon;

        if (this.smallIcon) {
            clearDrawable = getResources().getDrawable(R.drawable.clearable_edittext_clear_btn_small_normal);
            clearPressDrawable = getResources().getDrawable(R.drawable.clearable_edittext_clear_btn_small_press);

            Drawable leftDrawable = getCompoundDrawables()[0];
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
            setCompoundDrawables(leftDrawable, null, TextUtils.isEmpty(getText()) ? null : clearDrawable, null);
        } else {
            clearDrawable = getResources().getDrawable(R.drawable.clearable_edittext_clear_btn_normal);
            clearPressDrawable = getResources().getDrawable(R.drawable.clearable_edittext_clear_btn_press);

            Drawable leftDrawable = getCompoundDrawables()[0];
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
            setCompoundDrawables(leftDrawable, null, TextUtils.isEmpty(getText()) ? null : clearDrawable, null);
        }
    }

    /**
     * Stores the caller's listener rather than installing it, so the internal ClearFocusListener
     * stays attached and forwards to it.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        userFocusListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        userTouchListener = l;
    }

    public void setOnClearClickListener(OnClearClickListener onClearClickListener) {
        this.clearClickListener = onClearClickListener;
    }

    /**
     * Replaces the right slot with the icon or null, keeps the left drawable, and clears top and
     * bottom.
     */
    public void setClearIconVisibility(boolean visable) {
        Drawable right = visable ? clearDrawable : null;
        Drawable leftDrawable = getCompoundDrawables()[0];
        setCompoundDrawables(leftDrawable, null, right, null);
    }

    private class ClearTextWatcher extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            setClearIconVisibility(!TextUtils.isEmpty(getText()));
        }
    }

    private class ClearFocusListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            setClearIconVisibility(!TextUtils.isEmpty(getText()));
            if (userFocusListener != null) {
                userFocusListener.onFocusChange(v, hasFocus);
            }
        }
    }

    private class ClearTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only acts while the icon is shown. The hit area is x greater than width minus right
            // padding minus icon width, so width 400, padding 20 and icon 40 give x > 340.
            if (getCompoundDrawables()[2] != null) {
                boolean touchable = event.getX() > (getWidth() - getPaddingRight() - clearDrawable
                        .getIntrinsicWidth());

                // Consumes every event in the area, so the caller's listener never sees them; the
                // text is cleared only on ACTION_UP.
                if (touchable) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Drawable left = getCompoundDrawables()[0];
                        setCompoundDrawables(left, null, clearDrawable, null);
                        // Empty text fires ClearTextWatcher, which hides the icon set just above.
                        SearchClearableEditText.this.setText("");

                        if (clearClickListener != null) {
                            clearClickListener.onClear();
                        }
                    }
                    return true;
                }
            }

            // Touches outside the area, or when there is no icon, go to the caller's listener;
            // with none, false is returned.
            if (userTouchListener != null) {
                return userTouchListener.onTouch(v, event);
            }
            return false;
        }
    }

    public interface OnClearClickListener {

        void onClear();
    }
}
