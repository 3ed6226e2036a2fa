/*
 * Plays a queue of received gift notifications one after another. Items are taken from the head of
 * the list held by home.misc.GiftCache, and each gift's details are looked up in
 * gift.manager.GiftCache. On data init, every stored notification row is marked played on a
 * background thread, and then the head item is shown. For that item, its animation type picks one
 * of three animation views, a pet icon slides in for pet-sourced gifts, and a colored "sender
 * gives gift" line is set. The head is removed and the next item shown when an animation view
 * reports its end or the user taps next; skip clears everything and closes the page. The ready
 * flag in home.misc.GiftCache is set true in onPreInitView and false in onStop.
 */
package gift;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import api.net.PetApi;

import app.database.FunctionDatabase;
import app.db.tables.GiftNotifyTable;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.stat.StatManager;
import common.ui.BaseActivity;
import common.ui.ProfileUiHelper;

import gift.manager.GiftCache;
import gift.model.GiftInfo;
import gift.model.GiftNotify;
import gift.model.GiftSource;
import gift.widget.GiftAnimationListener;
import gift.widget.ScaleAnimView;
import gift.widget.ShakeAnimView;
import gift.widget.StarAnimView;


import java.util.ArrayList;

import pet.model.PetInfo;
import pet.util.PetInfoCache;
import pet.util.PetResManager;

/**
 * 礼物动画播放Activity
 */
public class GiftAnimationUI extends BaseActivity implements View.OnClickListener, GiftAnimationListener {

