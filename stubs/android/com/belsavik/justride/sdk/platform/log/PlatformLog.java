// Stand-in for the ticketing SDK: its log, written to android.util.Log.
package com.belsavik.justride.sdk.platform.log;

import android.util.Log;

public class PlatformLog {
    private static final String TAG = "JustRideSdk";

    public void d(String message) {
        Log.d(TAG, message);
    }
}
