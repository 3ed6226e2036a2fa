package chatroom.core.model;

/**
 * A line of room news: its text, the part of it to highlight, and the join message body of the
 * member it is about.
 */
public class DynamicMessage {
    private DynamicMessageBody body;
    private CharSequence content = "";
    private String highlightText = "";

    public DynamicMessageBody getBody() {
        return body;
    }

    public void setMessageBody(DynamicMessageBody body) {
        this.body = body;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setText(CharSequence text) {
        this.content = text == null ? "" : text;
    }

    public void setText(String text) {
        setText((CharSequence) text);
    }

    public String getHighlightText() {
        return highlightText;
    }

    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText == null ? "" : highlightText;
    }

    @Override
    public String toString() {
        return "DynamicMessage{content=" + content + ", body=" + body + "}";
    }
}
