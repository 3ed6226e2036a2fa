/*
 * Holds one login account as plain values. The three-argument constructor leaves userId at 0 and
 * userName null; setUserId can fill the id later, but nothing here sets the name afterward.
 */
package common.model;

/**
 * A stored login account: the user id and name, the account (such as a phone number), its type
 * and the password as stored.
 */
public class AccountInfo implements java.io.Serializable {
    /**
     * Zero until it is set, either by the five-argument constructor or by setUserId.
     */
    private int userId;
    private String userName;
    private String account;
    private int accountType;
    private String password;

    public AccountInfo(String account, int accountType, String password) {
        this.account = account;
        this.accountType = accountType;
        this.password = password;
    }

    public AccountInfo(int userId, String userName, String account, int accountType, String password) {
        this.userId = userId;
        this.userName = userName;
        this.account = account;
        this.accountType = accountType;
        this.password = password;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccount() {
        return account;
    }

    public int getAccountType() {
        return accountType;
    }

    /**
     * Returns the same field as getAccountType, so the login type and the account type are one
     * value here.
     */
    public int getLoginType() {
        return accountType;
    }

    public String getPassword() {
        return password;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
