// Stand-in for the ticketing SDK: gets the result of a job run by AndroidJobExecutor.
package com.belsavik.justride.sdk.jobs;

public interface OnJobExecutedListener<T> {
    void onJobExecuted(JobResult<T> result);
}
