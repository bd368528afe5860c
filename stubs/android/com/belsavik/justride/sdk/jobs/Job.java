// Stand-in for the ticketing SDK: a job run on its own.
package com.belsavik.justride.sdk.jobs;

public interface Job<T> {
    JobResult<T> execute();
}
