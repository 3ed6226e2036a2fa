/*
 * Carries a plain text message of type 1 whose JSON holds only the text. A position set by callers
 * is kept in memory and is never written to or read from JSON.
 */
package message.content;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextData extends MessageData {

    private String text;
    private int position;

    public TextData() {
        super(1);
    }

    public TextData(String text) {
        super(1);
        this.text = text;
    }

    public String getText() {
        return DataUtils.ensureStrNonNull(text);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void parse(String data) {
        try {
            text = new JSONObject(data).getString("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse TextData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            // Writes the raw field rather than getText.
            object.put("", text);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build TextData Error", false);
        }
        return "";
    }

    /**
     * Two TextData objects are equal when their texts, read through getText, match; position and
     * seq are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TextData) {
            return getText().equals(((TextData) obj).getText());
        }

        // Any other kind of object falls back to Object identity and is unequal.
        return super.equals(obj);
    }

    /** The place of this text among the message's texts: 1 the name, 2 the content. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
