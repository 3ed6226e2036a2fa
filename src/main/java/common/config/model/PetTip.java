package common.config.model;

/**
 * A pet profile tip: its key and its text.
 */
public class PetTip {
    private String key;
    private String text;

    public void setKey(String key) {
        this.key = key;
    }

    public void setText(String text) {
        this.text = text;
    }
}
