/*
 * Parses a two-level XML section of label categories, each holding ordered labels, and indexes
 * every label by id. load clears both collections, walks the parser until a tag named user-labels,
 * then sorts the categories and each category's labels by their natural ordering. A category is
 * added only when its end tag is reached, so the local category carries the one being filled
 * between events, and labels outside a valid category are ignored.
 */
package common.config;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import common.config.model.LabelGroup;
import common.config.model.LabelItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserLabelTable extends ConfigTable{
    private List<LabelGroup> categories;
    /**
     * Labels keyed by id across all categories; a repeated id replaces the earlier map entry while
     * both labels stay in their category lists, so getSize counts distinct ids.
     */
    private Map<String, LabelItem> labelsById;

    public UserLabelTable() {
        categories = new ArrayList<>();
        labelsById = new HashMap<>();
    }

    @Override
    public int getSize() {
        return labelsById.size();
    }

    @Override
    protected void load(Object data) {
        XmlPullParser parser = (XmlPullParser) data;
        categories.clear();
        labelsById.clear();

        parseCategories(parser);
        sortAll();
    }

    private void parseCategories(XmlPullParser parser) {
        LabelGroup category = null;
        int type;
        try {
            type = parser.next();
            while (!"user-labels".equalsIgnoreCase(parser.getName())) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        // Category id, name and colour are kept as raw strings; only order is
                        // parsed.
                        if (tagName.equalsIgnoreCase("category")) {
                            String categoryId = parser.getAttributeValue(null, "id");
                            String categoryName = parser.getAttributeValue(null, "name");
                            String bgColor = parser.getAttributeValue(null, "bgcolor");
                            String strOrder = parser.getAttributeValue(null, "order");

                            // order has no empty check. A missing or non-numeric value skips this
                            // category and its labels, and parsing continues with the next elements.
                            int order;
                            try {
                                order = Integer.parseInt(strOrder);
                            } catch (NumberFormatException e) {
                                category = null;
                                break;
                            }
                            category = new LabelGroup(categoryId, categoryName, bgColor, order, new ArrayList<>());
                        } else {
                            if (category != null && tagName.equalsIgnoreCase("label")) {
                                String labelId = parser.getAttributeValue(null, "id");
                                String labelName = parser.getAttributeValue(null, "name");
                                String labelOrder = parser.getAttributeValue(null, "order");

                                int order;
                                try {
                                    order = Integer.parseInt(labelOrder);
                                } catch (NumberFormatException e) {
                                    // A label with a missing or non-numeric order is skipped: this
                                    // break leaves the switch and the loop reads the next event.
                                    break;
                                }
                                LabelItem label = new LabelItem(labelId, labelName, order, category);
                                // Each label keeps a reference to its category, and the same
                                // object sits in both the category list and labelsById.
                                category.getLabels().add(label);
                                labelsById.put(label.getId(), label);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A category whose order failed to parse is null here, so its end tag adds
                        // nothing.
                        if (parser.getName().equalsIgnoreCase("category") && category != null) {
                            categories.add(category);
                            category = null;
                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sortAll() {
        Collections.sort(categories);
        for (LabelGroup category : categories) {
            Collections.sort(category.getLabels());
        }
    }

    public LabelGroup getCategory(String categoryId) {
        for (LabelGroup category : categories) {
            // Scans in sorted order and returns the first category with an equal id, or null when
            // none matches.
            if (category.getId().equals(categoryId)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Returns the table's own sorted list, which the next load clears and refills.
     */
    public List<LabelGroup> getCategories() {
        return categories;
    }

    @Override
    public String getName() {
        return "user-labels";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }
}
