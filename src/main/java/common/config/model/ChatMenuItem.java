package common.config.model;

/**
 * An entry of the official chat menu: its title, its menu type and the text (a JSON object) that
 * it sends.
 */
public class ChatMenuItem {
    private String title;
    private int type;
    private String text;

    public ChatMenuItem(String title, int type, String text) {
        this.title = title;
        this.type = type;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getMenuId() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getExtra() {
        return text;
    }
}
