/*
 * Drives the app's real screens under Robolectric to check the ticket SDK login from My Page. Each
 * test sets up an account through SdkTestSupport and logs the app in. It then opens My Page
 * through the deep link, via the splash screen, and clicks "Buy tickets" in the ticket area
 * fragment. Finally it waits for one outcome: the ticket shop activity starting, the device-switch
 * dialog, or an error dialog. The outcome is read from state the app shares: JMTSDK's static login
 * state, the last JMTError in MaaS.INSTANCE, and the SDK's shared preferences. Every test ends by
 * tearing its activity down.
 */
package jp.co.draralor.mobiletickets;

import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.draralor.japantransit.MainActivity;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.SplashActivity;
import jp.co.draralor.japantransit.account.AccountManager;
import jp.co.draralor.japantransit.maas.MaaS;
import jp.co.draralor.japantransit.maas.MaaSMyTicketFragment;
import jp.co.draralor.japantransit.maas.MaaSWebActivity;
import jp.co.draralor.mobiletickets.error.JMTError;

import static jp.co.draralor.mobiletickets.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Page's ticket area logs the ticket SDK in (jid token, SDK backend, ticket API); logging out logs it out. */
@RunWith(RobolectricTestRunner.class)
public class JmtSdkLoginTest {
    /**
     * Searches the fragments depth first, including child fragment managers, because the ticket
     * area may be nested in another fragment. Returns the first match, or null while none exists,
     * which waitFor keeps polling on.
     */
    private static MaaSMyTicketFragment ticketArea(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof MaaSMyTicketFragment) return (MaaSMyTicketFragment) f;
            MaaSMyTicketFragment inner = ticketArea(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    /** The app started by its My Page link: the splash screen, then the main screen it starts. */
    private static ActivityController<MainActivity> myPage(Application app) throws Exception {
        // The splash screen starts MainActivity later, not during setup, so the test waits for the
        // recorded Intent.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("japantransit://ticket"))).setup();
        waitFor("the splash screen starts the main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Robolectric only records started activities, so the recorded Intent is taken off the
        // queue and built into a MainActivity.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** My Page, then "Buy tickets" in its ticket area (the first time: the SDK is set up and logged in). */
    private static ActivityController<MainActivity> buyTickets(Application app) throws Exception {
        ActivityController<MainActivity> controller = myPage(app);
        // requireView below throws if the fragment has no view yet, so the test first waits for
        // the fragment to exist.
        waitFor("the ticket area is shown", () -> ticketArea(controller.get().getSupportFragmentManager()) != null);
        ticketArea(controller.get().getSupportFragmentManager()).requireView()
                .findViewById(R.id.purchase_ticket_layout).performClick();
        return controller;
    }

    @Test
    public void myPageTicketAreaLogsTheSdkInAndLogoutLogsItOut() throws Exception {
        // A fresh account id, registered with the backend data and logged in on the app before the
        // SDK is touched.
        String eid = SdkTestSupport.newEid();
        SdkTestSupport.addUser(eid, eid + "@example.com");
        Application app = SdkTestSupport.logInApp(eid);
        ActivityController<MainActivity> controller = buyTickets(app);
        // Success shows as MaaSWebActivity being the next started activity. peek leaves the Intent
        // queued.
        waitFor("the ticket shop opens after the SDK login", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && MaaSWebActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(JMTSDK.isLoggedIn());
        // An error dialog would mean the SDK login failed even though the shop opened.
        assertNull("no error dialog", ShadowDialog.getLatestDialog());

        AccountManager.INSTANCE.logout(app);
        // The SDK logout follows the app logout asynchronously, hence the polling.
        waitFor("logging out logs the SDK out", () -> !JMTSDK.isLoggedIn());
        // Runs the activity through pause, stop and destroy.
        controller.pause().stop().destroy();
    }

    /** A second device (a new install: a new app id) gets the device-switch dialog; "Switch Device" moves the account to it. */
    @Test
    public void aSecondDeviceGetsTheDeviceSwitchThenTakesTheAccountOver() throws Exception {
        String eid = SdkTestSupport.newEid();
        SdkTestSupport.addUser(eid, eid + "@example.com");
        Application app = SdkTestSupport.logInApp(eid);
        // The account is first bound to this install by an SDK login. Clearing the SDK's
        // preferences then makes the next login look like a new install of the same account.
        SdkTestSupport.logInSdk(app, eid);
        app.getSharedPreferences("com.belsavik.justride.sdk", 0).edit().clear().commit();
        // A second app login, then Buy tickets, which triggers the SDK login again.
        ActivityController<MainActivity> controller = buyTickets(SdkTestSupport.logInApp(eid));
        waitFor("the device-switch dialog", () -> ShadowDialog.getLatestDialog() != null);
        // The dialog must come with CAN_DEVICE_SWITCH recorded, and the SDK must stay logged out
        // until the user chooses.
        assertEquals(JMTError.CAN_DEVICE_SWITCH, MaaS.INSTANCE.getJmtError().code);
        assertFalse(JMTSDK.isLoggedIn());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the positive button moves the account, after which the SDK logs in
        // asynchronously.
        waitFor("the SDK logs in on this device", JMTSDK::isLoggedIn);
        controller.pause().stop().destroy();
    }

    @Test
    public void anUnknownAccountGetsTheJidError() throws Exception {
        // This id is never added with addUser, so the jid authentication step fails.
        Application app = SdkTestSupport.logInApp("799999999");
        ActivityController<MainActivity> controller = buyTickets(app);
        waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the ticket-synchronization failure text, not a generic error.
        assertEquals(app.getString(R.string.failed_to_process_ticket_synchronization_),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(JMTError.JID_AUTHENTICATION_FAILED, MaaS.INSTANCE.getJmtError().code);
        assertFalse(JMTSDK.isLoggedIn());
        controller.pause().stop().destroy();
    }
}
