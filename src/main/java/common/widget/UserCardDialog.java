/*
 * Shows a user's profile card: avatar, name, signature, gender, charm, online and wealth levels,
 * plus send-gift and add-friend buttons. The constructor sets the layout, makes the window full
 * width and calls bindViews. For a positive user id, bindViews loads the avatar, wires the buttons
 * and requests the card and honor data. When that data arrives, bindCardAndHonor fills in the text
 * and level views. For a non-positive id, the level, gender and action views are hidden instead.
 * show() skips showing while the owning activity is finishing.
 */
package common.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.Combo2;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.config.CharmLevelTable;
import common.config.GradeLevelTable;
import common.config.WealthLevelTable;
import common.ui.ProfileUiHelper;

import friend.util.FriendManager;

import gift.SendGiftUI;
import gift.model.GiftSource;

/**
 * webView html 中用户卡片点击展示弹窗
 */
public class UserCardDialog extends BaseDialog {

    private RecyclingImageView avatarView;

    private ImageView genderIcon;

    private ImageView charmGradeIcon;

    private TextView charmGradeCount;

    private ImageView onlineGradeIcon;

    private TextView onlineGradeCount;

    private TextView wealthGradeCount;

    private ImageView wealthGradeIcon;

    private ImageOptions avatarOptions;

    /**
     * A value of zero or below shows an empty card with the level, gender and action views hidden.
     */
    private int userId;

