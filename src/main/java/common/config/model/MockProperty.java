package common.config.model;

/**
 * A gift property of the config table (the senders that are not users): its id, its name and
 * its icon name.
 */
public class MockProperty {
    private int id;
    private String text;
    private String icon;

    public MockProperty(int id, String text, String icon) {
        this.id = id;
        this.text = text;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return id;
    }

    public String getName() {
        return text;
    }

    public String getNickname() {
        return text;
    }

    public String getIconName() {
        return icon;
    }
}
