/*
 * Checks the main screen's Spots tab: the address its WebView loads, and what happens when page
 * links are tapped. Spot links switch the pager to the route tab with the spot as the arriving
 * station, and the purchase link starts MaaSWebActivity with the ticket page in its url extra. The
 * WebView is shadowed by Start.Web, through which a test reads the loaded page and taps a link by
 * its text. The WebViewClients of the Spots tab and the rugby page are also called directly, to
 * see which URLs they claim and which they leave to the WebView. Each test takes its controller
 * through pause, stop and destroy, so the main screen it opened is closed.
 */
package jp.co.draralor.japantransit;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import jp.co.draralor.japantransit.maas.MaaSWebActivity;
import jp.co.draralor.japantransit.rugby.RugbyFragment;
import start.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Spots tab's page (from the stand-in, behind basic auth) and its links; the WebView loads as in the start.
 * Its own sandbox (instrumentedPackages): MainActivity's tabs keep one fragment each per process (its Tab enum), so a
 * main screen that another test left open would still hold them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Web.class, instrumentedPackages = "jp.co.draralor.japantransit.spot")
public class SpotTabTest {
    private static void idle() {
        // Runs the tasks the main looper has queued; tab selection, page loads and link handling
        // all wait there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity main, int id) {
        // Reads a TextView of the main screen as a String for comparison.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens the Spots tab and taps the link showing text on its page. */
    private static void tapSpotLink(MainActivity main, String text) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Tab 2 is the Spots tab. Idling lets the pager create its fragment and load the page
        // before the WebView is looked up.
        idle();
        WebView web = main.findViewById(R.id.web_view);
        // Shadow.extract returns the Start.Web shadow attached to this WebView, through which the
        // page and link taps are reached.
        Start.Web page = Shadow.extract(web);
        // Checked on every call, so the tab must still show its first page after earlier taps have
        // moved to the route tab.
        assertEquals("https://next.transit.example/jts/en/apli/tokyo/", page.page());
        // The link text is also the assert message, so a failed tap names the link.
        assertTrue(text, page.tap(text));
        idle();
    }

    @Test
    public void spotLinksOpenTheRouteTabAndThePurchaseLinkTheTicketPage() {
        // setup runs create, start and resume, so the tab layout and the pager exist before any
        // tab is selected.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Each spot link must land on pager page 0 with its name as the arriving station. Tapping
        // the second after the first also shows that a new tap replaces the earlier name.
        for (String spot : new String[] {"Senso-ji Temple", "Ueno Park"}) {
            tapSpotLink(main, spot);
            assertEquals(0, pager.getCurrentItem());
            assertEquals(spot, text(main, R.id.arriving_station));
        }
        // The purchase link opens no tab. It starts MaaSWebActivity, checked by component class
        // name and by its url extra.
        tapSpotLink(main, "Buy tickets");
        Application app = RuntimeEnvironment.getApplication();
        Intent ticket = shadowOf(app).getNextStartedActivity();
        assertEquals(MaaSWebActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("https://ticket.example/jtdata/ticket_top/en/index.html", ticket.getStringExtra("url"));
        // Closing the screen keeps its tab fragments from carrying into later tests in this
        // sandbox.
        controller.pause().stop().destroy();
    }

    /** The tab's WebViewClient keeps app links and leaves the rest to the WebView; the Rugby page does the same. */
    @Test
    public void webViewClientsHandleOnlyTheAppsLinks() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        idle();
        WebView web = main.findViewById(R.id.web_view);
        // The client comes from the WebView's shadow and is called directly, with no page load
        // involved.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A plain address under the site returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://next.transit.example/jts/en/apli/tokyo/more.html"));
        // The two rejected route links lack either to_name or the form of to used by the accepted
        // link below; both return false and change nothing.
        assertFalse("a route link without a name", client.shouldOverrideUrlLoading(web, "japantransit://route?to=S-0001"));
        assertFalse("a route link whose spot has no code", client.shouldOverrideUrlLoading(web, "japantransit://route?to=S0002&to_name=Tokyo"));
        // The accepted link returns true. After the looper runs, its percent-encoded to_name
        // appears decoded as the arriving station.
        assertTrue(client.shouldOverrideUrlLoading(web, "japantransit://route?to=S-0002&to_name=Imperial%20Palace%20East%20Gardens"));
        idle();
        assertEquals("Imperial Palace East Gardens", text(main, R.id.arriving_station));

        RugbyFragment rugby = new RugbyFragment();
        // commitNow attaches the fragment over the content view at once, so requireView and its
        // WebView exist before the looper runs.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rugby).commitNow();
        idle();
        Start.Web page = Shadow.extract(rugby.requireView().findViewById(R.id.web_view));
        assertEquals("https://next.transit.example/jts/en/apli_rugby/", page.page());
        // The rugby page's client is reached through the shadow's getWebViewClient and rejects the
        // same malformed route link.
        assertFalse("a route link whose spot has no code", page.getWebViewClient().shouldOverrideUrlLoading(rugby.requireView().findViewById(R.id.web_view), "japantransit://route?to=S0002&to_name=Tokyo"));
        // A spot tapped on the rugby page fills the arriving station on the main screen that holds
        // it, as a tap in the Spots tab does.
        assertTrue(page.tap("Ueno Park"));
        idle();
        assertEquals("Ueno Park", text(main, R.id.arriving_station));
        // Closing the controller also removes the added rugby fragment with the screen.
        controller.pause().stop().destroy();
    }
}
