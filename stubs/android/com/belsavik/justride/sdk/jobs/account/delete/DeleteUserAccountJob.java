// Stand-in for the ticketing SDK: forgets the account and its wallet on this device.
package com.belsavik.justride.sdk.jobs.account.delete;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.jobs.JobResult;

public class DeleteUserAccountJob {
    private final AndroidJustRideSdk sdk;

    public DeleteUserAccountJob(AndroidJustRideSdk sdk) {
        this.sdk = sdk;
    }

    public JobResult<Void> deleteUserAccount() {
        sdk.deleteUserAccount();
        return new JobResult<>(null, null);
    }
}
