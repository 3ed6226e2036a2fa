/*
 * Loads tip entries, each an id and a text, from an XML section into a list. load empties the
 * list, and the pull loop refills it by creating a tip for each tip start tag until it reaches an
 * event named random-match-tips.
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

public class RandomMatchTipTable2 extends ConfigTable {
    private List<RandomMatchTip> tips = new ArrayList<>();

    @Override
    public String getName() {
        return "random-match-tips";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    @Override
    public int getSize() {
        return tips.size();
    }

    @Override
    protected void load(Object source) {
        tips.clear();
        parseTips((XmlPullParser) source);
    }

    private void parseTips(XmlPullParser xpp) {
        try {
            // The parser moves past the current event before any check, so the loop can only end
            // on a later event that carries the section name.
            int eventType = xpp.next();
            while (!"random-match-tips".equalsIgnoreCase(xpp.getName())) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equalsIgnoreCase("tip")) {
                        String idStr = xpp.getAttributeValue(null, "id");
                        String text = xpp.getAttributeValue(null, "text");

                        // An absent or empty id becomes 0, and an absent text becomes an empty
                        // string. A non-numeric id throws a NumberFormatException that is not
                        // caught here.
                        int id = 0;
                        if (!TextUtils.isEmpty(idStr)) {
                            id = Integer.parseInt(idStr);
                        }
                        if (TextUtils.isEmpty(text)) {
                            text = "";
                        }
                        RandomMatchTip tip = new RandomMatchTip();
                        tip.setId(id);
                        tip.setText(text);
                        tips.add(tip);
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
