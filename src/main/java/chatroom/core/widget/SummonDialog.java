/*
 * Shows a full-screen summon panel for a room and lets the user send a summon, either with a free
 * count or paid in gold. Construction starts a spinning animation and asks the server for counts
 * with ChatRoomApi.queryBeckonCnt. The reply arrives as message 40120291 carrying a BeckonInfo,
 * which fills the counts and styles the button. Message 40120292 shows a success toast and closes
 * the dialog. Messages reach the dialog through a static handler with a weak reference. They are
 * registered in onCreate and unregistered only after the exit animation ends. showIfNotRecent
 * throttles how often any instance can open.
 */
package chatroom.core.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.ChatRoomApi;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.BeckonInfo;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.VersionHelper;

import com.transitionseverywhere.a.a_2;
import com.torvedor.music.R;

import common.widget.BaseDialog;

import shop.manager.GiftCheckHelper;

import java.lang.ref.WeakReference;

public class SummonDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Minimum gap in milliseconds between two openings through showIfNotRecent.
     */
    private final static long SHOW_DIALOG_INTERVAL = 1200L;

    /**
     * Static, so all instances share it; it starts at 0, so the first call always shows. For
     * example, calls at t and t+800 show once, and a later call at t+1300 shows again.
     */
    private static long lastShowTime;

    private View rootLayout;
    private int roomId;
    private ObjectAnimator rotateAnimator;
    private ImageView animView;
    private BeckonInfo summonInfo;
    private TextView goldText, peopleText, surplusText, backOnText;
    private ImageView speedCoinIcon;
    private LinearLayout backOnLayout;

    private int[] messageIds = {
            40120291,
            40120292
    };
    /**
     * Created at field initialisation, before the constructor body runs, and passed to
     * MessageProxy as the receiver for both message ids.
     */
    private Handler handler = new SummonHandler(this);
    private boolean summonStarted;

    public SummonDialog(Context context, int roomId) {
        super(context, R.style.RecommendDialogStyle);
        this.roomId = roomId;
        // On KitKat and later, lets the dialog content lay out behind the status bar.
        if (VersionHelper.hasKitKat()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.dialog_summon_all_people);
        setCanceledOnTouchOutside(true);
        summonStarted = false;
        bindViews();
        // The count query is sent during construction, before show is called.
        loadSummonInfo();
    }

    public static void showIfNotRecent(Context context, int roomId) {
        long duration = System.currentTimeMillis() - lastShowTime;
        if (duration > SHOW_DIALOG_INTERVAL) {
            lastShowTime = System.currentTimeMillis();
            SummonDialog dialog = new SummonDialog(context, roomId);
            dialog.show();
        }
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.root_layout);
        goldText = (TextView) findViewById(R.id.summon_gold);
        animView = (ImageView) findViewById(R.id.summon_amin_view);
        speedCoinIcon = (ImageView) findViewById(R.id.summon_speed_coin);
        peopleText = (TextView) findViewById(R.id.summon_people);
        surplusText = (TextView) findViewById(R.id.summon_surplus);
        backOnText = (TextView) findViewById(R.id.summon_go_back_on_user);
        backOnLayout = (LinearLayout) findViewById(R.id.summon_go_back_on_user_layout);
        backOnLayout.setOnClickListener(this);

        findViewById(R.id.chat_room_summon_dialog_close).setOnClickListener(this);
    }

    private void loadSummonInfo() {
        startRotateAnimation();
        ChatRoomApi.queryBeckonCnt();
    }

    private void refreshCounts() {
        // Does nothing until the first BeckonInfo has arrived.
        if (summonInfo != null) {
            surplusText.setText(String.valueOf(summonInfo.getSurplusCount()));
            goldText.setText(String.valueOf(summonInfo.getGold()));
            peopleText.setText(String.valueOf(summonInfo.getPeopleCount()));
        }
    }

    private void refreshBackOnButton() {
        if (summonInfo != null) {
            // For example, a surplus of 2 gives the free text on a yellow background with no coin
            // icon, while a surplus of 0 with gold 50 formats 50 into the text on a red background
            // and shows the coin icon.
            if (summonInfo.getSurplusCount() > 0) {
                backOnText.setText(getContext().getString(R.string.common_summon_free_beck_on));
                backOnLayout.setBackgroundResource(R.drawable.bg_summon_yellow);
                speedCoinIcon.setVisibility(View.GONE);
            } else {
                String coinText = String.format(getContext().getString(R.string.common_summon_beck_on), summonInfo.getGold());
                backOnText.setText(coinText);
                backOnLayout.setBackgroundResource(R.drawable.bg_summon_red);
                speedCoinIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageProxy.register(messageIds, handler);
    }

    private void startRotateAnimation() {
        // The callback writes each animated value to the view's rotation: 0 to 360 degrees over
        // 5000 ms, linear and restarting forever, which is one turn every five seconds.
        rotateAnimator = ObjectAnimator.ofFloat(animView, new a_2<ImageView>() {
            @SuppressLint("Override")
            @Override
            public void a(ImageView object, float value) {
                object.setRotation(value);
            }
        }, 0f, 360f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setDuration(5000);
        rotateAnimator.start();
    }

    public void onMessage(Message msg) {
        switch (msg.what) {

            case 40120291:
                // Caches the reply so both refresh methods and the button click read the same
                // counts.
                summonInfo = (BeckonInfo) msg.obj;
                refreshCounts();
                refreshBackOnButton();
                break;

            case 40120292:
                AppUtils.showToast(getContext().getString(R.string.common_summon_beck_on_success_tips));
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Plays the exit animation on the root layout first; the real dismiss happens in finishDismiss
     * after the animation ends, so calling super.dismiss directly would skip that cleanup.
     */
    @Override
    public void dismiss() {
        Animation exitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_exit_anim);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Posted so it runs after the animation callback returns; the root is hidden so it
                // does not reappear in its resting state before the window closes.
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        rootLayout.setVisibility(View.INVISIBLE);
                        finishDismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootLayout.startAnimation(exitAnim);
    }

    /**
     * The only path to super.dismiss; it stops the endless animator and unregisters the handler so
     * no further messages reach this dialog.
     */
    private void finishDismiss() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        MessageProxy.unregister(messageIds, handler);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_room_summon_dialog_close:
                dismiss();
                break;

            case R.id.summon_go_back_on_user_layout:
                // Taps before the counts arrive are ignored and leave the dialog open.
                if (summonInfo == null) {
                    return;
                }

                if (summonInfo.getSurplusCount() > 0) {
                    // The room code comes from the current room data in ChatRoomManager and is
                    // sent alongside the room id passed at construction.
                    ChatRoomApi.beckonUser(roomId, ChatRoomManager.getRoomData().getRoomCode());
                } else {
                    // With no free count left, the summon is sent only if checkGoldInsufficient
                    // returns false for the price; otherwise nothing is sent here.
                    if (!GiftCheckHelper.checkGoldInsufficient(getContext(), summonInfo.getGold())) {
                        ChatRoomApi.beckonUser(roomId, ChatRoomManager.getRoomData().getRoomCode());
                    }
                }
                break;
        }
    }

    /**
     * A static nested class holding only a weak reference, so a queued message does not keep the
     * dialog alive; messages that arrive after the dialog is collected are dropped.
     */
    private static class SummonHandler extends Handler {

        WeakReference<SummonDialog> owner;

        SummonHandler(SummonDialog dialog) {
            owner = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            SummonDialog dialog = owner.get();
            if (dialog != null) {
                dialog.onMessage(msg);
            }
        }
    }
}
