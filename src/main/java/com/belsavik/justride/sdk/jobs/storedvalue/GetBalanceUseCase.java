/*
 * Gets the current stored-value balance by fetching the full stored-value info through
 * GetStoredValueInfoUseCase and returning only its balance.
 */
package com.belsavik.justride.sdk.jobs.storedvalue;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.common.Money;
import com.belsavik.justride.sdk.models.storedvalue.StoredValueInfo;

import javax.annotation.Nonnull;

public class GetBalanceUseCase {

    @Nonnull
    private final GetStoredValueInfoUseCase getStoredValueInfoUseCase;

    public GetBalanceUseCase(
            @Nonnull final GetStoredValueInfoUseCase getStoredValueInfoUseCase
    ) {
        this.getStoredValueInfoUseCase = getStoredValueInfoUseCase;
    }

    @Nonnull
    public JobResult<Money> getBalance() {
        final JobResult<StoredValueInfo> storedValueInfo = getStoredValueInfoUseCase.getStoredValueInfo();
        // A failure is passed through unchanged rather than wrapped, so callers get the same error
        // that the info lookup produced.
        if (storedValueInfo.hasFailed()) {
            return new JobResult<>(null, storedValueInfo.getFailure());
        }
        return new JobResult<>(storedValueInfo.getSuccess().getBalance(), null);
    }
}
