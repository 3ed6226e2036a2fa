/*
 * Fills the shared level dialog with the master user's online-time levels: the previous, current
 * and next level across the three columns, with the hint from GradeLevelTable.nextGradeTip shown
 * in every case. Level 0 gets fixed placeholder content in the middle and no side columns.
 */
package task.detail;

import android.content.Context;
import android.view.View;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.cache.UserHonorCache;
import common.config.model.GradeLevel;
import common.config.GradeLevelTable;

public class OnlineGradeDetailDialog extends RenlaliaDetailDialog {

    public OnlineGradeDetailDialog(Context context) {
        super(context);
    }

    @Override
    public void refresh() {
        titleText.setText(getStringRes(R.string.renlalia_online_title));

        GradeLevelTable table = ConfigTableManager.getConfigTable(GradeLevelTable.class);
        UserCardLoader.refreshCache();
        UserHonor honor = UserHonorCache.getHonor(MasterManager.getMasterId());
        int time = honor.getOnlineMinutes();
        if (table != null) {
            GradeLevel previousLevel = table.previousGrade(time);
            GradeLevel currentLevel = table.findGrade(time);
            GradeLevel nextLevel = table.nextGrade(time);

            secondTitleText.setText(table.nextGradeTip(getContext(), time));
            // Level 0 hides the side columns and bars and puts a fixed icon and labels in the
            // middle.
            if (currentLevel.getLevel() == 0) {
                setRowsVisibility(View.INVISIBLE);
                middleIcon.setImageResource(R.drawable.icon_online_level_0);
                middleTitle.setText("Lv.0");
                middleSecondTitle.setText("暂无等级");
            } else {
                setRowsVisibility(View.VISIBLE);

                // Both bounds are in hours, so the time is divided by 60 below to match. Example:
                // 150 minutes in a level from 2 to 4 hours gives (2.5 - 2) / 2 * 100 = 25.
                float leftMinuteOfCurrentLevel = currentLevel.getMinHours();
                float rightMinuteOfCurrentLevel = currentLevel.getMaxHours();
                int achieveRate = Math.round(Math.abs(time / 60f - leftMinuteOfCurrentLevel) /
                        Math.abs(rightMinuteOfCurrentLevel - leftMinuteOfCurrentLevel) * 100);

                table.setGradeIcon(leftIcon, leftSecondTitle, previousLevel);
                table.setGradeLevelText(leftTitle, previousLevel);

                table.setGradeIcon(middleIcon, middleSecondTitle, currentLevel);
                table.setGradeLevelText(middleTitle, currentLevel);

                if (nextLevel != null) {
                    table.setGradeIcon(rightIcon, rightSecondTitle, nextLevel);
                    table.setGradeLevelText(rightTitle, nextLevel);

                    // The first bar is always full; only the second carries the progress within
                    // the current level.
                    firstProgress.setProgress(100);
                    secondProgress.setProgress(achieveRate);
                } else {
                    // At the top level the side columns are hidden again, even though the left one
                    // was already bound, leaving only the middle.
                    setRowsVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
