/*
 * Callback with one method, called when a gift animation ends.
 */
package gift.widget;

/**
 * 礼物动画监听
 */
public interface GiftAnimationListener {

    void onGiftAnimationEnd();
}
