/*
 * Image button with a circular background whose color follows the button's state, built as a
 * StateListDrawable from three colors, plus an icon resource. Colors and icon come from XML
 * attributes, from setOptions, or from one setter each, and every change rebuilds the whole
 * background. The one-argument constructor reads nothing and sets no background or icon.
 */
package common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cn.velmeria.pengpeng.R;

public class RoundImageButton extends AppCompatImageView {

    private int pressedColor;
    private int normalColor;
    private int disabledColor;

    private int iconRes;

    public RoundImageButton(Context context) {
        super(context);
    }

    public RoundImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
        applyBackground();
        applyIcon();
    }

    public RoundImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs);
        applyBackground();
        applyIcon();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageButton);
        // A pressed or disabled color left at its white default gets no state of its own; choosing
        // real white for either has the same effect.
        normalColor = typedArray.getColor(2, Color.TRANSPARENT);
        pressedColor = typedArray.getColor(3, Color.WHITE);
        disabledColor = typedArray.getColor(0, Color.WHITE);

        iconRes = typedArray.getResourceId(1, 0);

        typedArray.recycle();
    }

    /**
     * Copies all four values, so fields left unset in the options replace the earlier ones.
     */
    public void setOptions(ButtonOptions options) {
        normalColor = options.normalColor;
        pressedColor = options.pressedColor;
        disabledColor = options.disabledColor;

        iconRes = options.iconRes;

        applyIcon();
        applyBackground();
    }

    public void setNormalBackgroundColor(int color) {
        normalColor = color;
        applyBackground();
    }

    public void setPressedBackgroundColor(int color) {
        pressedColor = color;
        applyBackground();
    }

    public void setDisabledBackgroundColor(int color) {
        disabledColor = color;
        applyBackground();
    }

    public void setIcon(int resId) {
        this.iconRes = resId;
        applyIcon();
    }

    /**
     * Order matters because StateListDrawable uses the first matching entry: disabled, then
     * pressed, then enabled. A pressed disabled button therefore shows the disabled color, and
     * without a disabled color a disabled button that is not pressed matches no entry and shows no
     * circle.
     */
    private void applyBackground() {
        ShapeDrawable newNormalDrawable = new ShapeDrawable(new OvalShape());
        newNormalDrawable.getPaint().setColor(normalColor);

        // Color.WHITE (-1) marks a state without its own color
        ShapeDrawable newPressedDrawable = null;
        if(pressedColor != Color.WHITE){
            newPressedDrawable = new ShapeDrawable(new OvalShape());
            newPressedDrawable.getPaint().setColor(pressedColor);
        }

        ShapeDrawable newDisabledDrawable = null;
        if(disabledColor != Color.WHITE){
            newDisabledDrawable = new ShapeDrawable(new OvalShape());
            newDisabledDrawable.getPaint().setColor(disabledColor);
        }

        StateListDrawable background = new StateListDrawable();
        if(newDisabledDrawable != null){
            background.addState(new int[]{-android.R.attr.state_enabled}, newDisabledDrawable);
        }
        if(newPressedDrawable != null){
            background.addState(new int[]{android.R.attr.state_pressed}, newPressedDrawable);
        }
        background.addState(new int[]{android.R.attr.state_enabled}, newNormalDrawable);

        setBackgroundDrawable(background);
    }

    private void applyIcon() {
        try {
            // A resource id of 0 clears the image; an OutOfMemoryError while decoding is logged
            // and swallowed.
            setImageResource(iconRes);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain holder for setOptions. Unset fields stay 0, which gives a transparent normal circle,
     * adds transparent pressed and disabled states, and clears the icon.
     */
    public static class ButtonOptions {

        public int normalColor;
        public int pressedColor;
        public int disabledColor;

        public int iconRes;

    }

}
