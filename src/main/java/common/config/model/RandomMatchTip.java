/*
 * Holds one tip's id, type id and text.
 */
package common.config.model;

/**
 * A tip shown during a random match.
 */
public class RandomMatchTip {
    private int id;
    private int typeId;
    private String text;

    /**
     * This constructor leaves typeId at 0, because only the full constructor sets it; setId and
     * setText fill the rest.
     */
    public RandomMatchTip() {
    }

    public RandomMatchTip(int id, int typeId, String text) {
        this.id = id;
        this.typeId = typeId;
        this.text = text;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }
}
