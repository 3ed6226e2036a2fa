package common.widget.inputbox;

/**
 * A picture offered for a typed keyword: its picture id, whether it is a gif, and its aspect as
 * width per 100 of height.
 */
public class KeywordItem {
    private String path;
    private int gif;
    private int ratio;

    public KeywordItem(String path, int gif, int ratio) {
        this.path = path;
        this.gif = gif;
        this.ratio = ratio;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return ratio;
    }

    public int getHeight() {
        return 100;
    }

    // By value: recent picks come back from the prefs as new objects, and InputBoxView matches them.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KeywordItem)) {
            return false;
        }
        KeywordItem other = (KeywordItem) o;
        return java.util.Objects.equals(path, other.path) && gif == other.gif && ratio == other.ratio;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(path, gif, ratio);
    }
}
