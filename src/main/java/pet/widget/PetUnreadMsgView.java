/*
 * A horizontal LinearLayout that inflates a finger icon and a finger bubble, with the bubble
 * starting fully transparent. Each constructor calls initView itself. It may hold an AnimatorSet;
 * cancelAnimation cancels it if one is set, and detaching from the window calls cancelAnimation.
 */
package pet.widget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvedor.music.R;

/**
 * 宠物未读私信view
 */
public class PetUnreadMsgView extends LinearLayout {

    private ImageView fingerView;
    private ImageView fingerBubbleView;
    private AnimatorSet animatorSet;

    public PetUnreadMsgView(Context context) {
        super(context);
        initView(context);

    }

    public PetUnreadMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PetUnreadMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_pet_unread_msg, this);
        setClipChildren(false);
        setClipToPadding(false);
        setOrientation(HORIZONTAL);
        fingerView = findViewById(R.id.pet_unread_msg_finger);
        fingerBubbleView = findViewById(R.id.pet_unread_msg_finger_bubble);
        // Alpha 0 hides the bubble while it still takes its place in the layout.
        fingerBubbleView.setAlpha(0f);
    }

    public void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

}
