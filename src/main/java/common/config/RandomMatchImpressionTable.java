/*
 * Reads an XML config section into a list of impression entries, one per impression element, each
 * holding an id, a selectable flag, display text, a priority, a color and a display threshold.
 * load empties the list and passes the parser to the private parse loop. That loop walks events
 * until it meets the section's own element name and turns each matching start tag into an entry.
 * getSize reports how many entries the last load produced.
 */
package common.config;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import common.config.model.RandomMatchImpression;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 随机匹配印象配置表
 */
public class RandomMatchImpressionTable extends ConfigTable {
    private List<RandomMatchImpression> impressions = new ArrayList<>();

    @Override
    public String getName() {
        // The parse loop ends on this same element name, so the two strings must stay equal.
        return "random-match-impressions";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    @Override
    public int getSize() {
        return impressions.size();
    }

    @Override
    protected void load(Object source) {
        impressions.clear();
        // The source is cast to XmlPullParser, so any other object passed to this TYPE_XML table
        // fails here with a ClassCastException.
        parseImpressions((XmlPullParser) source);
    }

    private void parseImpressions(XmlPullParser xpp) {
        try {
            // Advancing first means the current event is never checked. The loop then ends at the
            // first later event named random-match-impressions, compared without case.
            int eventType = xpp.next();
            while (!"random-match-impressions".equalsIgnoreCase(xpp.getName())) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equalsIgnoreCase("impression")) {
                        String idStr = xpp.getAttributeValue(null, "id");
                        String selectableStr = xpp.getAttributeValue(null, "selectable");
                        String text = xpp.getAttributeValue(null, "text");
                        String priorityStr = xpp.getAttributeValue(null, "priority");
                        String textColor = xpp.getAttributeValue(null, "color");
                        String displayThresholdStr = xpp.getAttributeValue(null, "display_threshold");

                        // Absent or empty numeric attributes default to 0. A non-numeric value
                        // throws a NumberFormatException that neither catch clause handles, so it
                        // leaves load with the entries already added kept.
                        int id = 0;
                        if (!TextUtils.isEmpty(idStr)) {
                            id = Integer.parseInt(idStr);
                        }
                        boolean selectable = false;
                        if (!TextUtils.isEmpty(selectableStr)) {
                            // Only "true" in any letter case gives true; values such as "1" or
                            // "yes" give false.
                            selectable = Boolean.parseBoolean(selectableStr);
                        }
                        if (TextUtils.isEmpty(text)) {
                            text = "";
                        }
                        int priority = 0;
                        if (!TextUtils.isEmpty(priorityStr)) {
                            priority = Integer.parseInt(priorityStr);
                        }
                        if (TextUtils.isEmpty(textColor)) {
                            textColor = "";
                        }

                        int displayThreshold = 0;
                        if (!TextUtils.isEmpty(displayThresholdStr)) {
                            displayThreshold = Integer.parseInt(displayThresholdStr);
                        }

                        RandomMatchImpression impression = new RandomMatchImpression();
                        impression.setId(id);
                        impression.setSelectable(selectable);
                        impression.setText(text);
                        impression.setPriority(priority);
                        impression.setColor(textColor);
                        impression.setDisplayThreshold(displayThreshold);
                        impressions.add(impression);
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
