/*
 * Activity that plays the animation for one received gift and shows a line naming the sender and
 * the gift, then closes when the animation ends. launch puts the GiftRecord in the intent,
 * onPreInitView reads it back, onInitView makes this activity the listener of the three animation
 * views, and onInitData starts playback. The sender's name arrives asynchronously, from the pet
 * cache or from a user card lookup, and both routes end in showGiftInfo. Opening and closing run
 * with no transition animation.
 */
package chatroom.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import chatroom.core.manager.RoomHelper;
import chatroom.core.model.GiftRecord;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;

import com.torvedor.music.R;

import common.ui.BaseActivity;

import gift.model.GiftInfo;
import gift.manager.GiftCache;
import gift.widget.ScaleAnimView;
import gift.widget.ShakeAnimView;
import gift.widget.StarAnimView;
import gift.widget.GiftAnimationListener;

import pet.model.PetInfo;
import pet.util.PetInfoCache;

public class MemberGiftAnimationUI extends BaseActivity implements View.OnClickListener, RoomHelper.UserCardListener, GiftAnimationListener {

    private TextView infoText;

    private StarAnimView      starAnimView;
    private ShakeAnimView     shakeAnimView;
    private ScaleAnimView     scaleAnimView;

    private GiftRecord        memberGift;                  //接收到的礼物数据

    /**
     * A null record returns before anything starts, so the activity never opens without data. The
     * record travels as a Serializable extra.
     */
    public static void launch(Activity context, GiftRecord memberGift) {
        if (memberGift == null) return;
        Intent intent = new Intent(context, MemberGiftAnimationUI.class);
        intent.putExtra("extra_member_gift", memberGift);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gift_room_click_animation);
    }

    @Override
    protected void onPreInitView() {
        // Read before the views are set up; playAnimation and showGiftInfo use memberGift without
        // checking it for null.
        memberGift = (GiftRecord) getIntent().getSerializableExtra("extra_member_gift");
    }

    @Override
    protected void onInitView() {
        infoText = (TextView) findViewById(R.id.gift_anim_info);
        starAnimView = (StarAnimView) findViewById(R.id.gift_anim_star_view);
        shakeAnimView = (ShakeAnimView) findViewById(R.id.gift_anim_shake_view);
        scaleAnimView = (ScaleAnimView) findViewById(R.id.gift_anim_scale_view);

        starAnimView.setOnGiftAnimationListener(this);
        shakeAnimView.setOnGiftAnimationListener(this);
        scaleAnimView.setOnGiftAnimationListener(this);
    }

    @Override
    protected void onInitData() {
        playAnimation();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the transition after finish makes the close instant, which matches the zero
        // transition used in launch.
        overridePendingTransition(0, 0);
    }

    private void playAnimation() {
        //播放动画
        starAnimView.stop();
        // All three views are stopped first, so only the view chosen below runs.
        shakeAnimView.stop();
        scaleAnimView.stop();

        // The sender lookup starts before playback, so the text can appear while the animation is
        // running.
        fetchSenderInfo();
        GiftInfo giftInfo = GiftCache.getGift(memberGift.getGiftId());
        if (giftInfo != null) {
            // The animation type picks the view. Type 2 uses the shake view, type 3 the star view
            // with false, and type 4 the star view with true. Any other type, or a gift missing
            // from GiftCache, falls back to the scale view.
            switch (giftInfo.getMeAnimType()) {
                case 2:
                    shakeAnimView.play(memberGift.getGiftId());
                    break;
                case 3:
                    starAnimView.play(memberGift.getGiftId(), false);
                    break;
                case 4:
                    starAnimView.play(memberGift.getGiftId(), true);
                    break;
                default:
                    scaleAnimView.play(memberGift.getGiftId());
            }
        } else {
            scaleAnimView.play(memberGift.getGiftId());
        }
    }

    private void fetchSenderInfo() {
        // Pet ids are resolved through PetInfoCache with a method reference as the callback; all
        // other ids go through RoomHelper, which answers in onUserCardLoaded.
        if (PetInfoCache.isPetId(memberGift.getUserId())) {
            PetInfoCache.getPetInfo(memberGift.getUserId(), this::onPetInfoLoaded);
        } else {
            RoomHelper.fetchUserCard(memberGift.getUserId(), this);
        }
    }

    private void onPetInfoLoaded(PetInfo info) {
        // A null pet info leaves the text empty while the animation still plays.
        if (info != null) {
            showGiftInfo(info.getPetName());
        }
    }

    @Override
    public void onGiftAnimationEnd() {
        finish();
    }



    /**
     * Wraps the whole text in one foreground color span. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
     * concatenated next to it uncolored.
     */
    private CharSequence colorize(String text) {
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FFB8CA"));
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        spannable.setSpan(colorSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void onUserCardLoaded(UserCard userCard) {
        if (userCard == null) return;
        showGiftInfo(userCard.getUserName());
    }

    private void showGiftInfo(String master) {
        GiftInfo gift = GiftCache.getGift(memberGift.getGiftId());
        String name;
        if (gift != null) {
            name = gift.getName();
        } else {
            name = getString(R.string.gift_default_gift_name);
        }
        // Picks the middle text by whether the sender is the current user. The line is built as
        // colored name, fixed middle text, colored gift name; for example, name Ann and gift Rose
        // give Ann, the template text, then Rose.
        if (memberGift.getSenderId() == MasterManager.getMasterId()) {
            CharSequence info = TextUtils.concat(colorize(master), getText(R.string.gift_anim_info_give), colorize(name));
            infoText.setText(info);
        } else {
            CharSequence info = TextUtils.concat(colorize(master), getText(R.string.gift_anim_info_give_other), colorize(name));
            infoText.setText(info);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