    public UserCardDialog(Context context, int userId) {
        super(context, R.style.DialogVideoChoose);
        this.userId = userId;
        setContentView(R.layout.common_web_user_dialog);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window is full width and as tall as
        // its content.
        layoutParams.width = -1;
        layoutParams.height = -2;
        getWindow().setAttributes(layoutParams);
        // The dialog closes through the close button or the back key, not by touching outside it.
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    @Override
    public void show() {
        if ((getContext() instanceof Activity) && ((Activity) getContext()).isFinishing()) {
            // activity 已经 finish 调用 show 将抛出异常 阻止这种情况
            return;
        }
        // Any exception from showing the window is printed and swallowed.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        // Shows a fully rounded avatar and uses the same default picture while loading and on
        // failure.
        ImageOptions.Builder avatarBuilder = new ImageOptions.Builder();
        avatarBuilder.isRounded(true);
        avatarBuilder.RoundedType(ImageOptions.RoundedType.Full);
        avatarBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = avatarBuilder.build();
        findViewById(R.id.common_web_user_dialog_close).setOnClickListener(this::onCloseClick);
        charmGradeIcon = findViewById(R.id.icon_charm_grade);
        charmGradeCount = findViewById(R.id.text_charm_grade_count);
        onlineGradeIcon = findViewById(R.id.icon_online_grade);
        onlineGradeCount = findViewById(R.id.text_online_grade_count);
        wealthGradeCount = findViewById(R.id.text_wealth_grade_count);
        wealthGradeIcon = findViewById(R.id.icon_wealth_grade);
        avatarView = findViewById(R.id.common_web_user_dialog_avatar);
        genderIcon = findViewById(R.id.common_web_dialog_user_gender);
        // On the current user's own card, both actions are made INVISIBLE, which keeps their space
        // in the layout. The listeners set below still get attached, but invisible views receive
        // no clicks.
        if (userId == MasterManager.getMasterId()) {
            findViewById(R.id.common_web_dialog_send_gift).setVisibility(View.INVISIBLE);
            findViewById(R.id.common_web_dialog_add_friend).setVisibility(View.INVISIBLE);
        }
        if (userId > 0) {
            OrnamentAvatarLoader.loadAvatarWithOptions(userId, avatarView, avatarOptions);
            findViewById(R.id.common_web_dialog_send_gift).setOnClickListener(new OnSingleClickListener(2000) {
                @Override
                public void onSingleClick(View v) {
                    SendGiftUI.startWithUser(getContext(), userId, GiftSource.FROM_BROWSER);
                }
            });
            findViewById(R.id.common_web_dialog_add_friend).setOnClickListener(new OnSingleClickListener(2000) {
                @Override
                public void onSingleClick(View v) {
                    FriendManager.addFriend(getContext(), userId, 9, false);
                }
            });
            // Only onNext acts on the result. An error or completion does nothing, so a failed
            // load leaves the name and signature views with whatever the layout gives them.
            ProfileUiHelper.loadUserInfo(userId, new Observer<Combo2<UserCard, UserHonor>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Combo2<UserCard, UserHonor> combo2) {
                    bindCardAndHonor(combo2);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            // Uses INVISIBLE rather than GONE, so the card keeps the same layout as a loaded one.
            charmGradeIcon.setVisibility(View.INVISIBLE);
            charmGradeCount.setVisibility(View.INVISIBLE);
            wealthGradeIcon.setVisibility(View.INVISIBLE);
            wealthGradeCount.setVisibility(View.INVISIBLE);
            onlineGradeIcon.setVisibility(View.INVISIBLE);
            onlineGradeCount.setVisibility(View.INVISIBLE);
            genderIcon.setVisibility(View.INVISIBLE);
            findViewById(R.id.common_web_dialog_send_gift).setVisibility(View.INVISIBLE);
            findViewById(R.id.common_web_dialog_add_friend).setVisibility(View.INVISIBLE);
        }

    }


    private void bindCardAndHonor(Combo2<UserCard, UserHonor> card) {
        UserCard userCard = card.getV1();
        UserHonor userHonor = card.getV2();
        // If either half of the pair is missing, nothing is bound.
        if (userCard == null || userHonor == null) {
            return;
        }
        ((TextView) findViewById(R.id.common_web_dialog_user_name)).setText(userCard.getUserName());
        ((TextView) findViewById(R.id.common_web_dialog_user_signature)).setText(userCard.getSignature());
        // Gender 1 selects the man icon; any other value selects the woman icon.
        genderIcon.setImageResource(userHonor.getGender() == 1 ? R.drawable.icon_browser_man : R.drawable.icon_browser_woman);
        // Each level table may be null, and that row is then left as it is.
        CharmLevelTable charmLevelTable = ConfigTableManager.getConfigTable(CharmLevelTable.class);
        if (charmLevelTable != null) {
            charmLevelTable.setCharmIcon(charmGradeIcon, userHonor.getCharm(), userHonor.getGender());
            charmLevelTable.setCharmTextWithPrefix(charmGradeCount, userHonor.getCharm(), "");
        }
        GradeLevelTable gradeLevelTable = ConfigTableManager.getConfigTable(GradeLevelTable.class);
        // An online grade of 0 gets a fixed "Lv.0" label and the level-0 icon. Any other grade
        // takes both its icon and its text from the table.
        if (gradeLevelTable != null && gradeLevelTable.gradeOf(userHonor.getOnlineMinutes()) == 0) {
            onlineGradeCount.setText("Lv.0");
            onlineGradeIcon.setImageResource(R.drawable.icon_online_level_0);
        } else if (gradeLevelTable != null) {
            gradeLevelTable.setSmallGradeIcon(onlineGradeIcon, userHonor.getOnlineMinutes());
            gradeLevelTable.setGradeText(onlineGradeCount, userHonor.getOnlineMinutes(), "");
        }
        WealthLevelTable wealthLevelTable = ConfigTableManager.getConfigTable(WealthLevelTable.class);
        if (wealthLevelTable != null) {
            // The wealth icon comes from ProfileUiHelper and the text from the table, but both are
            // only set when the table is present.
            ProfileUiHelper.bindWealthIcon(wealthGradeIcon, userHonor.getWealth());
            wealthLevelTable.setLevelText(wealthGradeCount, userHonor.getWealth(), "");
        }
    }

    private void onCloseClick(View v) {
        dismiss();
    }

}
