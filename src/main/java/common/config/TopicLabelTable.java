/*
 * Builds the sorted list of topic labels from an XML section. load empties the list, reads label
 * elements until a tag named topic-labels-new appears, then sorts by TopicLabel's natural
 * ordering, so getLabels hands out the sorted live list. Each label carries an id, name, order,
 * parsed colour, the colour string and a legacy flag.
 */
package common.config;

import android.graphics.Color;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import common.config.model.TopicLabel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopicLabelTable extends ConfigTable {
    private List<TopicLabel> labels;

    public TopicLabelTable() {
        labels = new ArrayList<>();
    }

    @Override
    public int getSize() {
        return labels.size();
    }

    @Override
    protected void load(Object data) {
        XmlPullParser parser = (XmlPullParser) data;
        labels.clear();

        parseLabels(parser);
        sortLabels();
    }

    private void parseLabels(XmlPullParser parser) {
        int type;
        try {
            type = parser.next();
            // Parsing stops at the first start or end tag with this name, compared without regard
            // to case.
            while (!"topic-labels-new".equalsIgnoreCase(parser.getName())) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("label")) {
                            String labelId = parser.getAttributeValue(null, "id");
                            String labelName = parser.getAttributeValue(null, "name");
                            String labelOrder = parser.getAttributeValue(null, "order");
                            String bgColor = parser.getAttributeValue(null, "bgcolor");
                            String isLegacy = parser.getAttributeValue(null, "legacy");

                            // An empty or absent id or order defaults to 0; a non-numeric value
                            // throws and the catch ends parsing, though the labels read before it
                            // are still sorted by load.
                            int id = (TextUtils.isEmpty(labelId)) ? 0 : Integer.parseInt(labelId);
                            int order = (TextUtils.isEmpty(labelOrder)) ? 0 : Integer.parseInt(labelOrder);
                            int color = 0;
                            if (!TextUtils.isEmpty(bgColor)) {
                                // 去掉 #ffRRGGBB 形式中的 ff 透明度前缀
                                if (bgColor.length() > 7 && bgColor.startsWith("#ff")) {
                                    bgColor = bgColor.replace("#ff", "#");
                                }
                                color = Color.parseColor(bgColor);
                            }

                            boolean isOldTopic = false;
                            if (!TextUtils.isEmpty(isLegacy)) {
                                // Boolean.parseBoolean gives true only for "true" in any case; any
                                // other text counts as false.
                                isOldTopic = Boolean.parseBoolean(isLegacy);
                            }

                            TopicLabel topicLabel = new TopicLabel(id, labelName, order, color, bgColor).setLegacy(isOldTopic);
                            labels.add(topicLabel);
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

    private void sortLabels() {
        Collections.sort(labels);
    }

    public List<TopicLabel> getLabels() {
        return labels;
    }

    @Override
    public String getName() {
        return "topic-labels-new";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }
}
