// Stand-in for the ticketing SDK: outcome of a storage call, a success value or a failure.
package com.belsavik.justride.sdk.platform.storage;

import com.belsavik.justride.sdk.error.Error;

public class Result<T> {
    private final T success;
    private final Error failure;

    public Result(T success, Error failure) {
        this.success = success;
        this.failure = failure;
    }

    public boolean hasFailed() { return failure != null; }
    public Error getFailure() { return failure; }
    public T getSuccess() { return success; }
}
