// Stand-in for the maker's utility kit (cn.velmeria.lmkit): an Animation listener with empty defaults.
package cn.velmeria.lmkit.ui;

import android.view.animation.Animation;

public class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
