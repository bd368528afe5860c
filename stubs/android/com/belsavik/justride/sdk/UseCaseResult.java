// Stand-in for the ticketing SDK: result of a synchronous use case, a response or an error.
package com.belsavik.justride.sdk;

import com.belsavik.justride.sdk.error.Error;

public class UseCaseResult<T> {
    private final T response;
    private final Error error;

    public UseCaseResult(T response, Error error) {
        this.response = response;
        this.error = error;
    }

    public T getResponse() {
        return response;
    }

    public Error getError() {
        return error;
    }
}
