package android.support.a;

import android.view.View;

/**
 * Stand-in for the support library's animatable view property, under the short name the code
 * uses (support-dynamic-animation is not served here). a is the view's horizontal translation.
 */
public abstract class b_2 {
    public static final b_2 a = new b_2() {
        @Override
        public float getValue(View view) {
            return view.getTranslationX();
        }

        @Override
        public void setValue(View view, float value) {
            view.setTranslationX(value);
        }
    };

    public abstract float getValue(View view);

    public abstract void setValue(View view, float value);
}
