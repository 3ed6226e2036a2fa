/*
 * Carries a tips message of type 12: tips type, title, level, content and flag, all moved to and
 * from JSON. A remark and a show-toast flag stay in memory only. parse uses opt methods
 * throughout, so missing keys give defaults instead of stopping the parse. MessageParser creates
 * an empty instance and relies on parse to fill tipsType.
 */
package message.content;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TipsData extends MessageData {

    private String title;
    private String content;
    private int level;
    private int flag;
    /**
     * Initialised here and never set anywhere in the class, so getRemark always returns this
     * initial value.
     */
    private String remark="";
    private boolean isShowToast = false;
    private int tipsType;

    public TipsData() {
        super(12);
    }

    /**
     * Sets the tips type when building an instance by hand rather than through parse.
     */
    public TipsData(int tipsType) {
        super(12);
        this.tipsType = tipsType;
    }

    public String getTitle() {
        return DataUtils.ensureStrNonNull(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return DataUtils.ensureStrNonNull(content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTipsType() {
        return tipsType;
    }

    public String getRemark() {
        return remark;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // Missing ints become 0 and missing strings take optString's default, so one absent
            // key does not stop the others from being read. Only malformed data text reaches the
            // catch.
            tipsType = object.optInt("tt");
            title = object.optString("");
            level = object.optInt("");
            content = object.optString("");
            flag = object.optInt("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse TipsData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("tt", tipsType);
            object.put("", title);
            object.put("", level);
            object.put("", content);
            object.put("", flag);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build TipsData Error", false);
        }
        return "";
    }

    /**
     * Writes content, the same field that setContent writes.
     */
    public void setText(String text) {
        this.content = text;
    }

    public void setTipsType(int type) {
        this.tipsType = type;
    }
}
