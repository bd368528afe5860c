// Stand-in for the ticketing SDK: runs jobs off the main thread and hands the result to a
// listener, unless that listener was unregistered meanwhile.
package com.belsavik.justride.sdk.jobs;

import android.os.Handler;
import android.os.Looper;

import com.belsavik.justride.sdk.platform.jobs.CallBackOn;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidJobExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<OnJobExecutedListener<?>> listeners =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    public <T> void execute(final Job<T> job, final CallBackOn callBackOn, final OnJobExecutedListener<T> listener) {
        listeners.add(listener);
        executor.execute(() -> {
            final JobResult<T> result = job.execute();
            Runnable deliver = () -> {
                if (listeners.remove(listener)) {
                    listener.onJobExecuted(result);
                }
            };
            if (callBackOn == CallBackOn.MAIN_THREAD) {
                mainHandler.post(deliver);
            } else {
                deliver.run();
            }
        });
    }

    public void unregisterListener(OnJobExecutedListener<?> listener) {
        listeners.remove(listener);
    }
}
