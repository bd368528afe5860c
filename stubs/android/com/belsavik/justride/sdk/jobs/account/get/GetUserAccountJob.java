// Stand-in for the ticketing SDK: the account logged in on this device (null when none).
package com.belsavik.justride.sdk.jobs.account.get;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.account.UserAccount;

public class GetUserAccountJob {
    private final AndroidJustRideSdk sdk;

    public GetUserAccountJob(AndroidJustRideSdk sdk) {
        this.sdk = sdk;
    }

    public JobResult<UserAccount> execute() {
        return new JobResult<>(sdk.getAccountUseCases().getLoginStatus().getResponse().getUserAccount(), null);
    }
}
