// Stand-in for the Crashlytics kit: no crash-report service here; it does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
