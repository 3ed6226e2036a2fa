/*
 * Bottom panel for sending a gift. It shows the user's coin balance, a give button that forwards
 * to a GiftSendListener, and a button that opens the coin purchase screen. showWithAnimation and
 * hideWithAnimation slide the panel vertically by its own height over 500 ms. Both share the
 * animating flag, so a new slide is ignored while one is running. The balance text changes only
 * when refreshMyCoin is called.
 */
package gift.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;

import com.torvedor.music.R;

import shop.BuyCoinActUI;

/**
 * 礼物发送视图
 */
public class GiftSendView extends RelativeLayout implements View.OnClickListener {

    private TextView      myCoinText;
    private TextView      roomCoinText;
    private TextView      goToBuyButton;
    private TextView      giveButton;
    /**
     * True while a show or hide slide is running. Both animation methods return early while it is
     * set, and only their end callbacks clear it.
     */
    private boolean       animating;
    private GiftSendListener sendListener;

    public GiftSendView(Context context) {
        this(context, null);
    }

    public GiftSendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain to this one, so every construction inflates the layout and
     * wires both buttons.
     */
    public GiftSendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_gift_send, this);

        myCoinText = (TextView) findViewById(R.id.gift_send_my_coin);
        roomCoinText = (TextView) findViewById(R.id.gift_send_room_coin);
        goToBuyButton = (TextView) findViewById(R.id.gift_send_goto_buy);
        giveButton = (TextView) findViewById(R.id.gift_send_give);

        giveButton.setOnClickListener(this);
        goToBuyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift_send_give:
                // With no listener set, tapping give does nothing.
                if (sendListener != null) {
                    sendListener.onSend();
                }
                break;
            case R.id.gift_send_goto_buy:
                BuyCoinActUI.start(getContext());
                break;
        }
    }

    public void hideWithAnimation() {
        // Returns when a slide is running or the panel is already not visible, so repeated calls
        // start at most one hide.
        if (animating || this.getVisibility() != View.VISIBLE) {
            return;
        }
        animating = true;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, getHeight());
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // INVISIBLE, unlike GONE, keeps the panel's space in layout, so getHeight still
                // gives the slide distance for the next show.
                setVisibility(View.INVISIBLE);
            }
        });
        objectAnimator.start();
    }

    public void setGiveEnabled(boolean enabled) {
        giveButton.setEnabled(enabled);
    }

    public void refreshMyCoin() {
        // Reads the master user's current total coins on each call and formats them into the
        // shop_my_coin string.
        myCoinText.setText(AppUtils.getContext().getString(R.string.shop_my_coin, MasterManager.getMaster().getTotalCoinCount()));
    }

    public void showWithAnimation() {
        if (animating || this.getVisibility() == View.VISIBLE) {
            return;
        }
        animating = true;
        // The panel is made visible first so the slide can be seen as it moves from translationY
        // equal to its height back to 0.
        this.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", getHeight(), 0);
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        objectAnimator.start();
    }

    public void setGiftSendListener(GiftSendListener sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * Callback for the give button; onSend runs on each tap while a listener is set.
     */
    public interface GiftSendListener{
        void onSend();
    }
}
