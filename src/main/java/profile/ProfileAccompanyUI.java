/*
 * Shows how the signed-in user and a target user accompany each other: two avatars, two names with
 * gender icons, a "defeated" percentage, an animated heart value and a detail list. onInitData
 * reads the target id from the intent, fills in what the local user cards hold and requests the
 * accompany info behind a waiting dialog. The 40030019 reply sets the percentage and heart, builds
 * the detail list and sends a second query. The first 40030042 reply may insert one extra item
 * before the list's last entry, and then a delayed task hands the list to the adapter. The
 * lifecycle methods pause, resume and stop the background gradient and the heart animation.
 */
package profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.UserApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.BarUtils;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.withu.manager.WithuRequest;
import cn.velmeria.withu.model.WithuCard;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.PathUtil;
import common.cache.UserCardLoader;
import common.svga.SvgaAnimManager;
import common.ui.BaseActivity;

import friend.FriendHomeUI;

import home.misc.ActivityStack;

import java.lang.ref.WeakReference;
import java.util.List;

import profile.adapter.AccompanyAdapter;
import profile.data.DefeatInfo;
import profile.data.RgbColor;
import profile.label2.ProfileDefeatBuilder;
import profile.widget.AutoChangeColorView;

/**
 * 我的陪伴界面
 *
 */
public class ProfileAccompanyUI extends BaseActivity {

    /**
     * Fed only by RefreshRunnable through the adapter; bindViews turns off its vertical scrolling.
     */
    private RecyclerView detailsList;
    private AccompanyAdapter adapter;
    private RecyclingImageView avatarTarget;
    private TextView nameTarget;
    private RecyclingImageView avatarMe;
    private TextView nameMe;
    private ImageOptions imageOptions;
    private AutoChangeColorView autoChangeBg;
    private SVGAImageView svgaView;
    private TextView proportionText;
    private ImageButton backButton;
    private ImageView genderTarget;
    private ImageView genderMe;
    private LinearLayout nameTargetLayout;
    private LinearLayout nameMeLayout;
    /**
     * Set in onInitData from the intent extra, with 0 when the extra is missing; both message
     * handlers drop replies that carry a different user id.
     */
    private int targetUserId;
    /**
     * Only the first 40030042 reply gets through to onDefeatMessage, so one screen never inserts a
     * second extra item.
     */
    private boolean resultHandled = false;

    /**
     * Replaced on each scheduleRefresh call; only the most recent handler and task are kept, and
     * onDestroy removes that task.
     */
    private DelayHandler handler;
    private Runnable refreshTask;
    /**
     * Null until showAccompanyInfo builds it; while it is null, scheduleRefresh posts nothing.
     */
    private List<SpannableStringBuilder> spannableList;

    /**
     * Registered in onInitView; handleMessage switches on these same two codes.
     */
    private int[] messageIds = new int[]{
            40030019,
            40030042
    };

    public static void start(Context context, int targetUserId) {
        // 0 is also the default that onInitData reads back, so a 0 id is refused here rather than
        // opening an empty screen.
        if (context == null || targetUserId == 0) return;
        Intent intent = new Intent(context, ProfileAccompanyUI.class);
        intent.putExtra("target_user_id", targetUserId);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Returns false for every code, including the two it handles.
        switch (msg.what) {
            case 40030019:
                onAccompanyMessage(msg);
                break;

            case 40030042:
                if (!resultHandled) {
                    resultHandled = true;
                    onDefeatMessage(msg);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_profile_accompany);
        // Makes the status bar fully transparent, which is why bindViews pushes the back button
        // down by the status bar height.
        BarUtils.setStatusBarAlpha(this, 0, true);
    }

    @Override
    protected void onInitView() {
        bindViews();
        registerMessages(messageIds);
    }

    private void bindViews() {
        detailsList = $(R.id.recycle_accompany_details);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                //设置recyclerView的不能滑动
                return false;
            }
        };
        detailsList.setLayoutManager(linearLayoutManager);

        svgaView = $(R.id.svga_accompany);
        avatarMe = $(R.id.avatar_accompany_me);
        nameMe = $(R.id.tv_accompany_name_me);
        proportionText = $(R.id.tv_accompany_proportion);
        avatarTarget = $(R.id.avatar_accompany_target);
        nameTarget = $(R.id.tv_accompany_name_target);
        genderMe = $(R.id.iv_accompany_gender_me);
        genderTarget = $(R.id.iv_accompany_gender_target);
        nameTargetLayout = $(R.id.ll_accompany_name_target);
        nameMeLayout = $(R.id.ll_accompany_name_me);

        autoChangeBg = $(R.id.auto_change_accompany_bg);
        backButton = $(R.id.ib_back);
        // The cast requires the back button's parent to be a RelativeLayout. The top margin is the
        // status bar height plus 1dp, so the button clears the transparent bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        params.setMargins(0, BarUtils.getStatusBarHeight() + ViewHelper.dp2px(this, 1), 0, 0);
        backButton.setLayoutParams(params);

