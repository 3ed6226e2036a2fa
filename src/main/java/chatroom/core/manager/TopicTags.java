/*
 * Reads room topic labels from a config table and keeps the user's own custom tags in one
 * ';'-separated string in UserSettings. The config readers return an empty list when the table is
 * missing. The custom tag methods split that string to read it, then append to it or rebuild it to
 * write it back, allowing at most 6 tags on add.
 */
package chatroom.core.manager;

import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.utils.AppUtils;

import com.torvedor.music.R;

import common.config.model.TopicLabel;
import common.config.TopicLabelTable;
import common.settings.UserSettings;

import java.util.ArrayList;
import java.util.List;

public class TopicTags {
    /**
     * 获取普通标签:用来展示
     */
    public static List<TopicLabel> getTopicTags() {
        //显示内容
        List<TopicLabel> tags = new ArrayList<>();
        // A missing config table yields an empty list rather than null.
        TopicLabelTable table = ConfigTableManager.getConfigTable(TopicLabelTable.class);
        if (table == null) {
            return tags;
        }
        List<TopicLabel> topicLabels = table.getLabels();
        for (TopicLabel topicLabel : topicLabels) {
            // Keeps the config order and drops labels flagged hidden.
            if (!topicLabel.isHidden()) {
                tags.add(topicLabel);
            }
        }
        return tags;
    }

    /**
     * 普通标签:包括显示的与不显示的
     */
    public static List<TopicLabel> getAllTopicConfigs() {
        TopicLabelTable table = ConfigTableManager.getConfigTable(TopicLabelTable.class);
        if (table == null) {
            return new ArrayList<>();
        }
        return table.getLabels();
    }

    /**
     * 通过ID寻找topic
     */
    public static TopicLabel findTopicById(int topicId) {
        List<TopicLabel> tags = getAllTopicConfigs();
        if (tags == null) {
            return null;
        }

        // A linear scan that returns the first non-null label with a matching id, or null when
        // none matches.
        for (int i = 0; i < tags.size(); ++i) {
            TopicLabel topic = tags.get(i);
            if (topic != null && topic.getId() == topicId) {
                return tags.get(i);
            }
        }

        return null;
    }

    /**
     * 获取自定义标签
     */
    public static List<TopicLabel> getCustomTags() {
        // 自定义标签不足6个时，追加一个“添加标签”项
        String tag = UserSettings.getRoomCustomTag();
        // String.split drops trailing empty strings, so a stored "a;b;" reads back as a and b; any
        // empty pieces in between are skipped below.
        String tags[] = tag.split(";");
        //显示内容
        List<TopicLabel> labels = new ArrayList<TopicLabel>();
        if (tags.length > 0) {
            for (String aTag : tags) {
                if (!"".equals(aTag)) {
                    labels.add(new TopicLabel(0, aTag, 0, 0));
                }
            }
        }
        // The placeholder goes after the real tags and only when there are fewer than 6, so a full
        // set of 6 shows no add entry.
        if (labels.size() < 6) {
            labels.add(new TopicLabel(0, "添加标签", 0, 0));
        }
        return labels;
    }

    /**
     * 添加个性化标签
     */
    public static void addCustomTag(String content) {
        if (!"".equals(content)) {
            String tag = UserSettings.getRoomCustomTag();
            boolean isTag = true;
            String[] tags = tag.split(";");
            if (tags != null && tags.length > 0) {
                for (String aTag : tags) {
                    // An exact, case-sensitive match against each stored tag.
                    if (aTag.equals(content)) {
                        AppUtils.showToast(R.string.room_topic_add_custom_tag_already);
                        isTag = false;
                        break;
                    }
                }
            }

            //标签数量已达上限
            if (tags != null && tags.length >= 6) {
                AppUtils.showToast(R.string.room_topic_add_custom_tag_max);
                isTag = false;
            }
            if (isTag) {
                // Each tag is stored with a trailing ';', the form that the split calls here and
                // in getCustomTags read back.
                tag += content + ";";
                UserSettings.setRoomCustomTag(tag);
            }
        }
    }

    /**
     * 移除个性化标签
     */
    public static void removeCustomTag(String content) {
        if (!"".equals(content)) {
            String tag = UserSettings.getRoomCustomTag();
            // Every stored tag equal to content is removed.
            StringBuilder kept = new StringBuilder();
            for (String aTag : tag.split(";")) {
                if (!aTag.equals(content)) {
                    kept.append(aTag).append(";");
                }
            }
            // The rebuilt string keeps the trailing ';' form. For example, "a;b;a;" without a
            // becomes "b;", and "a;;b;" without b becomes "a;;".
            tag = kept.toString();
            UserSettings.setRoomCustomTag(tag);
        }
    }
}
