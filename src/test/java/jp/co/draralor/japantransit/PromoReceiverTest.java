package jp.co.draralor.japantransit;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.draralor.japantransit.Tool.NorikaeEnglishDefines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The Play Store's purchases-updated broadcast reaches PromoReceiver, which asks the billing service and stores nothing. */
@RunWith(RobolectricTestRunner.class)
public class PromoReceiverTest {
    @Test
    public void purchasesUpdatedAsksTheBillingServiceAndStoresNothing() {
        Application app = RuntimeEnvironment.getApplication();
        int[] asked = {0};
        // the Play Store's billing service (the stand-in: nothing owned) answers the app's bind, as on a device
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new IInAppBillingService.Stub() {
                    @Override
                    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                        asked[0]++;
                        return super.getPurchases(apiVersion, packageName, type, continuationToken);
                    }
                });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, asked[0]);
        assertEquals("unbound after the answer", 1, shadowOf(app).getUnboundServiceConnections().size());
        assertFalse(app.getSharedPreferences(NorikaeEnglishDefines.PREFERENCES_FILENAME, Context.MODE_PRIVATE).contains("OwnTicketId"));

        main.pause(); // the receiver is registered while the main screen is in front
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, asked[0]);
    }
}
