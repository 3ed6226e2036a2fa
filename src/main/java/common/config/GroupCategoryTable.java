/*
 * Parses group categories from XML into an ordered list of id, name and background colour, reading
 * until a tag named "group-categories". load clears the list first, so a reload replaces it.
 * findCategoryById matches ids as strings, and getCategories hands out the live list.
 */
package common.config;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import common.config.model.GroupCategory;

/**
 * 群组分类表
 */
public class GroupCategoryTable extends ConfigTable {

    private List<GroupCategory> categories = new ArrayList<>();

    @Override
    public int getSize() {
        return categories.size();
    }

    @Override
    protected void load(Object data) {
        categories.clear();
        parseCategories((XmlPullParser) data);
    }

    private void parseCategories(XmlPullParser parser) {
        try {
            int event = parser.next();
            while (!"group-categories".equalsIgnoreCase(parser.getName())) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("category")) {
                            String id = parser.getAttributeValue(null, "id");
                            String categoryName = parser.getAttributeValue(null, "name");
                            String bgcolor = parser.getAttributeValue(null, "bgcolor");

                            // Attribute values are stored as given, with no parsing or defaults,
                            // so ids stay strings.
                            categories.add(new GroupCategory(id, categoryName, bgcolor));
                        }
                        break;
                }
                event = parser.next();
            }
        }catch (XmlPullParserException e) {
            // Errors are only logged; categories read before the failure are kept.
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    public GroupCategory findCategoryById(int category) {
        // 0 means no category, so it returns null without scanning.
        if (category == 0) {
            return null;
        } else {
            // Matching is by exact text. Example: 12 becomes "12", so a stored id "012" would not
            // match.
            String id = String.valueOf(category);

            for (GroupCategory category1 : categories) {
                if (category1.getId().equals(id)) {
                    return category1;
                }
            }

            return null;
        }
    }

    public List<GroupCategory> getCategories() {
        // This is the internal list, so changes a caller makes alter the table, and a reload
        // clears what the caller holds.
        return categories;
    }

    @Override
    public String getName() {
        return "group-categories";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }
}
