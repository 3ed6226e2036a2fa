/*
 * Builds topic label groups from nested XML. Each topic-label-group element opens a group with an
 * id and a name, the label elements after it add integer label ids, and the group's end tag
 * commits it to the list. A single local variable carries the open group between events, so labels
 * attach to the most recently opened group. The loop breaks at the first event named
 * topic-label-groups.
 */
package common.config;

import android.text.TextUtils;

import chatroom.core.model.TopicLabelGroup;
import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopicLabelGroupTable extends ConfigTable {
    /**
     * The list object never changes; load only clears and refills it.
     */
    private final List<TopicLabelGroup> labelGroups = new ArrayList<>();

    @Override
    public String getName() {
        return "topic-label-groups";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    @Override
    public int getSize() {
        return labelGroups.size();
    }

    @Override
    protected void load(Object source) {
        labelGroups.clear();
        parseTopicLabelGroups((XmlPullParser) source);
    }

    private void parseTopicLabelGroups(XmlPullParser xpp) {
        // Null between groups, so label tags met while it is null are ignored.
        TopicLabelGroup titleLabelGroup = null;
        try {
            int eventType = xpp.next();
            while (true) {
                if ("topic-label-groups".equalsIgnoreCase(xpp.getName())) {
                    break;
                }
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String name = xpp.getName();
                        if (name.equalsIgnoreCase("topic-label-group")) {
                            String idValue = xpp.getAttributeValue(null, "id");
                            String titleLabelName = xpp.getAttributeValue(null, "name");
                            int labelId = 0;
                            if (!TextUtils.isEmpty(idValue)) {
                                labelId = Integer.parseInt(idValue);
                            }
                            if (TextUtils.isEmpty(titleLabelName)) {
                                titleLabelName = "";
                            }

                            // A missing id gives 0 and a missing name gives an empty string. A new
                            // group start replaces any group still open, and that open group is
                            // then never added.
                            titleLabelGroup = new TopicLabelGroup(labelId, titleLabelName, new ArrayList<Integer>());
                        } else if (null != titleLabelGroup && name.equalsIgnoreCase("label")) {
                            String labelIdStr = xpp.getAttributeValue(null, "id");
                            int labelId = 0;
                            if (!TextUtils.isEmpty(labelIdStr)) {
                                labelId = Integer.parseInt(labelIdStr);
                            }

                            // Ids append in document order, and a label without an id adds 0.
                            titleLabelGroup.getLabelIds().add(labelId);
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if (xpp.getName().equalsIgnoreCase("topic-label-group")) {
                            if (null != titleLabelGroup) {
                                // A group is added even if it has no labels. Resetting to null
                                // stops later stray labels from attaching to a committed group.
                                labelGroups.add(titleLabelGroup);
                                titleLabelGroup = null;
                            }
                        }
                        break;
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
