/*
 * Loads medal types from the "medal-types" XML config into a list and lets callers look one up by
 * id. load() empties the list, then walks the pull parser. Each "type" start tag becomes a
 * MedalType with its name and a color parsed into an Android color int. Reading stops at the next
 * element named like the root.
 */
package common.config;

import android.graphics.Color;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import common.config.model.MedalType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 勋章配置表
 */
public class MedalTypeTable extends ConfigTable {
    private List<MedalType> medalTypes = new ArrayList<>();

    public MedalTypeTable() {
    }

    @Override
    public String getName() {
        return "medal-types";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    @Override
    public int getSize() {
        return medalTypes.size();
    }

    @Override
    protected void load(Object source) {
        // Clearing first makes a reload replace the previous medal types instead of appending to
        // them.
        medalTypes.clear();
        parseMedalTypes((XmlPullParser) source);
    }

    private void parseMedalTypes(XmlPullParser pullParser) {
        try {
            int eventType = pullParser.next();
            while (!"medal-types".equalsIgnoreCase(pullParser.getName())) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (pullParser.getName().equalsIgnoreCase("type")) {
                            String idStr = pullParser.getAttributeValue(null, "id");
                            String title = pullParser.getAttributeValue(null, "name");
                            String color = pullParser.getAttributeValue(null, "color");
                            // A missing id attribute gives id 0.
                            int id = 0;
                            if (!TextUtils.isEmpty(idStr)) {
                                id = Integer.parseInt(idStr);
                            }
                            // Color.parseColor takes strings such as "#RRGGBB" or a named color. A
                            // null or unrecognized value throws; the catch below ends the parse,
                            // so types after it are not loaded.
                            medalTypes.add(new MedalType(id, title, Color.parseColor(color)));
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            // Errors are printed and swallowed, leaving the list with the types parsed before the
            // failure.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans in document order and returns the first match, so with duplicate ids the earlier entry
     * wins. Returns null when no type has that id.
     */
    public MedalType getMedalType(int id) {
        for (MedalType type : medalTypes) {
            if (type.getId() == id) {
                return type;
            }
        }
        return null;
    }

}
