/*
 * Shows one user's charm, wealth and online-time levels in a dialog, each section with the current
 * level, the next level, a progress bar and a hint. setupViews binds every view, wires the
 * buy-coins and help buttons, then calls loadHonor. loadHonor reads the user's cached card and
 * honor and fills all three sections only when both exist and the honor is not dirty; otherwise
 * the layout's own contents stay. Each update method fetches its level table from
 * ConfigTableManager and does nothing when the table is absent. The help button opens a level
 * explanation page in the in-app browser.
 */
package task.detail;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.cache.UserHonorCache;
import common.cache.VersionManager;
import common.config.model.CharmGrade;
import common.config.model.ConfigRow;
import common.config.model.GradeLevel;
import common.config.CharmLevelTable;
import common.config.GradeLevelTable;
import common.config.WealthLevelTable;
import common.ui.BaseMessageDialog;
import common.ui.BrowserUI;
import common.ui.ProfileUiHelper;

import shop.BuyCoinActUI;

public class GradeDetailDialog extends BaseMessageDialog {

    // fuction
    private int userId;

    // UI
    private RecyclingImageView charmIcon, charmCurrentIcon, charmNextIcon;
    private TextView charmLevelText, charmTitleText, charmCurrentLevelText, charmNextLevelText;
    private ProgressBar charmProgress;
    private TextView charmNextTips;
    /**
     * Each of the three sections uses the same set of views: a header icon with level and title
     * text, an icon and label for the current and for the next level, a progress bar and a hint
     * text.
     */
    private RecyclingImageView wealthIcon, wealthCurrentIcon, wealthNextIcon;
    private TextView wealthLevelText, wealthTitleText, wealthCurrentLevelText, wealthNextLevelText;
    private ProgressBar wealthProgress;
    private TextView wealthNextTips;
    private RecyclingImageView onlineIcon, onlineCurrentIcon, onlineNextIcon;
    private TextView onlineLevelText, onlineTitleText, onlineCurrentLevelText, onlineNextLevelText;
    private ProgressBar onlineProgress;
    private TextView onlineNextTips;

