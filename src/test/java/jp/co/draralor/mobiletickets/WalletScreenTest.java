/*
 * Runs the SDK's wallet screen end to end under Robolectric for a fresh account. It writes the
 * account and one paid ticket into the stub server's data files, then logs in both the app and the
 * wrapper. It builds the wallet from a plain class-name intent, waits for the first sync to list
 * one row, adds a second ticket and presses the sync menu item. It then checks that both names are
 * listed, and follows a row tap to the multi-rider pager, which must show one page.
 */
package jp.co.draralor.mobiletickets;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belsavik.justride.sdk.R;
import com.belsavik.justride.sdk.ui.features.ticket.multi_rider.MultiRiderActivity;
import com.belsavik.justride.sdk.ui.features.wallet.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static jp.co.draralor.mobiletickets.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's wallet screen started by its name lists the account's tickets and syncs; a row opens the multi-rider pager. */
@RunWith(RobolectricTestRunner.class)
public class WalletScreenTest {
    @Test
    public void walletStartedByNameListsSyncsAndOpensTheMultiRiderPager() throws Exception {
        // A fresh eid keeps tickets that earlier runs left in the data files out of this wallet,
        // so the row counts of 1 and then 2 hold.
        String eid = SdkTestSupport.newEid();
        SdkTestSupport.addUser(eid, "sdk-user2@example.com");
        // The expiry is now plus 86,400,000 ms (24 h), so the ticket is still live while the test
        // runs.
        SdkTestSupport.addPaidTicket(eid, "T" + System.currentTimeMillis(), "Metro 24-hour ticket", "-", 86_400_000L);
        Application app = SdkTestSupport.logInApp(eid);
        SdkTestSupport.logInSdk(app, eid);

        ActivityController<WalletActivity> wallet = Robolectric.buildActivity(WalletActivity.class,
                new Intent().setClassName(app, WalletActivity.class.getName())).setup();
        RecyclerView list = wallet.get().findViewById(R.id.wallet_recycler_view);
        waitFor("the synced ticket is listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates its child rows only in layout, so measuring and laying it out at
        // 480x800 is what lets getChildAt return rows later.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        // a ticket bought meanwhile comes with the next sync
        SdkTestSupport.addPaidTicket(eid, "U" + System.currentTimeMillis(), "City bus one-day pass", "-", 86_400_000L);
        wallet.get().getWindow().getDecorView().findViewById(R.id.menu_item_sync_wallet).performClick(); // the action bar's item
        waitFor("the sync brings the second ticket", () -> list.getAdapter().getItemCount() == 2);
        // The list is laid out again after the sync so that the second row also exists as a child.
        list.layout(0, 0, 480, 800);
        // A TreeSet sorts the names, so the assertion does not depend on which row each ticket
        // lands in.
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.wallet_item_name)).getText().toString());
        }
        assertEquals("[City bus one-day pass, Metro 24-hour ticket]", names.toString());

        list.getChildAt(0).performClick();
        // Robolectric records the started intent instead of launching it, so the pager activity is
        // built by hand from that intent.
        Intent pager = shadowOf(wallet.get()).getNextStartedActivity();
        assertEquals(MultiRiderActivity.class.getName(), pager.getComponent().getClassName());
        ActivityController<MultiRiderActivity> rider = Robolectric.buildActivity(MultiRiderActivity.class, pager).setup();
        ViewPager pages = rider.get().findViewById(R.id.view_pager);
        waitFor("the pager shows the ticket", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);
        // Both activities are taken down, newest first, in the order a device would use.
        rider.pause().stop().destroy();
        wallet.pause().stop().destroy();
    }
}