        backButton.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onInitData() {
        // The gradient runs until onDestroy, and onPause and onResume pause and resume it in
        // between.
        autoChangeBg.setColorModels(RgbColor.firstGradient(this), RgbColor.lastGradient(this))
                .withDefaultDuration()
                .startDefault();

        adapter = new AccompanyAdapter(this);
        detailsList.setAdapter(adapter);

        buildImageOptions();

        targetUserId = getIntent().getIntExtra("target_user_id", 0);

        OrnamentAvatarLoader.loadAvatarWithOptions(targetUserId, avatarTarget, imageOptions);
        OrnamentAvatarLoader.loadAvatarWithOptions(MasterManager.getMasterId(), avatarMe, imageOptions);

        avatarTarget.setOnClickListener(this::onTargetClick);

        ViewHelper.setEllipsize(nameMe, MasterManager.getMasterName(), 70f);
        UserCard user = UserCardLoader.loadUserCard(targetUserId, null);  // 对方
        ViewHelper.setEllipsize(nameTarget, user.getUserName(), 70f);
        // The last argument picks the side: false puts the margin on the right of the target's
        // name block, true puts it on the left of the user's own.
        setNameMargin(user.getUserName(), nameTargetLayout, false);
        setNameMargin(MasterManager.getMasterName(), nameMeLayout, true);
        UserCard me = UserCardLoader.loadUserCard(MasterManager.getMasterId(), null); // 自己
        // A gender type of 1 selects the male icon; any other value, including unknown, selects
        // the female one.
        genderMe.setImageResource(me.getGenderType() == 1 ? R.drawable.profile_accompany_male : R.drawable.profile_accompany_female);
        genderTarget.setImageResource(user.getGenderType() == 1 ? R.drawable.profile_accompany_male : R.drawable.profile_accompany_female);

        // onAccompanyMessage closes this on a failed reply, and onDefeatMessage closes it
        // otherwise.
        showWaitingDialog(R.string.common_loading_data);
        WithuRequest.getAccompanyInfo(targetUserId);
    }

    // 点击陪伴我的人
    private void onTargetClick(View v) {
        openFriendHome(targetUserId);
    }

    /**
     * If the activity just below this one on the stack is already FriendHomeUI, going back reuses
     * it instead of stacking another copy. With fewer than two activities, or a different one
     * below, a new FriendHomeUI starts. A null stack list does nothing.
     */
    private void openFriendHome(int targetUserId) {
        List<Activity> activityList = ActivityStack.getInstance().getActivities();
        if (activityList == null) return;
        if (activityList.size() < 2) {
            FriendHomeUI.start(getContext(), targetUserId, 23, 13);
        } else if (activityList.get(activityList.size() - 2) instanceof FriendHomeUI) {
            onBackPressed();
        } else {
            FriendHomeUI.start(getContext(), targetUserId, 23, 13);
        }
    }

    private void buildImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    /**
     * Pads short names so their block sits in line. A one-character name gets 33dp, a
     * two-character name 27dp, and with three or more characters the layout is left as it is.
     * Empty or null names return at once. When a margin applies, the top margin is always 10dp.
     */
    private void setNameMargin(String name, LinearLayout layout, boolean tar) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        int margin = -1;
        if (name.length() < 2) {
            margin = ViewHelper.dp2px(this, 33);
        } else if (name.length() < 3) {
            margin = ViewHelper.dp2px(this, 27);
        }