    /**
     * Only stores the id; the views are filled later, from setupViews.
     */
    public GradeDetailDialog(Context context, int userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected void setupViews() {
        setContentView(R.layout.view_my_grade_detail);
        charmIcon = (RecyclingImageView) findView(R.id.icon_charm_grade);
        charmCurrentIcon = (RecyclingImageView) findView(R.id.icon_charm_grade_current_level);
        charmNextIcon = (RecyclingImageView) findView(R.id.icon_charm_grade_next_level);
        charmLevelText = (TextView) findView(R.id.text_charm_grade_level);
        charmTitleText = (TextView) findView(R.id.text_charm_grade_title);
        charmCurrentLevelText = (TextView) findView(R.id.text_charm_current_level);
        charmNextLevelText = (TextView) findView(R.id.text_charm_next_level);
        charmProgress = (ProgressBar) findView(R.id.progress_charm);
        charmNextTips = (TextView) findView(R.id.text_charm_next_level_tips);

        wealthIcon = (RecyclingImageView) findView(R.id.icon_wealth_grade);
        wealthCurrentIcon = (RecyclingImageView) findView(R.id.icon_wealth_grade_current_level);
        wealthNextIcon = (RecyclingImageView) findView(R.id.icon_wealth_grade_next_level);
        wealthLevelText = (TextView) findView(R.id.text_wealth_grade_level);
        wealthTitleText = (TextView) findView(R.id.text_wealth_grade_title);
        wealthCurrentLevelText = (TextView) findView(R.id.text_wealth_current_level);
        wealthNextLevelText = (TextView) findView(R.id.text_wealth_next_level);
        wealthProgress = (ProgressBar) findView(R.id.progress_wealth);
        wealthNextTips = (TextView) findView(R.id.text_wealth_next_level_tips);

        onlineIcon = (RecyclingImageView) findView(R.id.icon_online_grade);
        onlineCurrentIcon = (RecyclingImageView) findView(R.id.icon_online_grade_current_level);
        onlineNextIcon = (RecyclingImageView) findView(R.id.icon_online_grade_next_level);
        onlineLevelText = (TextView) findView(R.id.text_online_grade_level);
        onlineTitleText = (TextView) findView(R.id.text_online_grade_title);
        onlineCurrentLevelText = (TextView) findView(R.id.text_online_current_level);
        onlineNextLevelText = (TextView) findView(R.id.text_online_next_level);
        onlineProgress = (ProgressBar) findView(R.id.progress_online);
        onlineNextTips = (TextView) findView(R.id.text_online_next_level_tips);

        findView(R.id.button_buy_more_coins).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opens the coin purchase screen without closing this dialog.
                BuyCoinActUI.start(getContext());
            }
        });

        findView(R.id.my_grad_help).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showLevelExplain();
            }
        });

        // Must run after the bindings above, because the update methods write into those fields.
        loadHonor();
    }

    private void loadHonor() {
        UserCard userCard = UserCardLoader.loadCard(userId, null);
        UserHonor honor = UserHonorCache.getHonor(userId);

        // A dirty honor is skipped just like a missing card or honor, leaving all three sections
        // unfilled; the card is needed only for the gender that the charm section uses.
        if (userCard != null && honor != null && !honor.isDirty()) {
            int gender = userCard.getGenderType();
            updateCharmGrade(honor, gender);
            updateWealthGrade(honor);
            updateOnlineGrade(honor);
        }
    }

    /**
     * Charm is the only section whose icons and title depend on the user's gender. The header and
     * the current-level slot both show the level for the current charm value.
     */
    private void updateCharmGrade(UserHonor honor, int gender) {
        CharmLevelTable levelTable = ConfigTableManager.getConfigTable(CharmLevelTable.class);
        if (levelTable != null && honor != null) {
            long charm = honor.getCharm();
            levelTable.setCharmIcon(charmIcon, charm, gender);
            levelTable.setCharmText(charmTitleText, charm, gender);
            levelTable.setCharmTextWithPrefix(charmLevelText, charm, "");

            levelTable.setCharmIcon(charmCurrentIcon, charm, gender);
            levelTable.setCharmTextWithPrefix(charmCurrentLevelText, charm, "");

            // A null next grade means the charm already sits in the top level, which selects the
            // else branch.
            CharmGrade nextCharmGrade = levelTable.findNextLevelByCharm(charm);
            if (nextCharmGrade != null) {
                levelTable.setCharmIcon(charmNextIcon, nextCharmGrade.getMinCharm(), gender);
                charmNextLevelText.setText("Lv." + nextCharmGrade.getLevel());
                // The hint gets the charm still missing: with the next level starting at 300 and
                // charm at 150, it formats 150.
                String format = getFormattedString(R.string.profile_charm_next_level_tips, nextCharmGrade.getMinCharm() - charm);
                charmNextTips.setText(format);

                CharmGrade currentCharmGrade = levelTable.findLevelByCharm(charm);
                long charmGradeMax = currentCharmGrade.getMaxCharm();
                long charmGradeMin = currentCharmGrade.getMinCharm();
                // progress within the current level, in percent
                float progress = (charm - charmGradeMin) * 1f / (charmGradeMax - charmGradeMin) * 1f * 100;
                // Worked example: charm 150 in a level spanning 100 to 300 gives 50 / 200 * 100 =
                // 25; the cast truncates, so 99.9 would show as 99.
                charmProgress.setProgress((int)progress);
            } else {
                // Top level: the next slot repeats the current level, the hint says the grade is
                // topped and the bar is full.
                levelTable.setCharmIcon(charmNextIcon, charm, gender);
                levelTable.setCharmTextWithPrefix(charmNextLevelText, charm, "");
                charmNextTips.setText(getStringRes(R.string.profile_grade_topped));
                charmProgress.setProgress(100);
            }
        }
    }

    /**
     * Wealth icons and titles go through ProfileUiHelper, while level numbers come from
     * WealthLevelTable; the current-level icon is bound with no title view.
     */
    private void updateWealthGrade(UserHonor honor) {
        WealthLevelTable levelTable = ConfigTableManager.getConfigTable(WealthLevelTable.class);
        if (levelTable != null && honor != null) {
            long wealth = honor.getWealth();
            ProfileUiHelper.bindWealthLevel(wealthIcon, wealthTitleText, wealth);
            levelTable.setLevelText(wealthLevelText, wealth, "");

            ProfileUiHelper.bindWealthLevel(wealthCurrentIcon, null, wealth);
            levelTable.setLevelText(wealthCurrentLevelText, wealth, "");

            ConfigRow nextLevel = levelTable.getNextLevel(wealth);
            if (nextLevel != null) {
                // The next slot is bound from the table row itself rather than from a wealth
                // value.
                ProfileUiHelper.bindWealthLevel(wealthNextIcon, null, nextLevel);
                levelTable.setLevelText(wealthNextLevelText, nextLevel);
                // The hint gets the wealth still missing to reach the next row's minimum.
                String wealthFormat = getFormattedString(R.string.profile_wealth_next_level_tips,
                        nextLevel.getMinWealth() - wealth);
                wealthNextTips.setText(wealthFormat);

                ConfigRow currentLevel = levelTable.findLevel(wealth);
                long wealthGradeMax = currentLevel.getMaxWealth();
                long wealthGradeMin = currentLevel.getMinWealth();
                // progress within the current level, in percent
                float progress = (wealth - wealthGradeMin) * 1f / (wealthGradeMax - wealthGradeMin) * 1f * 100;
                // Same formula as the charm section: wealth 1500 in a level from 1000 to 3000
                // gives 500 / 2000 * 100 = 25.
                wealthProgress.setProgress((int)progress);

            } else {
                // Top level: the next slot repeats the current level, the hint says topped and the
                // bar is full.
                ProfileUiHelper.bindWealthLevel(wealthNextIcon, null, wealth);
                levelTable.setLevelText(wealthNextLevelText, wealth, "");

                wealthNextTips.setText(getStringRes(R.string.profile_grade_topped));
                wealthProgress.setProgress(100);
            }
        }
    }

    /**
     * Unlike the other two sections, the hint text comes whole from GradeLevelTable.nextGradeTip
     * rather than from a local format string.
     */
    private void updateOnlineGrade(UserHonor honor) {
        GradeLevelTable levelTable = ConfigTableManager.getConfigTable(GradeLevelTable.class);
        if (levelTable != null && honor != null) {
            int onlineTime = honor.getOnlineMinutes();
            levelTable.setGradeIcon(onlineIcon, onlineTitleText, onlineTime);
            levelTable.setGradeText(onlineLevelText, onlineTime, "");

            levelTable.setGradeIcon(onlineCurrentIcon, null, onlineTime);
            levelTable.setGradeText(onlineCurrentLevelText, onlineTime, "");

            GradeLevel nextLevel = levelTable.nextGrade(onlineTime);
            if (nextLevel != null) {
                levelTable.setGradeIcon(onlineNextIcon, null, nextLevel);
                levelTable.setGradeLevelText(onlineNextLevelText, nextLevel);
                onlineNextTips.setText(levelTable.nextGradeTip(getContext(), onlineTime));

                GradeLevel currentLevel = levelTable.findGrade(onlineTime);
                float onlineGradeMax = currentLevel.getMaxHours() * 60;
                float onlineGradeMin = currentLevel.getMinHours() * 60;
                // level bounds are in hours, online time in minutes
                float progress = (onlineTime - onlineGradeMin) * 1f / (onlineGradeMax - onlineGradeMin) * 1f * 100;
                // Example: 90 minutes in a level from 1 to 3 hours gives (90 - 60) / (180 - 60) *
                // 100 = 25.
                onlineProgress.setProgress((int)progress);

            } else {
                // Top level: the next slot repeats the current level and the bar is set full.
                levelTable.setGradeIcon(onlineNextIcon, null, onlineTime);
                levelTable.setGradeText(onlineNextLevelText, onlineTime, "");

                onlineProgress.setProgress(100);
            }
        }
    }

    /**
     * Opens the level explanation page in the in-app browser, passing the installed version, the
     * master user's id and that id's token from UserCardLoader; the master id is used even when
     * the dialog shows another user.
     */
    private void showLevelExplain() {
        BrowserUI.start(getContext(), "http://www.app.example/level_explain", true, true,
                VersionManager.getInstalledVersion(), MasterManager.getMasterId(),
                UserCardLoader.getToken(MasterManager.getMasterId()));
    }
}
