package jp.co.draralor.japantransit.Route;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import jp.co.draralor.japantransit.Input.StationNameInputActivity;
import jp.co.draralor.japantransit.JSON.Node;
import jp.co.draralor.japantransit.JSON.RouteJSONObject;
import jp.co.draralor.japantransit.MainActivity;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Route.History.RouteHistoryActivity;
import jp.co.draralor.japantransit.Route.Possible.StationNameSelectionListActivity;
import jp.co.draralor.japantransit.Route.SearchResult.RouteSearchResultActivity;
import jp.co.draralor.japantransit.SplashActivity;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Station input, route search, candidates and route history through the app's screens and the stand-in server (stubs/server: suggest and norimlapi.cgi over transit.json). */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (background tasks answer from the stand-in server). */
    static <T> T waitFor(String what, Supplier<T> value) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static Intent nextStarted(Class<? extends Activity> type) {
        return waitFor(type.getSimpleName(), () -> {
            Intent i = shadowOf(app()).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(type.getName()) ? i : null;
        });
    }

    /** The main screens started, destroyed after each test (its tabs' fragments are kept in statics). */
    static final List<ActivityController<MainActivity>> MAINS = new ArrayList<>();

    /** The main screen as the launcher starts it (splash first). */
    static MainActivity main() {
        Robolectric.buildActivity(SplashActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
        MAINS.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    @After
    public void closeMainScreens() throws Exception {
        for (ActivityController<MainActivity> c : MAINS) c.pause().stop().destroy();
        MAINS.clear();
        RouteRulesTest.setPaid(false);
        // the route tab keeps its places in a static (one process, one app); each test starts as a new process does
        Field nodes = RouteFragment.class.getDeclaredField("nodes");
        nodes.setAccessible(true);
        nodes.set(null, new Node[6]);
    }

    /** Taps a station field and answers the station input screen with the node, as a pick there does. */
    static void enter(MainActivity main, int field, Node node) {
        main.findViewById(field).performClick();
        Intent input = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(StationNameInputActivity.class.getName(), input.getComponent().getClassName());
        shadowOf(main).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("node", node).putExtra("xpd", 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the search's date and time as the date dialog hands them back (type 1 depart, 2 arrive): 17 Dec 2026. */
    static void at(MainActivity main, int type, int hour, int minute) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RouteFragment) f.onActivityResult(2359, Activity.RESULT_OK, new Intent().putExtra("type", type)
                    .putExtra("current", 0).putExtra("year", 2026).putExtra("month", 11).putExtra("day", 17)
                    .putExtra("hour", hour).putExtra("minute", minute));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Typed text lists the stand-in's suggestions; a pick goes back as "node". */
    @Test
    public void stationInputSuggestsAndAPickFillsTheField() {
        Intent intent = new Intent(app(), StationNameInputActivity.class).putExtra("code", 1100);
        ActivityController<StationNameInputActivity> c = Robolectric.buildActivity(StationNameInputActivity.class, intent).setup();
        StationNameInputActivity input = c.get();
        ((TextView) input.findViewById(R.id.input_station_name)).setText("Shin");
        StickyListHeadersListView list = input.findViewById(R.id.suggest_list);
        waitFor("suggestions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Shinjuku", ((jp.co.draralor.japantransit.Input.PoiSuggest.PoiData) list.getAdapter().getItem(0)).getPoiName()[0]);
        list.getWrappedList().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        Node node = (Node) shadowOf(input).getResultIntent().getSerializableExtra("node");
        assertEquals("Shinjuku", node.getMainName());
        assertEquals("新宿", node.getSubName());
    }

    /** A search between two stations opens result pages with the stand-in's times, lines and fares; IC/ticket. */
    @Test
    public void searchOpensResultPagesAndTheFareToggleSwitches() {
        MainActivity main = main();
        enter(main, R.id.departing_station, new Node("R", new String[] {"Shinjuku", "新宿"}));
        enter(main, R.id.arriving_station, new Node("R", new String[] {"Ueno", "上野"}));
        at(main, 1, 9, 0);
        assertEquals("Depart at 09:00", text(main, R.id.time));
        main.findViewById(R.id.search_button).performClick();
        Intent result = nextStarted(RouteSearchResultActivity.class);
        RouteJSONObject.Result first = ((RouteJSONObject.RouteJSONResults) result.getSerializableExtra("result_data")).getResults().get(0);
        assertEquals("JR Chuo Line (Rapid)", first.getPaths().get(0).getRosen_name()[0]);
        assertEquals("7", first.getPaths().get(0).getNodes()[0].getPlatform()[0]); // Chuo Rapid for Tokyo at Shinjuku

        RouteSearchResultActivity page = Robolectric.buildActivity(RouteSearchResultActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String ic = text(page, R.id.summary_fare);
        assertEquals("¥" + first.getHyouka().getIc_hiyou(), ic);
        page.findViewById(R.id.fare_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("¥" + first.getHyouka().getHiyou(), text(page, R.id.summary_fare));
    }

    /** An ambiguous name (three "Asakusa") leads through the candidate screen to the results. */
    @Test
    public void ambiguousNameLeadsThroughTheCandidatesToResults() {
        MainActivity main = main();
        enter(main, R.id.departing_station, new Node("R", new String[] {"Tokyo", "東京"}));
        enter(main, R.id.arriving_station, new Node("R", new String[] {"Asakusa", "浅草"}));
        at(main, 1, 9, 0);
        main.findViewById(R.id.search_button).performClick();
        Intent select = nextStarted(StationNameSelectionListActivity.class);
        StationNameSelectionListActivity list = Robolectric.buildActivity(StationNameSelectionListActivity.class, select).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = ((StickyListHeadersListView) list.findViewById(R.id.list_view)).getWrappedList();
        ListAdapter adapter = rows.getAdapter();
        assertEquals(3, adapter.getCount());
        int toei = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("Toei".equals(((Node) adapter.getItem(i)).getCompany()[0])) toei = i;
        }
        rows.performItemClick(null, toei, 0);
        Intent result = nextStarted(RouteSearchResultActivity.class);
        RouteJSONObject.RouteJSONResults data = (RouteJSONObject.RouteJSONResults) result.getSerializableExtra("result_data");
        RouteJSONObject.Path last = data.getResults().get(0).getPaths().get(data.getResults().get(0).getPaths().size() - 1);
        assertEquals(128555280, last.getNodes()[1].getLat()); // Toei's Asakusa (35.7098 N in ms of arc), not Tokyo Metro's
    }

    /** Route history shows the premium message when free; paid (set by this test only) it lists, replays, deletes. */
    @Test
    public void routeHistoryIsBehindThePremiumGate() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.action_route_history);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.this_function_is_available_in_premium_mode_),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());

        RouteRulesTest.setPaid(true);
        enter(main, R.id.departing_station, new Node("R", new String[] {"Tokyo", "東京"}));
        enter(main, R.id.arriving_station, new Node("R", new String[] {"Kyoto", "京都"}));
        at(main, 2, 12, 0);
        main.findViewById(R.id.search_button).performClick();
        nextStarted(RouteSearchResultActivity.class);
        MAINS.get(0).pause().stop().restart().start().resume(); // back from the result screen: the menu reads the lock again
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.action_route_history);
        Intent history = nextStarted(RouteHistoryActivity.class);
        RouteHistoryActivity h = Robolectric.buildActivity(RouteHistoryActivity.class, history).setup().get();
        ListView rows = h.findViewById(R.id.histories);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent replay = nextStarted(RouteSearchResultActivity.class);
        assertEquals("Tokaido Shinkansen", ((RouteJSONObject.RouteJSONResults) replay.getSerializableExtra("result_data"))
                .getResults().get(0).getPaths().get(0).getRosen_name()[0]);
        AdapterView.OnItemLongClickListener longClick = rows.getOnItemLongClickListener();
        longClick.onItemLongClick(rows, null, 0, rows.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows.getAdapter().getCount());
    }
}
