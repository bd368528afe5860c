// Stand-in for the ticketing SDK: callback of its asynchronous use cases (called on the main thread).
package com.belsavik.justride.sdk;

import com.belsavik.justride.sdk.error.Error;

public interface UseCaseCallback<T> {
    void onResponse(T response);

    void onError(Error error);
}
