/*
 * Drives the real result screens on Robolectric. RouteJSONParse and TimetableJSONParse2 parse
 * sample responses from test resources and start their result activities. result then builds each
 * activity and polls it until an ad image appears. The checks require the bar ad that the config
 * names for each screen and a click that opens its link. A user whom PREF_KEY_VALID marks as paid
 * must see no ad at all.
 */
package jp.co.draralor.japantransit;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import jp.co.draralor.adlib.DraralorAdView;
import jp.co.draralor.japantransit.Route.JSON.RouteJSONParse;
import jp.co.draralor.japantransit.Route.SearchResult.RouteSearchResultActivity;
import jp.co.draralor.japantransit.Timetable.JSON.TimetableJSONParse2;
import jp.co.draralor.japantransit.Timetable.SearchResult.TimetableSearchResultActivity;
import jp.co.draralor.japantransit.Tool.P;
import jp.elvilio.adlib.cAdStatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The route and timetable result screens of a free user show the ad the config names, after MoPub has none. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Application app;
    private Activity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // as installed: the manifest's install-time permissions are granted
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        cAdStatic.clear(); // the config is fetched once a process
        // MainActivity is the host activity from which the parsers start the result screens.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the activities started so far, so that result reads only the intent the parser
        // sends.
        shadowOf(app).clearNextStartedActivities();
    }

    static String sample(String name) throws Exception {
        try (InputStream in = AdsTest.class.getResourceAsStream("/ads/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Starts the result screen that the parser asks for and lets its ad load (up to the given seconds). */
    private <T extends Activity> T result(Class<T> cls, int seconds) throws Exception {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
        // Polls in 100 ms steps, at most seconds*10 times (150 for 15 seconds), idling the main
        // looper each time. It stops as soon as the bar image is visible.
        for (int i = 0; i < seconds * 10 && bar(c.get()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return c.get();
    }

    /** The bar ad's image, once it is shown in the screen's ad frame. */
    static ImageView bar(Activity a) {
        View v = a.findViewById(R.id.ad_view);
        DraralorAdView ad = v instanceof ViewGroup ? find((ViewGroup) v) : null;
        // A bar ad that exists but whose image is hidden counts as not shown, so polling
        // continues.
        return ad != null && ad.getImageView().getVisibility() == View.VISIBLE ? ad.getImageView() : null;
    }

    static DraralorAdView find(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof DraralorAdView) return (DraralorAdView) v;
            // Searches depth-first and returns the first ad view in child order; a subtree that
            // holds one is searched a second time to return it.
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
        }
        return null;
    }

    private void showsBarAdThatOpensItsLink(Activity result, String site) throws InterruptedException {
        ImageView image = bar(result);
        assertNotNull("the bar ad is shown", image);
        assertNotNull(image.getDrawable());
        assertEquals(site, ((DraralorAdView) image.getParent()).SITECODE);
        // The other ad SDK must already be initialised, which shows it was tried before the bar
        // ad.
        assertTrue("MoPub was asked first", com.mopub.common.MoPub.isSdkInitialized());
        image.performClick();
        Intent open = null;
        // The click's intent may be started later, so this waits up to 50 polls of 100 ms.
        for (int i = 0; i < 50 && (open = shadowOf(app).getNextStartedActivity()) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The click address carries the site code as its s parameter.
        assertEquals("https://ad.adserver.example/b3/click?s=" + site, open.getDataString());
    }

    @Test
    public void routeAndTimetableResultsShowTheBarAdAfterMoPubHasNone() throws Exception {
        // Parsing the sample makes the parser start the route result screen, which result then
        // picks up.
        new RouteJSONParse((androidx.appcompat.app.AppCompatActivity) main, null, null).jsonParse(sample("route.json"));
        showsBarAdThatOpensItsLink(result(RouteSearchResultActivity.class, 15), "jtproute");

        new TimetableJSONParse2((androidx.appcompat.app.AppCompatActivity) main, null, null).jsonParse(sample("timetable.json"));
        showsBarAdThatOpensItsLink(result(TimetableSearchResultActivity.class, 15), "jtptimetable");
    }

    @Test
    public void paidUserSeesNoAd() throws Exception {
        P.setString(app, "PREF_KEY_VALID", "2099/12/31 23:59:59"); // paid, by test code only
        new RouteJSONParse((androidx.appcompat.app.AppCompatActivity) main, null, null).jsonParse(sample("route.json"));
        // Only 2 seconds are allowed, since the screen must end with no ad. The empty ad frame
        // then shows that no view was added at all.
        Activity result = result(RouteSearchResultActivity.class, 2);
        assertNull(bar(result));
        assertEquals(0, ((ViewGroup) result.findViewById(R.id.ad_view)).getChildCount());
    }
}
