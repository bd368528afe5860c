// Stand-in for the ticketing SDK: a use case run on its own.
package com.belsavik.justride.sdk.jobs;

public interface UseCase<T> {
    JobResult<T> execute();
}
