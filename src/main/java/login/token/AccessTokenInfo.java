package login.token;

/**
 * The phone number (accessToken) and country code (openId) that a verify code was last sent to,
 * with the time it was sent (expiresAt), so that a screen can resume the 60 s resend countdown.
 */
public class AccessTokenInfo {

    public String openId;
    public String accessToken;
    public long expiresAt;

    public AccessTokenInfo(String openId, String accessToken, long expiresAt) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.expiresAt = expiresAt;
    }

    public AccessTokenInfo(String accessToken, long expiresAt) {
        this("", accessToken, expiresAt);
    }
}
