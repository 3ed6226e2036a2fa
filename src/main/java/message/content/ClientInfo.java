/*
 * Carries the sender's nickname, phone, OS version, model, app version and account figures as a
 * MessageData part, which ChatMessage.setSender stores through putContent. parse and toJson map
 * each field to a JSON key of the same name. A part written by toJson therefore reads back with
 * the same values, except that null strings come back as empty strings. Every string getter turns
 * null into an empty string, and several getters are other names for the same fields.
 */
package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** The sender's client and account details attached to a message to the official account. */
public class ClientInfo extends MessageData {

    private String nickname;
    private String phone;
    private String osVersion;
    private String model;
    private int appVersion;
    private String wealthName;
    private int wealthLevel;
    private String gradeName;
    private int onlineMinutes;
    private int charm;
    private int contribute;

    public ClientInfo() {
        super(100);
    }

    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    public String getUserName() {
        return nickname == null ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone == null ? "" : phone;
    }

    public String getPhoneName() {
        return phone == null ? "" : phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOsVersion() {
        return osVersion == null ? "" : osVersion;
    }

    public String getPhoneOsVersion() {
        return osVersion == null ? "" : osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getModel() {
        return model == null ? "" : model;
    }

    public String getPhoneType() {
        return model == null ? "" : model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public int getClientVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getWealthName() {
        return wealthName == null ? "" : wealthName;
    }

    /**
     * Reads wealthName under another name; getWebLevel likewise reads wealthLevel.
     */
    public String getWebVersion() {
        return wealthName == null ? "" : wealthName;
    }

    public void setWealthName(String wealthName) {
        this.wealthName = wealthName;
    }

    public int getWealthLevel() {
        return wealthLevel;
    }

    public int getWebLevel() {
        return wealthLevel;
    }

    public void setWealthLevel(int wealthLevel) {
        this.wealthLevel = wealthLevel;
    }

    /**
     * Writes wealthLevel, the same field as setWealthLevel.
     */
    public void setType(int wealthLevel) {
        this.wealthLevel = wealthLevel;
    }

    public String getGradeName() {
        return gradeName == null ? "" : gradeName;
    }

    /**
     * getGameVersion reads gradeName and getGameLevel reads onlineMinutes.
     */
    public String getGameVersion() {
        return gradeName == null ? "" : gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getOnlineMinutes() {
        return onlineMinutes;
    }

    public int getGameLevel() {
        return onlineMinutes;
    }

    public void setOnlineMinutes(int onlineMinutes) {
        this.onlineMinutes = onlineMinutes;
    }

    public int getCharm() {
        return charm;
    }

    /**
     * getChannel reads charm and getChannelBuild reads contribute.
     */
    public int getChannel() {
        return charm;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public int getContribute() {
        return contribute;
    }

    public int getChannelBuild() {
        return contribute;
    }

    public void setContribute(int contribute) {
        this.contribute = contribute;
    }

    @Override
    public void parse(String data) {
        // Missing keys fall back to optString's empty string and optInt's 0, and an int key
        // holding text such as "abc" also gives 0. Only input that is not a JSON object throws,
        // and since that happens before any assignment, every field keeps its earlier value.
        try {
            JSONObject object = new JSONObject(data);
            nickname = object.optString("nickname");
            phone = object.optString("phone");
            osVersion = object.optString("osVersion");
            model = object.optString("model");
            appVersion = object.optInt("appVersion");
            wealthName = object.optString("wealthName");
            wealthLevel = object.optInt("wealthLevel");
            gradeName = object.optString("gradeName");
            onlineMinutes = object.optInt("onlineMinutes");
            charm = object.optInt("charm");
            contribute = object.optInt("contribute");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            // JSONObject.put drops a key whose value is null, so null strings are left out and
            // later parse back as empty strings. On a JSONException the method returns an empty
            // string.
            JSONObject object = new JSONObject();
            object.put("nickname", nickname);
            object.put("phone", phone);
            object.put("osVersion", osVersion);
            object.put("model", model);
            object.put("appVersion", appVersion);
            object.put("wealthName", wealthName);
            object.put("wealthLevel", wealthLevel);
            object.put("gradeName", gradeName);
            object.put("onlineMinutes", onlineMinutes);
            object.put("charm", charm);
            object.put("contribute", contribute);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A fixed value, not read from osVersion or any other field.
     */
    public String getPhoneOs() {
        return "android";
    }

}
