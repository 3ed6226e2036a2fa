/*
 * Shows the logged-in user's privilege screen: a blurred avatar and a round avatar, the
 * online-time and wealth grade panels, and rows that open other screens or grade detail dialogs.
 * onCreate sets the layout. onInitView binds the views and makes this activity the click listener
 * for five rows. onInitData styles the header, starts both avatar loads, requests the user's honor
 * and then checks for new privileges. Honor results go through an Observer and are moved to the UI
 * thread before the grade views are written. If PrivilegeManager returns any privileges, a paged
 * dialog steps through them, one confirm tap per page.
 */
package privilege;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserHonorCache;
import common.config.GradeLevelTable;
import common.config.WealthLevelTable;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.ProfileUiHelper;

import java.util.List;

import ornament.MyOrnamentUI;

import privilege.adapter.NewPrivilegeAdapter;
import privilege.manager.PrivilegeManager;
import privilege.model.PrivilegeItem;

import task.detail.OnlineGradeDetailDialog;
import task.detail.WealthGradeDetailDialog;

public class PrivilegeUI extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in onInitView. refreshGrades writes to the grade views, so these lookups must have run
     * before any honor result is handled.
     */
    private RecyclingImageView blurAvatarView;
    private RecyclingImageView avatarView;
    private TextView wealthGradeTitle;
    private RecyclingImageView wealthGradeIcon;
    private ProgressBar wealthGradeProgress;
    private TextView wealthGradeCount;

    private TextView onlineGradeTitle;
    private RecyclingImageView onlineGradeIcon;
    private ProgressBar onlineGradeProgress;
    private TextView onlineGradeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set here because every findViewById in onInitView looks in it.
        setContentView(R.layout.ui_privileg);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        blurAvatarView = findViewById(R.id.rciv_blur_avatar);
        avatarView = findViewById(R.id.icon_avatar);

        wealthGradeTitle = findViewById(R.id.wealth_grade_title);
        wealthGradeIcon = findViewById(R.id.wealth_grade_icon);
        wealthGradeProgress = findViewById(R.id.wealth_grade_pg);
        wealthGradeCount = findViewById(R.id.tv_wealth_grade_count);

        onlineGradeTitle = findViewById(R.id.online_grade_title);
        onlineGradeIcon = findViewById(R.id.online_grade_icon);
        onlineGradeProgress = findViewById(R.id.online_grade_pg);
        onlineGradeCount = findViewById(R.id.tv_online_grade_count);

        // All five rows share this activity as their listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.room_root).setOnClickListener(this);
        findViewById(R.id.visitor_root).setOnClickListener(this);
        findViewById(R.id.chat_root).setOnClickListener(this);
        findViewById(R.id.wealth_grade_root).setOnClickListener(this);
        findViewById(R.id.online_grade_root).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        // Left icon, text title, nothing on the right. The calls that follow restyle the header
        // for the gradient background and hide the right view.
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getRootView().setBackgroundResource(R.drawable.group_profile_header_gradient);
        getHeader().getTitleView().setTextColor(Color.WHITE);
        getHeader().getLeftButton().setImageResource(R.drawable.common_exit_icon_selector);
        getHeader().getRightView().setVisibility(View.GONE);
        getHeader().getTitleView().setText(R.string.privilege);
        loadBlurAvatar();
        loadAvatar();

        // Only onNext acts, so an error or an empty result leaves the grade panels as they are in
        // the layout. The trailing false is passed through to ProfileUiHelper unchanged.
        ProfileUiHelper.loadUserHonor(MasterManager.getMasterId(), new Observer<UserHonor>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(UserHonor userHonor) {
                updateHonor(userHonor);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, false);

        checkNewPrivileges();
    }

    private void checkNewPrivileges() {
        List<PrivilegeItem> items = PrivilegeManager.getPrivileges();
        // A null or empty list means there is nothing new, and no dialog is built.
        if (items == null || items.size() <= 0)
            return;

        // Only the count is passed on. The pager's pages come from NewPrivilegeAdapter, not from
        // this list.
        showNewPrivileges(items.size());
    }

    private void showNewPrivileges(int size) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.view_new_privilege, null);
        ViewPager viewPager = contentView.findViewById(R.id.view_pager);
        Button confirmButton = contentView.findViewById(R.id.bt_confirm);
        viewPager.setAdapter(new NewPrivilegeAdapter(this));
        // The starting label depends on the count. With 3 items it reads privilege_next until the
        // last page. With 1 item it reads bubble_got from the start.
        confirmButton.setText(size > 1 ? R.string.privilege_next : R.string.bubble_got);

        builder.setView(contentView);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Consuming every touch turns off swiping, so pages change only through the confirm button
        // and each page is confirmed in order.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Switches the label once the last page is reached. It never switches back,
                // because paging only moves forward.
                if (position == viewPager.getAdapter().getCount() - 1) {
                    confirmButton.setText(R.string.bubble_got);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the adapter at tap time. This local shadows the method's size
                // parameter.
                int size = viewPager.getAdapter().getCount();

                int current = viewPager.getCurrentItem();

                // Passes the index of the page on screen, once per tap, before the dialog moves on
                // or closes.
                PrivilegeManager.removeVisible(current);

                // Example with a count of 3: taps on pages 0 and 1 slide forward, and the tap on
                // page 2 dismisses. A count of 1 dismisses on the first tap at page 0.
                if (size == 1 || current == size - 1) {
                    dialog.dismiss();
                } else {
                    viewPager.setCurrentItem(current + 1, true);
                }
            }
        });
    }

    private void loadBlurAvatar() {
        // Blurred copy of the user's avatar with radius 4. The same default drawable shows while
        // loading and on failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isBlur(true);
        builder.blurRadius(4);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        OrnamentAvatarLoader.loadAvatarWithOptions(MasterManager.getMasterId(), blurAvatarView, builder.build());
    }

    private void loadAvatar() {
        // Fully rounded avatar with the same default drawable for loading and failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        OrnamentAvatarLoader.loadAvatarWithOptions(MasterManager.getMasterId(), avatarView, builder.build());
    }

    @Override
    protected boolean handleMessage(Message msg) {

        // No messages are handled here, so every message returns false.
        return false;
    }


    private void updateHonor(final UserHonor userHonor) {

        // refreshGrades touches views, so the work is posted to the UI thread instead of running
        // on the thread that delivered onNext.
        Dispatcher.runOnUiThread(() -> refreshGrades(userHonor));
    }

    private void refreshGrades(UserHonor userHonor) {
        GradeLevelTable gradeLevelTable = ConfigTableManager.getConfigTable(GradeLevelTable.class);
        // If the grade table is not loaded, the online panel is left unchanged.
        if (gradeLevelTable != null) {
            // Grade 0 gets a fixed placeholder: Lv.0 text, the level-0 icon and a no-grade title.
            // Any other grade lets the table set the icon, title and text from the online minutes.
            if (gradeLevelTable.gradeOf(userHonor.getOnlineMinutes()) == 0) {
                onlineGradeCount.setText("Lv.0");
                onlineGradeIcon.setImageResource(R.drawable.icon_online_level_0);
                onlineGradeTitle.setText("暂无等级");
            } else {
                gradeLevelTable.setGradeIcon(onlineGradeIcon, onlineGradeTitle, userHonor.getOnlineMinutes());
                gradeLevelTable.setGradeText(onlineGradeCount, userHonor.getOnlineMinutes(), "");
            }
        }

        WealthLevelTable wealthLevelTable = ConfigTableManager.getConfigTable(WealthLevelTable.class);
        // The wealth panel is updated only when the wealth table is loaded. The icon and title go
        // through ProfileUiHelper, while the count text comes from the table.
        if (wealthLevelTable != null) {
            ProfileUiHelper.bindWealthLevel(wealthGradeIcon, wealthGradeTitle, userHonor.getWealth());
            wealthLevelTable.setLevelText(wealthGradeCount, userHonor.getWealth(), "");
        }
    }

    private void showWealthGradeDialog() {
        // Wealth is read from UserHonorCache for the current user, not from the honor last passed
        // to refreshGrades.
        long wealth = UserHonorCache.getHonor(MasterManager.getMasterId()).getWealth();
        WealthLevelTable wealthLevelTable = ConfigTableManager.getConfigTable(WealthLevelTable.class);
        if (wealthLevelTable == null)
            return;
        // The dialog opens only when wealth is below the required wealth of the level that
        // findLevel returns for it. Example: required 1000 and wealth 600 opens it, while wealth
        // 1000 does nothing. A missing table also does nothing.
        long nextLeftUntilLevel = wealthLevelTable.findLevel(wealth).getRequiredWealth();
        if (wealth < nextLeftUntilLevel)
            new WealthGradeDetailDialog(this).show();
    }

    private void showOnlineGradeDialog() {
        // Opens on every tap, with no table check.
        new OnlineGradeDetailDialog(this).show();
    }

    @Override
    public void onClick(View v) {
        // Ids other than the five registered rows fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.room_root:
                RoomVisitorRecordUI.launch(this);
                break;
            case R.id.visitor_root:
                VisitorRecordUI.launch(this);
                break;
            case R.id.chat_root:
                MyOrnamentUI.start(this);
                break;
            case R.id.wealth_grade_root:
                showWealthGradeDialog();
                break;
            case R.id.online_grade_root:
                showOnlineGradeDialog();
                break;
            default:
        }
    }
}
