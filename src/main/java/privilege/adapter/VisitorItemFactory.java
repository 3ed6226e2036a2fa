/*
 * Builds the visitor privilege entries for a master id by pairing that id's config records with
 * localized format strings and a fixed sequence of icons.
 */
package privilege.adapter;

import android.content.Context;

import com.torvedor.music.R;

import common.config.model.ConfigRecord;
import common.config.ConfigDataTable;

import java.util.ArrayList;
import java.util.List;

import profile.label2.visitor.VisitorManagerProvider;

import privilege.model.PrivilegeInfo;

/**
 * 访客权限item工厂
 */

public class VisitorItemFactory {
    private static final int[] ICON_RES_IDS = {R.drawable.icon_wealth_level_1, R.drawable.icon_wealth_level_2, R.drawable.icon_wealth_level_11,
            R.drawable.icon_wealth_level_20, R.drawable.icon_wealth_level_29};
    public static List<PrivilegeInfo> buildVisitorItems(Context context, int masterId) {
        List<PrivilegeInfo> infoList = new ArrayList<>();
        ConfigDataTable dataTable = VisitorManagerProvider.getInstance().getVisitorData(masterId);
        String[] strings = context.getResources().getStringArray(R.array.visitor_rules);
        if (dataTable != null) {
            int dataTableCount = dataTable.getSize();
            List<ConfigRecord> records = dataTable.getAllItems();
            // When index 0 holds a record, it is dropped and the count is reduced, so
            // records.get(i) then pairs with strings[i].
            if (dataTable.getItem(0) != null) {
                dataTableCount--;
                records.remove(0);
            }
            // Only as many entries as the shortest of the three sources are built. For example, 6
            // records left after removal, 4 strings and 5 icons give 4 entries. A null table
            // yields an empty list.
            int minCount = Math.min(Math.min(dataTableCount, strings.length), ICON_RES_IDS.length);
            for (int i = 0; i < minCount; i++) {
                infoList.add(new PrivilegeInfo(ICON_RES_IDS[i], String.format(strings[i], records.get(i).getValue())));
            }
        }
        return infoList;
    }
}
