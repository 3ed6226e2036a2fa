/*
 * Full-screen dialog that shows the shake animation, a waiting state and then the recommended
 * room. ShakeManager drives it: startShake puts it into the loading state, and popupResult either
 * shows a timeout tip or fills the room card from a RoomInfo. A click on the card, the avatar or
 * the container runs its action and then dismisses the dialog. Detaching from the window calls
 * ShakeManager.endShake, so the manager's session ends together with the dialog.
 */
package cn.velmeria.shake.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.image.AvatarImageLoader;
import chatroom.core.manager.RoomHelper;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomTopicLabel;

import cn.velmeria.lmkit.device.VersionHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.shake.manager.ShakeManager;

import com.torvedor.music.R;

import common.widget.BaseDialog;

/**
 * 摇一摇
 */
public class ShakeUI extends BaseDialog implements View.OnClickListener {
    private ImageView mShakeImage;
    private TextView mShakeTip;
    private ProgressBar mWaitingProgress;
    private View mRecommendRoom;
    private RecyclingImageView mRoomImage;
    private TextView mRoomName;
    private TextView mRoomTopicLabel;
    private TextView mRoomDescription;
    private TextView mOnlinePeopleNum;
    private TextView mLocation;
    private ImageOptions mAvatarOpts;

    public ShakeUI(Context context) {
        super(context, R.style.NoDimDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_shake);
        // From API 19 the navigation bar is hidden in sticky immersive mode, with the layout kept
        // stable so content does not jump when the bar reappears.
        if (VersionHelper.hasKitKat()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // The window is stretched to match its parent in both directions.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);

        // Rounded avatar with 2 dp corners, using the same failure drawable while loading and on
        // error.
        ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isRounded(true);
        optionsBuilder.RoundedType(ImageOptions.RoundedType.Corner);
        optionsBuilder.RoundedRadius(ViewHelper.dp2px(getContext(), 2));
        optionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        optionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        mAvatarOpts = optionsBuilder.build();

        initView();
    }

    private void initView() {
        mShakeImage = (ImageView) findViewById(R.id.shake_image);
        mShakeTip = (TextView) findViewById(R.id.shake_tips);
        mWaitingProgress = (ProgressBar) findViewById(R.id.waiting_progressbar);
        mRecommendRoom = findViewById(R.id.recommend_room);
        mRoomImage = (RecyclingImageView) findViewById(R.id.room_image);
        mRoomName = (TextView) findViewById(R.id.name);
        mRoomTopicLabel = (TextView) findViewById(R.id.topic_label);
        mRoomDescription = (TextView) findViewById(R.id.description);
        mOnlinePeopleNum = (TextView) findViewById(R.id.online_number);
        mLocation = (TextView) findViewById(R.id.location);

        // Starts with no spinner and no room card; startShake and popupResult switch them on.
        mWaitingProgress.setVisibility(View.GONE);
        mRoomImage.setOnClickListener(this);
        mRecommendRoom.setOnClickListener(this);
        mRecommendRoom.setVisibility(View.GONE);
        // Tapping the container reaches onClick, which does nothing for it except dismiss.
        findViewById(R.id.container).setOnClickListener(this);
    }

    /**
     * Hides any earlier room card, so a repeated shake shows only the loading tip, the spinner and
     * the animation.
     */
    public void startShake() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim);
        mShakeTip.setText(R.string.shake_loading_room);
        mWaitingProgress.setVisibility(View.VISIBLE);
        mShakeImage.startAnimation(animation);
        mRecommendRoom.setVisibility(View.GONE);
    }

    public void popupResult(RoomInfo room) {
        // 震动一下
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);

        // On a null room the card stays hidden, as startShake left it, and only the tip and the
        // spinner change.
        if (room == null) {
            mShakeTip.setText(R.string.shake_time_out);
            mWaitingProgress.setVisibility(View.GONE);
            return;
        }

        // The name is trimmed before emoji parsing; a null name is passed on untrimmed.
        String s = room.getRoomName();
        if (s != null) {
            s = s.trim();
        }

        SpannableStringBuilder roomName = ParseIOSEmoji.getContainFaceString(getContext(), s, ParseIOSEmoji.EmojiType.SMALL);

        mRoomName.setText(roomName);

        mRecommendRoom.setVisibility(View.VISIBLE);

        // The avatar is looked up by the room id narrowed to int.
        AvatarImageLoader.displayAvatar((int) room.getRoomId(), mRoomImage, mAvatarOpts);

        RoomTopicLabel roomTopicLabel = room.getTopicLabel();

        // The description comes from the topic label, so a room without a label also hides the
        // description line.
        String description = roomTopicLabel != null ? roomTopicLabel.getDescription() : null;
        // 设置房间描述
        if (!TextUtils.isEmpty(description)) {
            mRoomDescription.setVisibility(View.VISIBLE);
            SpannableStringBuilder roomDescription = ParseIOSEmoji.getContainFaceString(getContext(), description.trim(), ParseIOSEmoji.EmojiType.SMALL);
            mRoomDescription.setText(roomDescription);
        } else {
            mRoomDescription.setVisibility(View.GONE);
        }

        // 设置话题标签
        if (roomTopicLabel != null) {
            mRoomTopicLabel.setVisibility(View.VISIBLE);
            mRoomTopicLabel.setText(roomTopicLabel.getText());
            mRoomTopicLabel.setTextColor(RoomHelper.parseColor(roomTopicLabel.getColor()));
            // The label background from the layout must be a GradientDrawable; its 0.5 dp stroke
            // uses the same color as the text.
            GradientDrawable gradientDrawable = (GradientDrawable) mRoomTopicLabel.getBackground();
            gradientDrawable.setStroke(ViewHelper.dp2px(getContext(), 0.5f), RoomHelper.parseColor(roomTopicLabel.getColor()));
        } else {
            mRoomTopicLabel.setVisibility(View.GONE);
        }

        mOnlinePeopleNum.setVisibility(View.VISIBLE);
        // 在线人数
        SpannableString ss1 = new SpannableString(String.valueOf(room.getCurrUsers()));
        ss1.setSpan(new RelativeSizeSpan(1.6f), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小
        mOnlinePeopleNum.setText(ss1);
        mOnlinePeopleNum.append("\n");
        SpannableString ss2 = new SpannableString(getContext().getString(R.string.common_online));
        ss2.setSpan(new ForegroundColorSpan(0xffaaaaaa), 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mOnlinePeopleNum.append(ss2);

        // An empty or null area hides the location line instead of leaving it blank.
        String area = room.getArea();
        if (TextUtils.isEmpty(area)) {
            mLocation.setVisibility(View.GONE);
        } else {
            mLocation.setVisibility(View.VISIBLE);
            // 开播位置
            mLocation.setText(room.getArea());
        }

        mRecommendRoom.setVisibility(View.VISIBLE);
        mShakeTip.setText(R.string.shake_once_more);
        mWaitingProgress.setVisibility(View.GONE);

        // The popup animation runs only after the card is visible and filled.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_popup_result);
        mRecommendRoom.startAnimation(animation);
    }

    @Override
    public void onDetachedFromWindow() {
        // Ending the session here clears ShakeManager's reference to this dialog, so the next
        // shake builds a new one.
        ShakeManager.endShake();
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // The recommend card enters the room, the avatar opens the room's offline info page by id,
        // and the container does nothing itself.
        switch (v.getId()) {
            case R.id.recommend_room:
                ShakeManager.gotoRoom();
                break;
            case R.id.container:
                break;
            case R.id.room_image:
                RoomOfflineInfoUI.start(getContext(), (int) ShakeManager.getRoomId());
                break;
        }
        // Dismissal comes only after the action because it ends the session through
        // onDetachedFromWindow, and that clears the room and activity which gotoRoom and getRoomId
        // read.
        dismiss();
    }
}
