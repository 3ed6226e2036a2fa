/*
 * Fills the shared level dialog with the master user's wealth levels: the previous, current and
 * next level across the three columns, the upgrade hint from WealthLevelTable, and a charge
 * button. Unlike the online variant, the middle column is bound in every case, including level 0.
 */
package task.detail;

import android.content.Context;
import android.view.View;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;

import com.torvedor.music.R;

import common.cache.UserHonorCache;
import common.config.model.ConfigRow;
import common.config.WealthLevelTable;
import common.ui.ProfileUiHelper;

import shop.BuyCoinActUI;

public class WealthGradeDetailDialog extends RenlaliaDetailDialog {

    public WealthGradeDetailDialog(Context context) {
        super(context);
    }

    @Override
    public void refresh() {
        titleText.setText(getStringRes(R.string.renlalia_wealth_title));
        long wealth = UserHonorCache.getHonor(MasterManager.getMasterId()).getWealth();
        WealthLevelTable table = ConfigTableManager.getConfigTable(WealthLevelTable.class);
        secondTitleText.setText(table.getUpgradeTip(getContext(), wealth));
        WealthLevelTable levelTable = ConfigTableManager.getConfigTable(WealthLevelTable.class);
        if (levelTable != null) {
            ConfigRow previousLevel = levelTable.getPreviousLevel(wealth);
            ConfigRow currentLevel = levelTable.findLevel(wealth);
            ConfigRow nextLevel = levelTable.getNextLevel(wealth);

            //暂无等级
            if (currentLevel.getLevel() == 0) {
                setRowsVisibility(View.INVISIBLE);
            } else {
                //有等级
                setRowsVisibility(View.VISIBLE);

                long leftWealthOfCurrentLevel = currentLevel.getMinWealth();
                long rightWealthOfCurrentLevel = currentLevel.getMaxWealth();
                // The float cast before dividing keeps the ratio from truncating to 0 in long
                // arithmetic. Example: wealth 1500 in a level from 1000 to 3000 gives 500 / 2000 *
                // 100 = 25.
                int achieveRate = Math.round(Math.abs(wealth - leftWealthOfCurrentLevel) / (float) Math.abs(rightWealthOfCurrentLevel - leftWealthOfCurrentLevel) * 100);

                ProfileUiHelper.bindWealthLevel(leftIcon, leftSecondTitle, previousLevel);
                levelTable.setLevelText(leftTitle, previousLevel);
                if (nextLevel != null) {
                    ProfileUiHelper.bindWealthLevel(rightIcon, rightSecondTitle, nextLevel);
                    levelTable.setLevelText(rightTitle, nextLevel);
                    firstProgress.setProgress(100);
                    secondProgress.setProgress(achieveRate);
                } else {
                    // At the top level the side columns are hidden even though the left one was
                    // just bound.
                    setRowsVisibility(View.INVISIBLE);
                }
            }
            // Runs for every level, so a level-0 user still sees the current row in the middle.
            ProfileUiHelper.bindWealthLevel(middleIcon, middleSecondTitle, currentLevel);
            levelTable.setLevelText(middleTitle, currentLevel);

            // The charge button appears only when the table was found.
            chargeButton.setVisibility(View.VISIBLE);
            chargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before starting the coin purchase screen, unlike the buy button in
                    // GradeDetailDialog.
                    dismiss();
                    BuyCoinActUI.start(getContext());
                }
            });
        }
    }
}
