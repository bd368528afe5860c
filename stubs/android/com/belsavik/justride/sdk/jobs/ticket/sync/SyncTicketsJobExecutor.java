// Stand-in for the ticketing SDK: wallet sync with the ticket server, which is not joined yet,
// so the sync answers with an error.
package com.belsavik.justride.sdk.jobs.ticket.sync;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.wallet.WalletStatus;

public class SyncTicketsJobExecutor implements Job<WalletStatus> {
    @Override
    public JobResult<WalletStatus> execute() {
        return new JobResult<>(null, new Error(Error.DOMAIN_SDK, Error.CODE_NO_SERVER,
                "syncWallet: the ticket server is not connected", null));
    }
}
