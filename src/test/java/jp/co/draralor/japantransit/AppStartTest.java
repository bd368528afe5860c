/*
 * Starts the app through its splash screen, as the launcher or a link would, and checks the main
 * screen that opens. start runs the splash timer by idling the main looper for one second. It then
 * takes the MainActivity intent the splash screen started and builds the activity with it, so link
 * data reaches the tabs. One test walks the four tabs. The other feeds custom-scheme and https
 * links and checks which tab opens and what its fields show.
 */
package jp.co.draralor.japantransit;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The start (splash, then the main screen with its four tabs) and links (each opens its tab, filled in). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** Starts the splash screen with the intent, lets its timer run and returns the MainActivity it starts. */
    private static ActivityController<MainActivity> start(Intent launch) {
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // One second of looper time lets the splash timer start the main screen; without it the
        // assertion below fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Application app = RuntimeEnvironment.getApplication();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertNotNull("the splash screen starts the main screen", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensTheMainScreenWithFourTabs() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MainActivity main = controller.get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.view_pager);
        String[] titles = {"Route", "Timetable", "Spots", "My Page"};
        assertEquals(titles.length, tabs.getTabCount());
        assertEquals(0, pager.getCurrentItem());
        // Tabs are selected from last to first. The pager starts at 0, so each selection moves to
        // a new page and its title must follow; selecting tab 0 first would change nothing.
        for (int i = titles.length - 1; i >= 0; i--) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(titles[i], text(main, R.id.toolbar_title));
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void linksOpenTheirTabFilledIn() {
        // Each row holds the link, the expected page, a view id and the text that view should
        // show. The route links expect to_name on screen, not the ids S-1 or S-123.
        Object[][] links = {
                {"japantransit://timetable?station=Tokyo", 1, R.id.station_name, "Tokyo"},
                {"japantransit://route?from=Shinjuku&to=S-1&to_name=Tokyo%20Tower&date=20261224&time=0930&ft=1", 0, R.id.arriving_station, "Tokyo Tower"},
                {"https://world.transit.example/?to=S-123&to_name=Ueno%20Park", 0, R.id.arriving_station, "Ueno Park"},
                {"japantransit://ticket", 3, R.id.toolbar_title, "My Page"},
        };
        for (Object[] link : links) {
            // Each link goes through a fresh splash screen and main screen, as a cold start would.
            ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_VIEW, Uri.parse((String) link[0])));
            MainActivity main = controller.get();
            assertEquals((String) link[0], link[1], ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
            assertEquals((String) link[0], link[3], text(main, (Integer) link[2]));
            // Only the Shinjuku link carries from and time, and its 0930 must show as Depart at
            // 09:30.
            if (link[0].toString().contains("from=Shinjuku")) {
                assertEquals("Shinjuku", text(main, R.id.departing_station));
                assertEquals("Depart at 09:30", text(main, R.id.time));
            }
            // Destroying each controller keeps one main screen's lifecycle from running into the
            // next link's.
            controller.pause().stop().destroy();
        }
    }
}
