/*
 * A chat background description that cannot be changed once built, and is Serializable. Its fields
 * are set only in the constructors. Several getters are aliases: getType and getBgType return
 * style, and getBgValue returns data.
 */
package message.content;

import java.io.Serializable;

/** A chat background: style 1 a colour ("#rrggbb"), 2 a picture file path; with a display name. */
public class BackgroundItem implements Serializable {

    private int style;
    private String data;
    private String name;

    public BackgroundItem(int style, String data) {
        // The short form sets the name to "".
        this(style, data, "");
    }

    public BackgroundItem(int style, String data, String name) {
        this.style = style;
        this.data = data;
        this.name = name;
    }

    public int getStyle() {
        return style;
    }

    public int getType() {
        return style;
    }

    public int getBgType() {
        return style;
    }

    public String getData() {
        // Unlike the content classes, null is returned as is.
        return data;
    }

    public String getBgValue() {
        return data;
    }

    public String getName() {
        return name;
    }
}
