/*
 * Shows gift bulletins as child views of one container, with at most maxShown visible at once and
 * each hidden displayMillis after its latest hit. Every shown view carries a GiftMessageTag
 * holding the gift, its times and the dismiss task that handler runs later. The finders, the
 * expiry sweep and the refresh logic all read that tag, and a hidden view has it cleared. When a
 * view is dismissed, the next waiting gift is taken from GiftBulletinManager by bulletinType and
 * either refreshes a shown view or is shown after the hide animation. Views are reused from
 * non-visible children first, then from a queue of detached views, and only then newly made.
 */
package chatroom.core.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import chatroom.core.model.GiftInfo;
import chatroom.core.model.GiftMessageTag;
import chatroom.core.widget.GiftAnimCallback;
import chatroom.core.widget.GiftMessageView;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.model.LimitMessageQueue;

import com.torvedor.music.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class GiftBulletinImp<T extends ViewGroup & GiftAnimCallback> implements GiftAnimCallback {

    private T container;
    /**
     * Runs dismiss tasks and the work after each hide animation; GiftBulletinManager passes its
     * main-thread handler.
     */
    private Handler handler;
    /**
     * Holds detached views for reuse; only views with no parent are added, and it is built with a
     * limit of 10.
     */
    private BlockingQueue<T> displayQueue;
    private int maxShown;
    private int displayMillis;
    /**
     * Passed to GiftBulletinManager.pollGift: 1 takes from the master wait queue, and any other
     * value takes from the public one.
     */
    private int bulletinType;

    public GiftBulletinImp(T container, Handler handler, int maxShown, int displayMillis, int bulletinType) {
        this.container = container;
        this.handler = handler;
        this.maxShown = maxShown;
        this.displayMillis = displayMillis;
        this.bulletinType = bulletinType;
        this.displayQueue = new LimitMessageQueue<>(10);
    }

    /**
     * 尝试展示指定礼物信息
     */
    @Override
    public boolean showGift(GiftInfo giftMessageInfoData) {
        AppLogger.d("GiftBulletinImp", "show: giftMessageInfoData  " + giftMessageInfoData);
        // Expired views are cleared first so they do not count toward the limit checked next.
        removeExpired();
        // Returns false without showing when the limit is reached, and the caller then queues the
        // gift.
        if (isFull()) return false;
        T packetView = obtainGroup(container);
        packetView.showGift(giftMessageInfoData);
        // obtainGroup may return a child that is already in the container, which must not be added
        // twice.
        if (packetView.getParent() == null) {
            container.addView(packetView);
        }
        packetView.setVisibility(View.VISIBLE);
        Runnable runnable = createDismissTask(giftMessageInfoData);
        GiftMessageTag data = new GiftMessageTag();
        long showTime = System.currentTimeMillis();
        data.setShowTime(showTime);
        data.setLastHitTime(showTime);
        data.setRefreshTime(showTime);
        data.setDismissTask(runnable);
        data.setGift(giftMessageInfoData);
        // All three times start equal, and a hit during the show animation moves refreshTime
        // forward, which the end listener below detects.
        packetView.setTag(R.id.gift_message_info_data, data);
        handler.postDelayed(runnable, displayMillis);
        ObjectAnimator showAnimator = createShowAnimator(packetView);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Object object = packetView.getTag(R.id.gift_message_info_data);
                if (object instanceof GiftMessageTag) {
                    GiftMessageTag messageTag = (GiftMessageTag) object;
                    // Refreshes the count only if no hit arrived during the 500 ms slide-in, since
                    // a hit would already have called refreshGiftCount on the view.
                    if (messageTag.getRefreshTime() == messageTag.getShowTime()) {
                        packetView.refreshGiftCount(giftMessageInfoData);
                    }
                }
            }
        });
        showAnimator.start();
        return true;
    }

    /**
     * 移除已超时的展示项
     */
    private void removeExpired() {
        // Expired views are collected first and removed afterwards, because removing children
        // while looping by index would skip the next child.
        List<View> expireGroups = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            Object tag = container.getChildAt(i).getTag(R.id.gift_message_info_data);
            if (tag instanceof GiftMessageTag) {
                GiftMessageTag giftMessageInfoData = (GiftMessageTag) tag;
                // Compares against the tag's getShowTime() value. refreshGroup never updates it, so repeated
                // hits do not keep a view past this check.
                if (System.currentTimeMillis() - giftMessageInfoData.getShowTime() > displayMillis) {
                    expireGroups.add(container.getChildAt(i));
                }
            }
        }
        for (View expireGroup : expireGroups) {
            container.removeView(expireGroup);
            if (expireGroup.getParent() == null) {
                displayQueue.add((T) expireGroup);
            }
        }
    }

    /**
     * 隐藏指定礼物信息
     */
    public void dismiss(GiftInfo data) {
        AppLogger.d("GiftBulletinImp", "dismiss: giftMessageInfoData  " + data);
        if (data == null) return;
        // Taken before the hide starts, so hideView can tell whether the view was the last child
        // at that moment.
        int childCount = container.getChildCount();
        T needHideGroup = findGroupByGift(container, data);
        // Nothing happens when no view holds an equal gift any more.
        if (needHideGroup == null) return;
        // The next queued gift decides what happens to this view. If it updates this view, this
        // view stays. If it updates another shown view of the same type, this view is hidden.
        // Otherwise this view is hidden and the queued gift is shown after the hide finishes.
        GiftInfo giftInfo = GiftBulletinManager.getInstance().pollGift(bulletinType);
        if (giftInfo == null) {
            hideView(childCount, needHideGroup,giftInfo);
        } else {
            if (!refreshSameType(giftInfo)) {
                hideView(childCount, needHideGroup,giftInfo);
            } else if (findGroupByType(container, giftInfo) != needHideGroup) {
                hideView(childCount, needHideGroup, null);
            }
        }


    }

    private void hideView(int childCount, T needHideGroup, GiftInfo giftInfo) {
        ObjectAnimator hideAnimator = createHideAnimator(needHideGroup);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With more than one slot and the view still at the captured last index,
                        // it stays attached but INVISIBLE, where obtainGroup finds it first;
                        // otherwise it is removed. With maxShown 2 and two children, hiding index
                        // 1 keeps the view and hiding index 0 removes it.
                        if (maxShown > 1 && container.indexOfChild(needHideGroup) == childCount - 1) {
                            needHideGroup.setVisibility(View.INVISIBLE);
                        } else {
                            container.removeView(needHideGroup);
                        }
                        // Clearing the tag hides the view from the finders and from removeExpired.
                        needHideGroup.setTag(R.id.gift_message_info_data, null);
                        if (needHideGroup.getParent() == null) {
                            displayQueue.add(needHideGroup);
                        }
                        // The waiting gift goes through showGift only after the old view is gone
                        // or invisible, so it gets the slot just freed.
                        if (giftInfo != null) {
                            showGift(giftInfo);
                        }
                    }
                });
            }
        });
        hideAnimator.start();
    }

    /**
     * 刷新指定礼物信息和具体数量展示
     */
    @Override
    public boolean refreshGiftCount(GiftInfo giftMessageInfoData) {
        if (giftMessageInfoData == null) return false;
        AppLogger.d("GiftBulletinImp", "hit: giftMessageInfoData  " + giftMessageInfoData);
        // Matching is by equality with the tag's gift, so a gift is refreshed only in the view
        // that already shows it; false means no view does.
        T target = findGroupByGift(container, giftMessageInfoData);
        return refreshGroup(giftMessageInfoData, target);
    }

    private boolean refreshSameType(GiftInfo giftMessageInfoData) {
        if (giftMessageInfoData == null) return false;
        // Finds the first view from the same sender, but refreshGroup still succeeds only if that
        // view holds an equal gift.
        T target = findGroupByType(container, giftMessageInfoData);
        return refreshGroup(giftMessageInfoData, target);
    }

    private boolean refreshGroup(GiftInfo giftMessageInfoData, T target) {
        if (target != null) {
            Object object = target.getTag(R.id.gift_message_info_data);
            if (object instanceof GiftMessageTag) {
                GiftMessageTag messageTag = (GiftMessageTag) object;
                if (giftMessageInfoData.equals(messageTag.getGift())) {
                    // Visibility and alpha are reset in case the view is fading out or hidden.
                    target.setVisibility(View.VISIBLE);
                    target.setAlpha(1f);
                    target.refreshGiftCount(giftMessageInfoData);
                    long lastHitTime = System.currentTimeMillis();
                    messageTag.setLastHitTime(lastHitTime);
                    messageTag.setRefreshTime(lastHitTime);
                    // Cancels the pending dismiss and posts it again, so a view stays
                    // displayMillis after its latest hit; with 3000 ms, hits at 0 and 2000 ms move
                    // the dismiss to 5000 ms.
                    Runnable dismissTask = messageTag.getDismissTask();
                    if (dismissTask != null) {
                        handler.removeCallbacks(dismissTask);
                    } else {
                        dismissTask = createDismissTask(giftMessageInfoData);
                    }
                    messageTag.setDismissTask(dismissTask);
                    handler.postDelayed(dismissTask, displayMillis);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否已经达到展示上限
     */
    private boolean isFull() {
        // Only VISIBLE children count, so views kept INVISIBLE after a hide leave their slot free.
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) count++;
        }
        return count >= maxShown;
    }

    public T getContainer() {
        return container;
    }

    public T getBulletinGroup() {
        return container;
    }

    /** The gift is already shown: its count is refreshed. */
    public boolean isDuplicate(GiftInfo gift) {
        // Returns false and changes nothing when no shown view holds an equal gift.
        return refreshGiftCount(gift);
    }

    /** The gift could be shown now, so it needs no queueing. */
    public boolean shouldIgnore(GiftInfo gift) {
        // False means the limit was reached and nothing was shown.
        return showGift(gift);
    }

    /**
     * 生成隐藏的延时任务
     */
    private Runnable createDismissTask(GiftInfo giftMessageInfoData) {
        return new Runnable() {
            @Override
            public void run() {
                dismiss(giftMessageInfoData);
            }
        };
    }

    /**
     * 入场动画
     */
    private ObjectAnimator createShowAnimator(View target) {
        int width = -target.getWidth();
        // A view not yet laid out reports width 0, so it slides in from -600 px instead.
        if (width == 0) width = -600;
        PropertyValuesHolder transHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, width, 0f);
        ObjectAnimator showAnimator = ObjectAnimator.ofPropertyValuesHolder(
                target,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f),
                transHolder
        );
        showAnimator.setDuration(500);
        return showAnimator;
    }

    /**
     * 退场动画
     */
    private ObjectAnimator createHideAnimator(View target) {
        // Fades only, and the view stays in place until the work after the hide makes it invisible
        // or removes it.
        ObjectAnimator hideAnimator = ObjectAnimator.ofPropertyValuesHolder(
                target,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)
        );
        hideAnimator.setDuration(200);
        return hideAnimator;
    }

    /**
     * 根据礼物信息查询展示列表中其布局位置
     */
    private T findGroupByGift(T container, GiftInfo giftMessageInfoData) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            Object tag = child.getTag(R.id.gift_message_info_data);
            if (tag instanceof GiftMessageTag) {
                GiftMessageTag messageTag = (GiftMessageTag) tag;
                if (giftMessageInfoData.equals(messageTag.getGift())) {
                    return (T) child;
                }
            }
        }
        return null;
    }

    /**
     * 根据礼物类型查询展示列表中其布局位置
     */
    private T findGroupByType(T container, GiftInfo giftMessageInfoData) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            Object tag = child.getTag(R.id.gift_message_info_data);
            if (tag instanceof GiftMessageTag) {
                GiftMessageTag messageTag = (GiftMessageTag) tag;
                // Compares only sender ids, so the first view from that sender matches whatever
                // gift it shows.
                if (giftMessageInfoData.getSenderId() == messageTag.getGift().getSenderId()) {
                    return (T) child;
                }
            }
        }
        return null;
    }

    /**
     * 获取展示Group实例，优先复用
     */
    private T obtainGroup(T container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Any non-VISIBLE child, whether INVISIBLE or GONE, is reused in place before the
            // reuse queue or a new view.
            if (child.getVisibility() != View.VISIBLE) {
                return (T) child;
            }
        }
        T poll = displayQueue.poll();
        if (poll == null) {
            poll = createGroup(container);
        }
        return poll;
    }

    /**
     * 创建展示Group实例
     */
    private T createGroup(T container) {
        GiftMessageView messageView = new GiftMessageView(container.getContext());
        messageView.setPivotX(0F);
        messageView.setPivotY(0F);
        return (T) messageView;
    }

}
