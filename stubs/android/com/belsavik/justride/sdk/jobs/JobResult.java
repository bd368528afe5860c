// Stand-in for the ticketing SDK: outcome of a job, a success value or a failure.
package com.belsavik.justride.sdk.jobs;

import com.belsavik.justride.sdk.error.Error;

public class JobResult<T> {
    private final T success;
    private final Error failure;

    public JobResult(T success, Error failure) {
        this.success = success;
        this.failure = failure;
    }

    public boolean hasFailed() { return failure != null; }
    public Error getFailure() { return failure; }
    public T getSuccess() { return success; }
}
