/*
 * Shows a level-up pop for one of three level kinds, chosen by type: 0 online grade, 1 wealth, 2
 * charm. bindViewData picks the colour, badge drawable and format string for that kind. It asks
 * the matching config table to fill the icon and the title, then writes "Lv.<level>" into the
 * value text and the description text. The priority is 3 and the pop is full screen, so showPop
 * starts the particle effect for it.
 */
package task.pop;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;

import com.torvedor.music.R;

import common.config.model.CharmGrade;
import common.config.model.ConfigRow;
import common.cache.UserCardLoader;
import common.config.CharmLevelTable;
import common.config.GradeLevelTable;
import common.config.WealthLevelTable;

public class LevelUpPopModel extends TaskPopBaseModel {
    /**
     * type selects the level kind (0, 1 or 2); level is both the number displayed and the key
     * looked up in the config tables.
     */
    private int type, level;

    /**
     * Leaves type and level at 0, which selects the online-grade branch with level 0.
     */
    public LevelUpPopModel(){

    }
    public LevelUpPopModel(int type, int level) {
        this.type = type;
        this.level = level;
    }

    @Override
    protected boolean bindViewData(ViewGroup rootView) {
        TextView value = rootView.findViewById(R.id.pop_level_value);
        TextView titleText = rootView.findViewById(R.id.pop_level_title);
        TextView describeText = rootView.findViewById(R.id.pop_level_describe);
        ImageView icon = rootView.findViewById(R.id.pop_level_icon);
        ImageView describeIcon = rootView.findViewById(R.id.pop_title_type);
        int describeC = 0, valueRes = 0, describeRes = 0;
        // Each case sets the colour, the badge drawable and the format string together, then fills
        // the icon and title from that kind's table.
        switch (type) {
            case 0:
                describeC = rootView.getContext().getResources().getColor(R.color.task_pop_online);
                valueRes = R.drawable.pop_online;
                describeRes = R.string.task_pop_online;
                showOnlineLevel(icon,titleText);
                break;
            case 1:
                describeC = rootView.getContext().getResources().getColor(R.color.task_pop_wealth);
                valueRes = R.drawable.pop_wealth;
                describeRes = R.string.task_pop_wealth;
                showWealthLevel(icon,titleText);
                break;
            case 2:
                describeC = rootView.getContext().getResources().getColor(R.color.task_pop_charm);
                valueRes = R.drawable.pop_charm;
                describeRes = R.string.task_pop_charm;
                showCharmLevel(icon,titleText);
                break;
        }
        value.setTextColor(describeC);
        // For example, level 5 displays "Lv.5".
        value.setText("Lv." + level);
        describeText.setTextColor(describeC);
        describeIcon.setImageResource(valueRes);
        // The description string resource takes "Lv.<level>" as its format argument, so the same
        // text appears in both views.
        describeText.setText(rootView.getContext().getString(describeRes, "Lv." + level));
        return true;
    }

    private void showOnlineLevel(ImageView imgView,TextView describe){
        // When the table is not loaded (null), the icon and title keep whatever the layout
        // defines.
        GradeLevelTable table = ConfigTableManager.getConfigTable(GradeLevelTable.class);
        if (table != null) {
            // setGradeIcon receives the grade row for this level and fills both the icon and the
            // title text.
            table.setGradeIcon(imgView, describe, table.findGradeById(level));
        }
    }

    private void showWealthLevel(ImageView imgView,TextView describe){
        WealthLevelTable table = ConfigTableManager.getConfigTable(WealthLevelTable.class);
        if (table != null) {
            // The wealth row supplies only the title name; the icon is set from the level number
            // itself.
            ConfigRow level_row = table.getLevelByNumber(level);
            table.setLevelIcon(imgView, level);
            describe.setText(level_row.getName());
        }
    }


    private void showCharmLevel(ImageView imgView,TextView describe){
        CharmLevelTable table = ConfigTableManager.getConfigTable(CharmLevelTable.class);
        if (table != null) {
            CharmGrade level_row = table.findLevelById(level);
            // The master profile's gender is used twice: once to pick the icon variant and once to
            // choose the female or male title.
            int gender = UserCardLoader.getMasterProfile().getGenderType();
            table.setLevelIcon(imgView, level, gender);
            // 性别类型 2 使用女性称号
            describe.setText(gender == 2 ? level_row.getFemaleName(): level_row.getMaleName());
        }
    }

    @Override
    public String toString() {
        // Debug text with the kind and level; e.g. type 1, level 7 gives "type = 1  level = 7".
        return "HonorPopModel: type = " + type + "  level = " + level;
    }

    @Override
    protected int getPriority() {
        // With compareTo, a higher priority sorts first, so this pop goes ahead of
        // BindPhonePopModel (1) and behind TaskDoneModel (4).
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pop_level_up;
    }

    @Override
    protected boolean isFullScreen() {
        // True makes showPop start the particle effect for this pop.
        return true;
    }
}
