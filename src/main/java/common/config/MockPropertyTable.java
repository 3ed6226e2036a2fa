/*
 * Reads the "mock-property" XML config into a list of MockProperty entries, each with an id, text
 * and icon, and serves them as a whole list or by id. load() empties the list, then hands the pull
 * parser to parseProperties. That method adds one entry per "property" start tag until it meets an
 * element named like the root.
 */
package common.config;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import common.config.model.MockProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MockPropertyTable extends ConfigTable {
    private List<MockProperty> properties = new ArrayList<>();

    public MockPropertyTable() {
    }

    @Override
    public String getName() {
        return "mock-property";
    }

    @Override
    public int getSize() {
        return properties.size();
    }

    @Override
    protected void load(Object obj) {
        // Clearing first makes a reload replace, not append to, the existing entries.
        properties.clear();
        parseProperties((XmlPullParser) obj);
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    private void parseProperties(XmlPullParser pullParser) {
        try {
            int eventType;
            if (properties == null) {
                properties = new ArrayList<>();
            }
            eventType = pullParser.next();
            while (!"mock-property".equalsIgnoreCase(pullParser.getName())) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (pullParser.getName().equalsIgnoreCase("property")) {
                            String idStr = pullParser.getAttributeValue(null, "id");
                            String text = pullParser.getAttributeValue(null, "text");
                            String icon = pullParser.getAttributeValue(null, "icon");
                            // A missing or empty id attribute gives id 0.
                            int id = 0;
                            if (!TextUtils.isEmpty(idStr)) {
                                // A non-numeric id throws, the catch below ends the parse, and
                                // only properties read before it remain.
                                id = Integer.parseInt(idStr);
                            }
                            // Text and icon are stored as read and can be null when the attribute
                            // is absent.
                            properties.add(new MockProperty(id, text, icon));
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            // Failures are printed and swallowed, so load() always returns normally.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the table's own list, not a copy. Changes made through it show in getSize and
     * getProperty, and the next load empties it.
     */
    public List<MockProperty> getProperties() {
        return properties;
    }

    /**
     * Returns the first non-null entry whose id matches, in document order, or null when none
     * does.
     */
    public MockProperty getProperty(int id) {
        if (!properties.isEmpty()) {
            for (MockProperty item : properties) {
                if (item != null && item.getId() == id) {
                    return item;
                }
            }
        }
        return null;
    }
}
