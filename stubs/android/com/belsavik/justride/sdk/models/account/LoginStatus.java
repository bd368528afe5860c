// Stand-in for the ticketing SDK: login state, the account or null.
package com.belsavik.justride.sdk.models.account;

public class LoginStatus {
    private final UserAccount userAccount;

    public LoginStatus(UserAccount userAccount) {
        this.userAccount = userAccount;
    }

    public UserAccount getUserAccount() {
        return userAccount;
    }

    public boolean isLoggedIn() {
        return userAccount != null;
    }
}
