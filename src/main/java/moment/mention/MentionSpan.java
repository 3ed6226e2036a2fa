package moment.mention;

import android.text.style.ForegroundColorSpan;

/** The coloured name of a user mentioned in a text; it stays valid until its text is edited. */
public class MentionSpan extends ForegroundColorSpan {

    private final int userId;
    private final String name;
    private boolean valid = true;

    public MentionSpan(int userId, String name, int color) {
        super(color);
        this.userId = userId;
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
