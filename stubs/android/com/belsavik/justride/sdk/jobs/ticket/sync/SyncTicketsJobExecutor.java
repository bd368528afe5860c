// Stand-in for the ticketing SDK: wallet sync. The SDK backend keeps the account's wallet; the sync
// brings it to the device (AndroidJustRideSdk.syncWallet).
package com.belsavik.justride.sdk.jobs.ticket.sync;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.wallet.WalletStatus;

public class SyncTicketsJobExecutor implements Job<WalletStatus> {
    private final AndroidJustRideSdk sdk;

    public SyncTicketsJobExecutor(AndroidJustRideSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public JobResult<WalletStatus> execute() {
        return sdk.syncWallet();
    }
}
