/*
 * Carries a gift grab message of type 38: grab type, title, count, note, level, tag and product
 * id, converted to and from JSON. parse reads the fields in declaration order, except that the
 * product id comes before the level, and toJson writes them in the same order.
 */
package message.content;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONObject;

public class GiftGrabData extends MessageData {

    private int grabType;

    private String title;

    private int count;

    private String note;

    private int level;

    private String tag;

    private int productId;

    public GiftGrabData() {
        // 38 is the tag that MessageParser.parseMessage maps to this class.
        super(38);
    }

    public int getGrabType() {
        return grabType;
    }

    public void setGrabType(int grabType) {
        this.grabType = grabType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    @Override
    public void parse(String data) {
        // title and note use optString, so a missing value gives a default instead of aborting.
        // The int fields and tag use getInt and getString, which throw, so parsing stops at the
        // first missing one and leaves every later field unchanged.
        try {
            JSONObject jsonObject = new JSONObject(data);
            this.grabType = jsonObject.getInt("");
            this.title = jsonObject.optString("");
            this.count = jsonObject.getInt("");
            this.note = jsonObject.optString("");
            this.productId = jsonObject.getInt("pid");
            this.level = jsonObject.getInt("");
            this.tag = jsonObject.getString("");
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse GiftGrabData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("", grabType);
            jsonObject.put("", title);
            jsonObject.put("", count);
            jsonObject.put("", note);
            jsonObject.put("pid", productId);
            jsonObject.put("", level);
            jsonObject.put("", tag);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build GiftChatData Error", false);
        }
        // Reached only when building fails, so the caller gets an empty string instead of JSON
        // text.
        return "";
    }
}
