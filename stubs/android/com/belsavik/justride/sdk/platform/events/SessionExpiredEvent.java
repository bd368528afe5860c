// Stand-in for the ticketing SDK: the session of this account has expired.
package com.belsavik.justride.sdk.platform.events;

import com.belsavik.justride.sdk.models.account.UserAccount;

public class SessionExpiredEvent {
    private final UserAccount userAccount;

    public SessionExpiredEvent(UserAccount userAccount) {
        this.userAccount = userAccount;
    }

    public UserAccount getUserAccount() {
        return userAccount;
    }
}
