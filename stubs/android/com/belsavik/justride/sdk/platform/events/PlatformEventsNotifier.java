// Stand-in for the ticketing SDK: sends its events to the app as local broadcasts.
package com.belsavik.justride.sdk.platform.events;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PlatformEventsNotifier {
    public static final String ACTION_SESSION_EXPIRED = "com.belsavik.justride.sdk.SESSION_EXPIRED";
    public static final String EXTRA_USERNAME = "username";

    private final Context context;

    public PlatformEventsNotifier(Context context) {
        this.context = context;
    }

    public void notify(SessionExpiredEvent event) {
        Intent intent = new Intent(ACTION_SESSION_EXPIRED);
        if (event.getUserAccount() != null) {
            intent.putExtra(EXTRA_USERNAME, event.getUserAccount().getUsername());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
