/*
 * Holds the phone number, nickname, gender code and avatar URL of a login's user as plain fields
 * with getters and setters. Nothing is checked, so each value is null or 0 until it is set.
 */
package login.auth;

/**
 * The profile a third-party login hands back: used to fill in a new account's card.
 */
public class LoginUserInfo {

    private String phoneNumber;
    private String nickname;
    /**
     * An int code whose values are not interpreted in this class.
     */
    private int gender;
    private String avatarUrl;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
