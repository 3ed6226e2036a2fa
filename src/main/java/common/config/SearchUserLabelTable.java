/*
 * Reads label elements into LabelItem objects, each holding a string id, a name, a numeric order
 * and a category. The category is resolved through the user label table. That table is looked up
 * once per load through ConfigTableManager, so categories come from whatever it holds at the
 * moment this table loads. getLabels exposes the resulting list.
 */
package common.config;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;

import common.config.model.LabelItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 查找用户标签
 */
public class SearchUserLabelTable extends ConfigTable {
    private List<LabelItem> searchUserLabels = new ArrayList<>();

    @Override
    public String getName() {
        return "search-user-labels";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    @Override
    public int getSize() {
        return searchUserLabels.size();
    }

    @Override
    protected void load(Object source) {
        searchUserLabels.clear();
        parseSearchUserLabels((XmlPullParser) source);
    }

    private void parseSearchUserLabels(XmlPullParser xpp) {
        try {
            // Fetched once before the loop and shared by every label. Each label's category
            // attribute is passed to its getCategory.
            UserLabelTable userLabelTable = ConfigTableManager.getConfigTable(UserLabelTable.class);
            int eventType = xpp.next();
            while (!"search-user-labels".equalsIgnoreCase(xpp.getName())) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equalsIgnoreCase("label")) {
                        String labelId = xpp.getAttributeValue(null, "id");
                        String labelName = xpp.getAttributeValue(null, "name");
                        String labelOrder = xpp.getAttributeValue(null, "order");
                        String labelCategory = xpp.getAttributeValue(null, "category");
                        // The order attribute is required. A missing or non-numeric value skips
                        // this label, and parsing continues with the next. The id is kept as a
                        // string.
                        try {
                            LabelItem labelInfo = new LabelItem(labelId, labelName, Integer.parseInt(labelOrder),
                                    userLabelTable.getCategory(labelCategory));
                            searchUserLabels.add(labelInfo);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the backing list itself, so the next load changes what callers hold.
     */
    public List<LabelItem> getLabels() {
        return searchUserLabels;
    }
}
