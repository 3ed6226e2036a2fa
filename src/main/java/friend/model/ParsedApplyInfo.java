/*
 * Extends ApplyInfo so that setting the extra text also parses it into a mode and an application
 * message.
 */
package friend.model;

import org.json.JSONObject;

/**
 * 解析后的申请信息
 */
public class ParsedApplyInfo extends ApplyInfo {
    private int mode;
    private String applyMsg;

    public ParsedApplyInfo() {
        super();
    }

    public ParsedApplyInfo(int userId) {
        super(userId);
    }

    @Override
    public void setExtra(String extra) {
        super.setExtra(extra);

        // optInt and optString give 0 and "" when the "md" or "apply_msg" key is absent. A string
        // that is not a JSON object also resets both fields, so they never keep values from an
        // earlier extra. Before any setExtra call, applyMsg is null.
        try {
            JSONObject jsonObject = new JSONObject(getExtra());
            mode = jsonObject.optInt("md");
            applyMsg = jsonObject.optString("apply_msg");
        } catch (Exception e) {
            mode = 0;
            applyMsg = "";
        }
    }

    public int getMode() {
        return mode;
    }

    public String getApplyMsg() {
        return applyMsg;
    }
}
