/*
 * Drives the ad library's static state directly. cAdStatic.load parses the bundled config file
 * into sources (INFOS) and scenes (SCENES). cAdLayout.load picks a scene's item by its rule and
 * falls through to the next item when one cannot be shown. Tests that parse no file build INFOS
 * and SCENES by hand through config. They read the result through load, which reports either the
 * site code of the bar ad shown or what the listener recorded.
 */
package jp.co.draralor.japantransit;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.draralor.adlib.DraralorAdView;
import jp.elvilio.adlib.cAdInfo;
import jp.elvilio.adlib.cAdItem;
import jp.elvilio.adlib.cAdLayout;
import jp.elvilio.adlib.cAdListener;
import jp.elvilio.adlib.cAdScene;
import jp.elvilio.adlib.cAdStatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the ads rest on: the ad config (ALIB) parsing, the choice of a scene's item by its rule, the fall-through on failure. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private Application app;
    private final StringBuilder outcome = new StringBuilder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cAdStatic.clear();
        // cAdStatic's fields outlive each test, and configNamesTheSourcesAndTheScenes leaves TEST
        // true, so every test starts from this reset.
        cAdStatic.TEST = false;
    }

    @Test
    public void configNamesTheSourcesAndTheScenes() {
        cAdStatic.init(app);
        cAdStatic.FNAME = "ad_jtp_android.xml";
        assertTrue(cAdStatic.load());
        cAdInfo banner = cAdStatic.INFOS.get(0);
        assertEquals(Arrays.asList("MoPub_ResultBanner", "jtp-result-banner", 16, 50, 320, ""),
                Arrays.asList(banner.NAME, banner.KEY_A, banner.MIN_OS, banner.HEIGHT, banner.WIDTH, banner.KEY_B));
        assertEquals("jtptimetable", cAdStatic.INFOS.get(3).KEY_A);
        cAdScene route = cAdStatic.SCENES.get(0);
        assertEquals("RouteResult Order MoPub_ResultBanner 0 Draralor_Route 1",
                route.NAME + " " + route.RULE + " " + route.ITEM.get(0).NAME + " " + route.ITEM.get(0).NO_FR
                        + " " + route.ITEM.get(1).NAME + " " + route.ITEM.get(1).NO_FR);

        cAdStatic.TEST = true; // the ad server has no test config for this file: no sources, no scenes
        assertFalse(cAdStatic.load());
        assertNull(cAdStatic.INFOS);
    }

    private static cAdInfo info(String name, String siteCode, int minOs) {
        cAdInfo i = new cAdInfo();
        i.NAME = name;
        i.KEY_A = siteCode;
        i.MIN_OS = minOs;
        return i;
    }

    private static cAdItem item(String name, int from, int to) {
        cAdItem i = new cAdItem();
        i.NAME = name;
        i.NO_FR = from;
        i.NO_TO = to;
        return i;
    }

    /** A loaded config of bar ads (site codes low, high, first, second) and the scenes given. */
    private static void config(cAdScene... scenes) {
        // The four bar sources ask for OS level 9. The last source asks for MIN_OS 99, which the
        // device in these tests does not reach, and the Fallback scene relies on that skip.
        cAdStatic.INFOS = new ArrayList<>(Arrays.asList(info("Draralor_Low", "low", 9), info("Draralor_High", "high", 9),
                info("Draralor_First", "first", 9), info("Draralor_Second", "second", 9), info("MoPub_Future", "unit", 99)));
        cAdStatic.SCENES = new ArrayList<>(Arrays.asList(scenes));
    }

    private static cAdScene scene(String name, String rule, cAdItem... items) {
        cAdScene s = new cAdScene();
        s.NAME = name;
        s.RULE = rule;
        s.ITEM.addAll(Arrays.asList(items));
        return s;
    }

    /** Loads the scene from the loaded config: the site code of the bar ad it presents, or the outcome. */
    private String load(String scene) {
        cAdLayout layout = new cAdLayout(app);
        layout.setAdListener(new cAdListener() {
            public void onAdSuccess(cAdLayout view, int order, String s) {
                outcome.append("success");
            }

            public void onAdFailure(cAdLayout view, int order, String s) {
                outcome.append("failure");
            }

            public boolean onClickDraralorAd(DraralorAdView v, String url) {
                return false;
            }
        });
        layout.load("ad_jtp_android.xml", scene, false);
        // A child view means an ad was shown, so its SITECODE is returned. Otherwise the text the
        // listener appended is returned, which is failure after a failed load.
        return layout.getChildCount() > 0 ? ((DraralorAdView) layout.getChildAt(0)).SITECODE : outcome.toString();
    }

    @Test
    public void orderTakesTheSmallestNumberAndRandomTheRangeOfTheClock() {
        // Order picks the item with the smallest NO_FR, not the first one listed, so
        // Draralor_First (0) beats Draralor_Second (1).
        config(scene("Ordered", "Order", item("Draralor_Second", 1, 0), item("Draralor_First", 0, 0)),
                scene("Shared", "Random", item("Draralor_Low", 0, 49), item("Draralor_High", 50, 99)));
        assertEquals("first", load("Ordered"));
        // The busy wait lines up the clock before each load. 60 falls in Draralor_High's 50 to 99
        // range and 10 in Draralor_Low's 0 to 49 range.
        for (int at : new int[] {60, 10}) { // the last two digits of the clock's milliseconds pick the range
            while (System.currentTimeMillis() % 100 != at) {
                Thread.onSpinWait();
            }
            assertEquals(at < 50 ? "low" : "high", load("Shared"));
        }
    }

    @Test
    public void failedItemsFallThroughToTheNextAndThenToFailure() {
        config(scene("Fallback", "Order", item("MoPub_Future", 0, 0), item("Draralor_Missing", 1, 0), item("Draralor_Second", 2, 0)),
                scene("Nothing", "Order", item("MoPub_Future", 0, 0), item("Draralor_Missing", 1, 0)),
                scene("Unruled", "Rotate", item("Draralor_First", 0, 0)));
        // The Order rule moves on past each item it cannot show and takes the next number, 2.
        assertEquals("second", load("Fallback")); // a source for a newer OS and one the config lacks are skipped
        assertEquals("failure", load("Nothing"));
        // outcome is a shared field, so it is emptied before each further failing load. Without
        // this the next check would read failurefailure.
        outcome.setLength(0);
        // The rule Rotate is neither Order nor Random, and the scene shows nothing even though its
        // item exists.
        assertEquals("failure", load("Unruled"));
        outcome.setLength(0);
        assertEquals("failure", load("NoSuchScene"));
        // Runs the main-looper tasks that the loads queued before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
