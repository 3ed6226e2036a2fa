package login.auth;

/**
 * Holds the user of the current third-party login until the account is set up.
 */
public class UserHolder {

    private static volatile LoginUserInfo user;

    public static LoginUserInfo getUser() {
        return user;
    }

    public static void setUser(LoginUserInfo user) {
        UserHolder.user = user;
    }
}
