/*
 * Loads a list of limit rows, each a level, an interval, a power value and a text, from an XML
 * section. load clears the list and reads events until a tag named tuwen-limit appears; every
 * limit element becomes one row in document order, and getLimits returns the field itself,
 * unsorted.
 */
package common.config;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import common.config.model.TuwenLimit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TuwenLimitTable extends ConfigTable {
    private List<TuwenLimit> limits;

    public TuwenLimitTable() {
        limits = new ArrayList<>();
    }

    @Override
    public int getSize() {
        return limits.size();
    }

    @Override
    protected void load(Object data) {
        XmlPullParser parser = (XmlPullParser) data;
        limits.clear();

        parseLimits(parser);
    }

    private void parseLimits(XmlPullParser parser) {
        int type;
        try {
            type = parser.next();
            // The name check ignores case and ends the loop on a start or end tag alike.
            while (!"tuwen-limit".equalsIgnoreCase(parser.getName())) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("limit")) {
                            String strLevel = parser.getAttributeValue(null, "level");
                            String strTime = parser.getAttributeValue(null, "interval");
                            String strPower = parser.getAttributeValue(null, "power");
                            String text = parser.getAttributeValue(null, "text");

                            // Each empty or missing number defaults to 0; a non-numeric one throws
                            // into the catch, which stops parsing and keeps the rows read before
                            // it. The interval attribute is what becomes the second constructor
                            // argument, named time here.
                            int level = (TextUtils.isEmpty(strLevel)) ? 0 : Integer.parseInt(strLevel);
                            int time = (TextUtils.isEmpty(strTime)) ? 0 : Integer.parseInt(strTime);
                            int power = (TextUtils.isEmpty(strPower)) ? 0 : Integer.parseInt(strPower);

                            TuwenLimit limit = new TuwenLimit(level, time, power, text);
                            limits.add(limit);
                        }
                        break;
                    case XmlPullParser.END_TAG:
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

    public List<TuwenLimit> getLimits() {
        return limits;
    }

    @Override
    public String getName() {
        return "tuwen-limit";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }
}
