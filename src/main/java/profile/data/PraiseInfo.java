/*
 * Praise record with an id and an integer time. Name and gender start as "" and 0 and are filled
 * in afterwards through setters.
 */
package profile.data;

import org.json.JSONObject;

public class PraiseInfo {
    private int praiseId;
    private int praiseTime;
    private String praiseName;
    private int praiseGender;

    public PraiseInfo(int praiseId, int praiseTime) {
        this.praiseId = praiseId;
        this.praiseTime = praiseTime;
        praiseName = "";
        praiseGender = 0;
    }

    public static PraiseInfo fromJson(JSONObject object) {
        // optInt yields 0 when a key is missing or not numeric, so a malformed object gives a
        // PraiseInfo with id 0 and time 0.
        int praiseId = object.optInt("praise_id");
        int praiseTime = object.optInt("praise_dt");
        return new PraiseInfo(praiseId, praiseTime);
    }

    public int getPraiseId() {
        return praiseId;
    }

    public String getPraiseName() {
        return praiseName;
    }

    public void setPraiseName(String praiseName) {
        this.praiseName = praiseName;
    }

    public int getPraiseGender() {
        return praiseGender;
    }

    public void setPraiseGender(int praiseGender) {
        this.praiseGender = praiseGender;
    }

    @Override
    public String toString() {
        return "ProfilePraiseInfo{" +
                "mPraiseID=" + praiseId +
                ", mPraiseTD=" + praiseTime +
                ", mPraiseName='" + praiseName + '\'' +
                ", mPraiseGender=" + praiseGender +
                '}';
    }
}