    /**
     * Displays the colored line built by showGiftInfo: sender name, the give text and the gift
     * name.
     */
    private TextView infoText;
    private TextView flowerLanguageText;
    /**
     * Visible only for gifts sent from a pet; showPetIcon slides it in, and playPetAnimation hides
     * it for any other gift.
     */
    private RecyclingImageView petIcon;
    /**
     * The star view serves both animation types 3 and 4; all three animation views call
     * onGiftAnimationEnd when done, which advances the queue.
     */
    private StarAnimView starView;
    private ShakeAnimView shakeView;
    private ScaleAnimView scaleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gift_animation);
    }

    @Override
    protected void onPreInitView() {
        // Paired with onStop, which resets the same flag to false.
        home.misc.GiftCache.setReady(true);
    }

    @Override
    protected void onInitView() {
        infoText = (TextView) findViewById(R.id.gift_anim_info);
        flowerLanguageText = (TextView) findViewById(R.id.gift_anim_flower_language);
        starView = (StarAnimView) findViewById(R.id.gift_anim_star_view);
        shakeView = (ShakeAnimView) findViewById(R.id.gift_anim_shake_view);
        scaleView = (ScaleAnimView) findViewById(R.id.gift_anim_scale_view);
        petIcon = (RecyclingImageView) findViewById(R.id.gift_anim_pet_icon);

        // Registering this activity as the listener on each animation view lets a finished
        // animation move to the next gift; without it, the queue would only move on taps.
        starView.setOnGiftAnimationListener(this);
        shakeView.setOnGiftAnimationListener(this);
        scaleView.setOnGiftAnimationListener(this);

        findViewById(R.id.gift_anim_skip).setOnClickListener(this);
        findViewById(R.id.gift_anim_next).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        // The database update runs on another thread and is not awaited, so playback is driven by
        // the in-memory queue read in showNextGift, not by the table.
        clearCachedGifts();
        showNextGift();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift_anim_skip:
                StatManager.onEvent(getContext(),
                        "event_flower_animation_skip", "鲜花动画点击跳过");
                // Skip stops the star and shake views, marks stored notifications played, empties
                // the in-memory queue and closes the page.
                starView.stop();
                shakeView.stop();
                clearCachedGifts();
                home.misc.GiftCache.clearGifts();
                finish();
                break;
            case R.id.gift_anim_next:
                StatManager.onEvent(getContext(),
                        "event_flower_animation_next", "鲜花动画点击下一个");
                // Drops the current head (index 0) before showing the next item; the size check
                // keeps an empty queue from being indexed.
                if (home.misc.GiftCache.getGifts().size() > 0) {
                    home.misc.GiftCache.removeGiftAt(0);
                }
                showNextGift();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the window transition on close, matching the
        // open in start.
        overridePendingTransition(0, 0);
    }

    /**
     * 显示下一条礼物记录，没有则关闭页面
     */
    private void showNextGift() {
        // The views are reused for every gift, so all of them are stopped first and the previous
        // gift's animation does not keep running under the next one.
        starView.stop();
        shakeView.stop();
        scaleView.stop();

        // The item at index 0 is always the gift on screen; an empty queue closes the page.
        if (home.misc.GiftCache.getGifts().size() > 0) {
            showGift(home.misc.GiftCache.getGifts().get(0));
        } else {
            finish();
        }
    }

    /**
     * 根据礼物的动画类型播放不同的动画（1:缩放 2:摇晃 3:星光 4:全屏星光）
     *
     * @param giftItem giftItem
     */
    private void showGift(GiftNotify giftItem) {
        // An item with no details, or with an animation type outside 1 to 4, is removed and the
        // next one is shown. A run of such items is therefore skipped recursively, adding one call
        // level per item.
        GiftInfo giftInfo = GiftCache.getGift(giftItem.getProductId());
        if (giftInfo != null) {
            switch (giftInfo.getMeAnimType()) {
                case 1:
                    scaleView.play(giftItem.getProductId());
                    playPetAnimation(giftItem);
                    showGiftInfo(giftItem);
                    break;
                case 2:
                    shakeView.play(giftItem.getProductId());
                    playPetAnimation(giftItem);
                    showGiftInfo(giftItem);
                    break;
                case 3:
                    // The boolean passed to the star view is the only difference between type 3
                    // (false) and type 4 (true).
                    starView.play(giftItem.getProductId(), false);
                    playPetAnimation(giftItem);
                    showGiftInfo(giftItem);
                    break;
                case 4:
                    starView.play(giftItem.getProductId(), true);
                    playPetAnimation(giftItem);
                    showGiftInfo(giftItem);
                    break;
                default:
                    home.misc.GiftCache.removeGift(giftItem);
                    showNextGift();
                    break;
            }
        } else {
            home.misc.GiftCache.removeGift(giftItem);
            showNextGift();
        }
    }

    private void playPetAnimation(GiftNotify giftItem) {
        // 根据type. 判断是否是宠物礼物
        if (giftItem.getGiveModule() == GiftSource.FROM_PET.getValue()
                && PetInfoCache.isPetId(giftItem.getSourceId())) {
            // 如果是宠物礼物需要显示宠物icon
            PetInfoCache.getPetInfo(giftItem.getSourceId(), this::showPetIcon);
        } else {
            // Removes any slide kept from a previous pet gift, then hides the icon.
            petIcon.clearAnimation();
            petIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void showPetIcon(PetInfo petInfo) {
        // A null result leaves the icon in whatever state the previous gift left it.
        if (petInfo != null) {
            PetResManager.loadDefaultUrlImage(petIcon
                    , PetApi.buildPetUrlType5(petInfo.getPetId()
                            , petInfo.getPetType()));
            // The start x is -1 times the parent's width and the end x is 0. The icon thus slides
            // from fully off the left edge to its laid-out position, while y stays unchanged.
            TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                    -1,
                    TranslateAnimation.RELATIVE_TO_PARENT,
                    0,
                    TranslateAnimation.RELATIVE_TO_PARENT,
                    0,
                    TranslateAnimation.RELATIVE_TO_PARENT,
                    0);
            translateAnimation.setInterpolator(new LinearInterpolator());
            // Fill-after holds the icon at its end position once the 500 ms linear slide finishes,
            // instead of snapping back.
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(500);
            petIcon.setVisibility(View.VISIBLE);
            petIcon.startAnimation(translateAnimation);
        }
    }

    /**
     * 显示赠送者及礼物名称
     *
     * @param giftItem giftItem
     */
    private void showGiftInfo(GiftNotify giftItem) {
        GiftInfo giftInfo = GiftCache.getGift(giftItem.getProductId());
        int senderId = giftItem.getUserId();
        // Joins three parts. The first is the sender's display name, resolved from the sender id,
        // the cached user card and the notification's user name. Then comes the fixed give text,
        // then the gift name, or a default name when the gift has no details. Only the two names
        // are colored.
        CharSequence giftInfoText = TextUtils.concat(buildColoredText(ProfileUiHelper.resolveDisplayName(senderId, UserCardLoader.getUserCard(senderId, null), giftItem.getUserName())),
                getText(R.string.gift_anim_info_give),
                buildColoredText(giftInfo != null ? giftInfo.getName() : getString(R.string.gift_default_gift_name))
        );
        infoText.setText(giftInfoText);

    }

    private void clearCachedGifts() {
        // Runs the table update on the common worker thread so the UI thread does not wait on the
        // database.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDatabase.class, GiftNotifyTable.class).markAllPlayed();
            }
        });
    }

    @Override
    public void onGiftAnimationEnd() {
        // Uses the same head removal as the next button, so a finished animation and a tap advance
        // the queue in the same way.
        if (home.misc.GiftCache.getGifts().size() > 0) {
            home.misc.GiftCache.removeGiftAt(0);
        }
        showNextGift();
    }

    private CharSequence buildColoredText(String text) {
        // Colors the whole text with one fixed color. With SPAN_EXCLUSIVE_EXCLUSIVE, characters
        // inserted later at either end would not take the color.
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFB8CA"));
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(span, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 启动礼物动画页
     *
     * @param activity activity
     * @param giftList gift list
     */
    public static void start(Activity activity, ArrayList<GiftNotify> giftList) {
        // A null activity makes the call do nothing.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, GiftAnimationUI.class);
        intent.putExtra("extra_gift_list", giftList);
        activity.startActivity(intent);
        // Zero transitions make the page appear without an opening animation.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the ready flag that onPreInitView set.
        home.misc.GiftCache.setReady(false);
    }
}
