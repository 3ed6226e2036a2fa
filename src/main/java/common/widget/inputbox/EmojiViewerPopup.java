/*
 * Shows a large emoji in a full-width popup laid over the top of a window. show() hides the GIF,
 * replaces any earlier popup, then runs two animations together: a spotlight slides down and a
 * shadow fades in. Only when the fade ends does the GIF become visible. dismiss() detaches that
 * fade listener before clearing the animations, so a cancelled preview never reveals the GIF. One
 * inflated root view is reused by every popup this object creates.
 */
package common.widget.inputbox;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.torvedor.music.R;

import common.widget.emoji.type.EmojiItem;

import common.widget.emoji.loader.EmojiImageLoader;

import pl.droidsonroids.gif.GifImageView;

/**
 * EmojiViewerPopup 中间发大表情的popup
 */
public class EmojiViewerPopup {
    /**
     * Shared by both animations, so the slide and the fade finish together after 500 ms.
     */
    private static long animationDuration = 500L;
    private PopupWindow popup;
    private ImageView spotlightView;
    private ImageView shadowView;
    private GifImageView gifImage;
    private View rootView;

    public EmojiViewerPopup(Context context) {
        // Inflated once without a parent, then wrapped by a new PopupWindow on each show().
        rootView = LayoutInflater.from(context).inflate(R.layout.view_emoji_display, null);
        initViews();
    }

    private void initViews() {
        spotlightView = (ImageView) rootView.findViewById(R.id.emoji_viewer_spotlight);
        spotlightView.setBackgroundResource(R.drawable.emoji_viewer_spotlight);
        shadowView = (ImageView) rootView.findViewById(R.id.emoji_viewer_shadow);
        shadowView.setBackgroundResource(R.drawable.emoji_viewer_shadow);
        gifImage = (GifImageView) rootView.findViewById(R.id.emoji_viewer_image);
    }

    public void show(EmojiItem item, int height, View view) {
        // Hidden until the fade-in ends, so the emoji appears only after the spotlight and shadow
        // have settled.
        gifImage.setVisibility(View.GONE);
        // The reused root view can sit in only one popup, so any earlier popup is dismissed before
        // a new one wraps it.
        dismiss();
        popup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        popup.setOutsideTouchable(false);
        // The y offset from getTopOffset places the popup just below the system area at the top of
        // the window.
        popup.showAtLocation(view, Gravity.TOP, 0, getTopOffset(view));
        popup.update();
        spotlightView.startAnimation(createSlideInAnimation());
        shadowView.startAnimation(createFadeInAnimation());

        // Loading runs while the GIF view is still hidden; the fade listener reveals it later.
        EmojiImageLoader.displayEmoji(item, gifImage);
    }

    public void dismiss() {
        // The listener is removed first so that clearing a running fade cannot fire the end
        // callback, which would show the GIF.
        Animation fadeIn = shadowView.getAnimation();
        if (fadeIn != null) {
            fadeIn.setAnimationListener(null);
        }
        spotlightView.clearAnimation();
        shadowView.clearAnimation();
        if (popup != null) {
            popup.dismiss();
        }
    }

    private Animation createSlideInAnimation() {
        // Starts 400 px above its resting place and decelerates down to it.
        Animation animation = new TranslateAnimation(0, 0, -400, 0);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(animationDuration);
        animation.setFillAfter(true);
        return animation;
    }

    private Animation createFadeInAnimation() {
        // Fades to 0.8 alpha rather than full opacity, and fill-after keeps that level once it
        // ends.
        Animation animation = new AlphaAnimation(0, 0.8f);
        animation.setDuration(animationDuration);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gifImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    /**
     * Returns the top edge of the window's visible display frame, which both popups in this
     * package also use as their y offset.
     */
    public int getTopOffset(View view) {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

}
