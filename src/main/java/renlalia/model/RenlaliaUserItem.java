/*
 * Data holder for one user in the renlalia lists, filled through setters or built in one step by
 * fromUserCard from a UserCard and a UserHonor. Some fields have only a setter here, and toString
 * prints just a subset of them.
 */
package renlalia.model;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;

public class RenlaliaUserItem {


    private int userId;

    private String userName;

    private String birthday;

    private int gender;

    private long insertDate;

    private int avatarState;

    private int callState;
    private String area;
    private int voiceIntroState;
    private int answerCount;
    private int callCount;

    private int charm;
    private int level;

    private int chatCharge;

    private String signature;
    private String note;
    private int wealth;
    private int onlineMinutes;

    /**
     * Fraction of calls answered, computed in fromUserCard; 0 when the user had no calls.
     */
    private double answerRate;
    private int rank;

    public RenlaliaUserItem() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }

    public void setVoiceIntroState(int voiceIntroState) {
        this.voiceIntroState = voiceIntroState;
    }

    public int getVoiceIntroState() {
        return voiceIntroState;
    }

    public long getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(long insertDate) {
        this.insertDate = insertDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAvatarState(int avatarState) {
        this.avatarState = avatarState;
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public int getCallCount() {
        return callCount;
    }

    public int getWealth() {
        return wealth;
    }

    public void setWealth(int wealth) {
        this.wealth = wealth;
    }


    public int getOnlineMinutes() {
        return onlineMinutes;
    }

    public void setOnlineMinutes(int onlineMinutes) {
        this.onlineMinutes = onlineMinutes;
    }

    public void setAnswerRate(double answerRate) {
        this.answerRate = answerRate;
    }

    public double getAnswerRate() {
        return answerRate;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Prints id, name, gender, birthday, avatar state, insert date and chat charge in parentheses,
     * for example "userId(7) userName(a) gender(1) ..."; the other fields are left out.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("userId(").append(userId);
        sb.append(") userName(").append(userName);
        sb.append(") gender(").append(gender);
        sb.append(") birthday(").append(birthday);
        sb.append(") avatarState(").append(avatarState);
        sb.append(") insertDate(").append(insertDate);
        sb.append(") chatCharge(").append(chatCharge).append(")");
        return sb.toString();
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getCharm() {
        return charm;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Returns null for a null card, but userHonor is dereferenced without a check, so it must be
     * non-null whenever the card is given. Fields with no source here, such as note, rank, level,
     * insertDate, answerCount and callCount, keep their defaults.
     */
    public static RenlaliaUserItem fromUserCard(UserCard userCard, UserHonor userHonor) {
        if (null == userCard) {
            return null;
        }
        RenlaliaUserItem renlaliaUserItem = new RenlaliaUserItem();
        renlaliaUserItem.setUserId(userCard.getUserId());
        renlaliaUserItem.setUserName(userCard.getUserName());
        renlaliaUserItem.setGender(userCard.getGenderType());
        // Stored as the string form of whatever getBirthday returns.
        renlaliaUserItem.setBirthday(String.valueOf(userCard.getBirthday()));
        renlaliaUserItem.setAvatarState(userCard.getAvatarState());
        renlaliaUserItem.setCallState(userCard.getCallState());
        renlaliaUserItem.setArea(userCard.getArea());
        renlaliaUserItem.setVoiceIntroState(userCard.getVoiceIntroState());
        renlaliaUserItem.setWealth(userHonor.getWealth());
        renlaliaUserItem.setCharm(userHonor.getCharm());
        renlaliaUserItem.setOnlineMinutes(userHonor.getOnlineMinutes());
        // Computes calleeAnswerCount divided by calleeCount as a double, for example 4 and 10 give
        // 0.4. With a count of 0 calls the result is 0.
        renlaliaUserItem.setAnswerRate(userCard.getCalleeCount() == 0 ? 0
                : userCard.getCalleeAnswerCount() / (double) userCard.getCalleeCount());
        renlaliaUserItem.setSignature(userCard.getSignature());
        return renlaliaUserItem;
    }
}
