/*
 * Loads "tip" entries from the "random-match" XML config into a list of RandomMatchTip, each with
 * an id, a type and display text. load() empties the list and then reads start tags from the pull
 * parser. It stops when an element named like the root appears.
 */
package common.config;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import common.config.model.RandomMatchTip;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 随机邂逅小贴士配置表
 */
public class RandomMatchTipTable extends ConfigTable {
    private List<RandomMatchTip> tips = new ArrayList<>();

    public RandomMatchTipTable() {
    }

    @Override
    public String getName() {
        return "random-match";
    }

    @Override
    public int getSize() {
        return tips.size();
    }

    @Override
    protected void load(Object source) {
        // Clearing first makes a reload replace the previous tips instead of appending.
        tips.clear();
        parseTips((XmlPullParser) source);
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    private void parseTips(XmlPullParser pullParser) {
        try {
            int eventType = pullParser.next();

            while (!"random-match".equalsIgnoreCase(pullParser.getName())) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (pullParser.getName().equalsIgnoreCase("tip")) {
                            String idStr = pullParser.getAttributeValue(null, "id");
                            String type = pullParser.getAttributeValue(null, "type");
                            String text = pullParser.getAttributeValue(null, "text");
                            int id = 0;
                            // Missing id or type attributes default to 0; text is passed through
                            // and can be null.
                            int typeId = 0;
                            if (!TextUtils.isEmpty(idStr)) {
                                id = Integer.parseInt(idStr);
                            }
                            if (!TextUtils.isEmpty(type)) {
                                // A non-numeric type or id throws, which ends the parse with only
                                // the earlier tips kept.
                                typeId = Integer.parseInt(type);
                            }
                            tips.add(new RandomMatchTip(id, typeId, text));
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            // Errors are printed and swallowed, so load() returns normally even after a partial
            // parse.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
