/*
 * Holds a topic text plus a label's type, colour, name and remark, with many getters that return
 * the same field under other names. The constructor and the setters for topic and name turn null
 * into "", so those getters return non-null after them. The colour has no setter and changes only
 * through the constructor, and type is stored without any check.
 */
package chatroom.core.model;

/**
 * A room's topic and its label: the topic text, the label type (0 none, 1 official, 2 custom),
 * the label colour ("#RRGGBB") and the label name.
 */
public class RoomTopicLabel {
    private String topic = "";
    private int type;
    private String colour = "";
    private String name = "";
    private String remark = "";

    public RoomTopicLabel() {
    }

    public RoomTopicLabel(String topic, int type, String colour, String name) {
        this.topic = topic == null ? "" : topic;
        this.type = type;
        // The colour gets the same null-to-empty rule here, since no later setter applies it.
        this.colour = colour == null ? "" : colour;
        this.name = name == null ? "" : name;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic == null ? "" : topic;
    }

    /**
     * getTips, getContent and getDescription all return topic.
     */
    public String getTips() {
        return topic;
    }

    public String getContent() {
        return topic;
    }

    public String getDescription() {
        return topic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Same value as getType and getLabelType.
     */
    public int getTagType() {
        return type;
    }

    public int getLabelType() {
        return type;
    }

    public String getColor() {
        return colour;
    }

    public String getColour() {
        return colour;
    }

    public String getTagColour() {
        return colour;
    }

    public String getLabelColor() {
        return colour;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /**
     * getTagName, getLabelName, getLabel, getLabelText and getText all return name.
     */
    public String getTagName() {
        return name;
    }

    public String getLabelName() {
        return name;
    }

    public String getLabel() {
        return name;
    }

    public String getLabelText() {
        return name;
    }

    public String getText() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        // Unlike setTopic and setName, this has no null guard, so getRemark can return null.
        this.remark = remark;
    }
}
