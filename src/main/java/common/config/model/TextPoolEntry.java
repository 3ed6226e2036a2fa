package common.config.model;

/**
 * A text of the text pool: its id, its type and the text.
 */
public class TextPoolEntry {
    private int id;
    private int type;
    private String text;

    public TextPoolEntry(int id, int type, String text) {
        this.id = id;
        this.type = type;
        this.text = text;
    }
}
