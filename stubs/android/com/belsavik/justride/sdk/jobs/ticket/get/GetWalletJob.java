// Stand-in for the ticketing SDK: the local wallet.
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.wallet.Wallet;
import com.belsavik.justride.sdk.jobs.JobResult;

public class GetWalletJob {
    private final Wallet wallet;

    public GetWalletJob(Wallet wallet) {
        this.wallet = wallet;
    }

    public JobResult<Wallet> execute() {
        return new JobResult<>(wallet, null);
    }
}
