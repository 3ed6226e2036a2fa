/*
 * Static helpers that write two sets of token values with an expiry time into UserSettings and
 * clear them again. Each expiry is stored as the current time in milliseconds plus the given
 * seconds times 1000, so 7200 seconds gives now plus 7,200,000 ms.
 */
package share;

import common.settings.UserSettings;

public class ShareCooldown {

    public static void recordShare(String token, long seconds) {
        UserSettings.setSinaWeiboAccessToken(token);
        UserSettings.setSinaWeiboAccessTokenExpiresIn(System.currentTimeMillis() + seconds * 1000L);
    }

    public static void resetAll() {
        // Clearing stores empty strings with the expiry set to the current time.
        resetFirst();
        resetSecond();
    }

    public static void resetFirst() {
        recordShare("", 0L);
    }

    public static void recordShareWithUrl(String url, String extra, long duration) {
        UserSettings.setQqAccessToken(url);
        UserSettings.setQqOpenId(extra);
        UserSettings.setQqAccessExpiresIn(System.currentTimeMillis() + duration * 1000L);
    }

    public static void resetSecond() {
        recordShareWithUrl("", "", 0L);
    }

}