        if (margin != -1) {
            // The cast requires the name layout's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            if (tar) {
                params.setMargins(margin, ViewHelper.dp2px(this, 10), 0, 0);
            } else {
                params.setMargins(0, ViewHelper.dp2px(this, 10), margin, 0);
            }
            layout.setLayoutParams(params);
        }
    }

    // 心脏动画
    private void showHeartAnim(int heartValue) {
        // 若存在，先停止动画播放
        if (svgaView.a()) {
            svgaView.stopAnimation();
        }

        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        String string = String.valueOf(heartValue);

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        // Longer numbers get smaller text: 123456 (six digits) uses 42f, while 1234567 (seven
        // digits) uses 34f.
        if (string.length() < 7) {
            textPaint.setTextSize(42f);
        } else {
            textPaint.setTextSize(34f);
        }

        StaticLayout staticLayout =
                new StaticLayout(string, 0, string.length(), textPaint, 0, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        dynamicEntity.setDynamicText(staticLayout, "img_profileAccomanyValueKey");

        // 资源复制到私有目录
        String path = "accompany_heart_anim7.svga";
        // The asset is copied only if the file is missing, so later calls reuse the earlier copy.
        if (!StorageUtil.isExists(PathUtil.resolvePath(path))) {
            StorageUtil.copyAsset(AppUtils.getContext().getAssets(), "accompanyanim/" + path, PathUtil.resolvePath(path));
        }

        // 解析并播放svga动画
        SvgaAnimManager.getInstance().loadAnimation(PathUtil.resolvePath("accompany_heart_anim7.svga"), dynamicEntity, new SvgaAnimManager.AnimCallback() {
            @Override
            public void onLoaded(SVGADrawable drawable) {
                svgaView.setImageDrawable(drawable);
                svgaView.b();
            }

            @Override
            public void onFailed() {
                svgaView.stopAnimation();
            }
        });
    }

    /**
     * arg1 of 0 means success. On success the waiting dialog stays open until the defeat reply
     * arrives; a null card or a card for another user is ignored.
     */
    private void onAccompanyMessage(Message message) {
        if (message.arg1 == 0) {
            WithuCard card = (WithuCard) message.obj;
            if (card != null && card.getAccompanyID() == targetUserId) {
                showAccompanyInfo(card);
            }
        } else {
            dismissWaitingDialog();
        }
    }

    private void showAccompanyInfo(WithuCard card) {
        if (card == null) {
            return;
        }

        // The reply can arrive after the screen has closed; then no views are touched and the
        // follow-up query is not sent.
        if (!ActivityHelper.isActivityRunning(this)) {
            return;
        }

        // 击败
        String percent = String.format(getString(R.string.profile_accompany_defeated_percent), String.valueOf(card.getDefeatNum() / 10.0));
        String prefix = getString(R.string.profile_accompany_defeated_prefix);
        String prefix2 = getString(R.string.profile_accompany_defeated_prefix2);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        SpannableString messageText = new SpannableString(percent);
        // The colour and size spans cover the text between the prefix and the trailing part. This
        // requires the formatted string to start as long as prefix and to end as long as prefix2,
        // so that only the number stands out.
        messageText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.profile_accompany_details_yellow)),
                prefix.length(), percent.length() - prefix2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageText.setSpan(new AbsoluteSizeSpan(ViewHelper.sp2px(this, 22)),
                prefix.length(), percent.length() - prefix2.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        stringBuilder.append(messageText);
        proportionText.setText(stringBuilder);

        // 心脏值
        showHeartAnim((int) Math.ceil(card.getFrequencyValue() / 60.0));

        // 陪伴详情列表
        spannableList = ProfileDefeatBuilder.buildDefeatList(this, card);

        // The reply comes back as 40030042 and is handled by onDefeatMessage.
        UserApi.queryAccompanyApproachId(targetUserId);
    }

    /**
     * Every path ends in one refresh of the list. The extra item is added first only for a
     * successful reply about this target with a count above zero.
     */
    private void onDefeatMessage(Message message) {
        dismissWaitingDialog();
        if (message.arg1 == 0) {
            DefeatInfo defeatInfo = (DefeatInfo) message.obj;
            if (defeatInfo != null && defeatInfo.getUserId() == targetUserId) {
                if (defeatInfo.getCount() > 0) {
                    appendDefeatItem(defeatInfo);
                } else {// 没有贡献的用
                    scheduleRefresh();
                }
            } else {
                scheduleRefresh();
            }
        } else {
            scheduleRefresh();
        }
    }

    /**
     * If the screen is no longer running, it returns without scheduling a refresh.
     */
    private void appendDefeatItem(DefeatInfo defeatInfo) {
        if (!ActivityHelper.isActivityRunning(this)) {
            return;
        }

        // Inserting at size - 1 requires a non-empty list. With 4 entries the new item goes to
        // index 3 and the old last entry moves to index 4.
        SpannableStringBuilder builder = ProfileDefeatBuilder.buildDefeatItem(this, defeatInfo);
        if (builder != null) {
            // 插入到最后一项之前
            spannableList.add(spannableList.size() - 1, builder);
        }
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        if (spannableList != null) {
            handler = new DelayHandler();
            refreshTask = new RefreshRunnable(this, spannableList);
            // The adapter is updated 500 ms later, not at once.
            handler.postDelayed(refreshTask, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (svgaView != null && svgaView.a()) {
            svgaView.stopAnimation();
        }
        if (autoChangeBg != null) {
            autoChangeBg.stopAnimation();
        }

        // Removes only the last posted task; runs from earlier calls rely on RefreshRunnable's
        // weak reference.
        if (handler != null && refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        autoChangeBg.resumeAnimation();
        if (!svgaView.a()) {
            svgaView.b();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The heart animation stops whenever the screen is hidden; onResume restarts it.
        svgaView.stopAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        autoChangeBg.pauseAnimation();
    }

    /**
     * Uses the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates it in scheduleRefresh.
     */
    private static class DelayHandler extends Handler {

    }

    /**
     * Holds the activity weakly so a pending task does not keep a closed screen alive; once the
     * activity is collected, run does nothing.
     */
    private static class RefreshRunnable implements Runnable {
        private WeakReference<ProfileAccompanyUI> activity;
        private List<SpannableStringBuilder> spannables;

        private RefreshRunnable(ProfileAccompanyUI activity, List<SpannableStringBuilder> spannables) {
            this.activity = new WeakReference<>(activity);
            this.spannables = spannables;
        }

        @Override
        public void run() {
            ProfileAccompanyUI activity = this.activity.get();
            if (activity != null) {
                // Passes the activity's own list instance to the adapter.
                activity.adapter.setItems(spannables);
            }
        }
    }
}
