// Stand-in for the ticketing SDK: the thread a job's result is handed on.
package com.belsavik.justride.sdk.platform.jobs;

public enum CallBackOn {
    MAIN_THREAD,
    BACKGROUND_THREAD
}
