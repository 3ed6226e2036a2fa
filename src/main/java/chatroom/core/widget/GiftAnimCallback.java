/*
 * Contract for views that display a gift and later refresh its count.
 */
package chatroom.core.widget;

import chatroom.core.model.GiftInfo;

/**
 * 礼物动画显示接口
 */

public interface GiftAnimCallback {

    boolean showGift(GiftInfo gift);

    boolean refreshGiftCount(GiftInfo gift);
}
