// Stand-in for the ticketing SDK: the logged-in account.
package com.belsavik.justride.sdk.models.account;

public class UserAccount {
    private final String username;
    private final String accountId;

    public UserAccount(String username, String accountId) {
        this.username = username;
        this.accountId = accountId;
    }

    public String getUsername() {
        return username;
    }

    public String getAccountId() {
        return accountId;
    }
}
