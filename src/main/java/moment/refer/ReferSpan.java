package moment.refer;

import android.text.style.ForegroundColorSpan;

/**
 * The coloured "@name" of a mentioned user in a text being written. It is deleted as a whole;
 * once its text is edited it is reset and no longer names the user.
 */
public class ReferSpan extends ForegroundColorSpan {

    private int userId;
    private final String text;
    private String name;
    private int extra;
    private boolean deletable = true;

    public ReferSpan(int userId, String text, int color) {
        super(color);
        this.userId = userId;
        this.text = text;
    }

    public int getUserId() {
        return userId;
    }

    /** The spanned text, such as "@Ann". */
    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public boolean isDeletable() {
        return deletable;
    }

    /** The text was edited: the span no longer stands for the user. */
    public void reset() {
        userId = 0;
        deletable = false;
    }
}
