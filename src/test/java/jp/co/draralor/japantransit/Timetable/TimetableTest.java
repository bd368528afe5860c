/*
 * Tests timetable search end to end under Robolectric: the main screen's Timetable tab, the
 * station and route candidate screens, history behind the paid check, and the bus-stop sign flow
 * through a camera result. Result-screen and parser rules are checked by handing
 * TimetableJSONParse hand-built JSON. Robolectric does not launch started activities, so
 * awaitStarted polls the shadow application for the wanted intent, builds that activity from it,
 * and records the controller in opened, which closeScreens tears down newest first. Server
 * requests run off the main thread, so waiting alternates main-looper steps with short real
 * sleeps. Result data is read through the result activity's Tab enum, which holds each tab's list
 * and table rows.
 */
package jp.co.draralor.japantransit.Timetable;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.draralor.japantransit.DB.HistoryOpenHelper;
import jp.co.draralor.japantransit.JSON.Node;
import jp.co.draralor.japantransit.MainActivity;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Timetable.History.TimetableHistoryActivity;
import jp.co.draralor.japantransit.Timetable.JSON.TimetableJSONParse;
import jp.co.draralor.japantransit.Timetable.Possible.RoutePossibleActivity;
import jp.co.draralor.japantransit.Timetable.Possible.StationPossibleActivity;
import jp.co.draralor.japantransit.Timetable.SearchResult.TimetableSearchResultActivity;
import jp.co.draralor.japantransit.Timetable.SearchResult.TimetableSearchResultActivity.Tab;
import jp.co.draralor.japantransit.Timetable.buspole.BusPoleListActivity;
import jp.co.draralor.japantransit.Timetable.direction.DirectionListActivity;
import jp.co.draralor.japantransit.Tool.JapanTransitPlannerUtils;
import jp.co.draralor.japantransit.api.getdirection.DirectionSearchData;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Timetable search, candidates, history and bus-stop sign search against the stand-in server, and the rules
 * of the result screen and the parser they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    /**
     * Prefix of the extra keys the camera reader returns; each key below is this prefix followed
     * by a field name.
     */
    private static final String CAM = "jp.co.draralor.japantransit.cameraforbus.";

    /** The screens a test opened, closed after it (the main screen's tab fragments live as long as the process). */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // Walks from the last opened to the first, so screens started from another are destroyed
        // before the screen that started them.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
    }

    // ---- helpers ----------------------------------------------------------------------------------------------------

    /** Runs the main looper, a frame's time on (so that pagers lay out their pages). */
    private static void idle() {
        // idleFor also moves the clock 20 ms ahead, so tasks posted with a delay, not just those
        // ready now, get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The main screen on its Timetable tab. */
    private MainActivity timetableTab() {
        // MainActivity.Tab keeps one fragment per tab for the whole process: a main screen that another test left
        // open still holds them, and opening and closing one hands them on
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // This controller is recorded in opened, so closeScreens destroys it after the test.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        MainActivity main = c.get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Tab 1 is Timetable. Idling lets the pager lay out its fragment, so view can then find
        // it.
        idle();
        return main;
    }

    /** The Timetable tab's view of a view id (the Route tab has ids of the same names). */
    private static View view(MainActivity main, int id) {
        // Searches only the TimetableFragment's views, since the activity-wide findViewById could
        // reach the Route tab's view of the same id. The test fails if no such fragment is
        // attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimetableFragment) return f.getView().findViewById(id);
        }
        throw new AssertionError("no timetable tab");
    }

    /** Picks a station as the station input screen hands it back, then taps Search. */
    private static void search(MainActivity main, String name) {
        // The click starts the station input screen. Its intent is taken off the queue and
        // answered with RESULT_OK and a Node built from "R" and the name given twice.
        view(main, R.id.station_name).performClick();
        Intent input = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(main).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("node", new Node("R", new String[] {name, name})));
        idle();
        // Search is tapped only after idling, so the returned station has reached the tab first.
        view(main, R.id.search_button).performClick();
    }

    /** Runs the looper (and so the background requests) until the app starts the activity, which is then shown. */
    private <T extends Activity> T awaitStarted(Class<T> type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Up to 200 rounds, each a 20 ms looper step and a 50 ms real sleep, so the wait ends
        // after roughly ten seconds of wall time.
        for (int i = 0; i < 200; i++) {
            idle();
            // Every started intent is taken off the queue, so intents for other activities are
            // dropped while waiting.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                // Built from the captured intent, so the new screen gets the extras the app put
                // there; it is set up, recorded for teardown and idled once.
                ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
                opened.add(c);
                T activity = c.get();
                idle();
                return activity;
            }
            Thread.sleep(50);
        }
        // If a dialog is showing at timeout, its message is added to the failure, so an error
        // dialog shown in place of the screen explains the failure.
        Dialog d = ShadowDialog.getLatestDialog();
        throw new AssertionError(type.getSimpleName() + " was not started" + (d != null && d.isShowing() ? ": " + dialogMessage() : ""));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails when no dialog was shown. The text is read from the app's own dialog_message view.
        assertNotNull("a dialog is shown", d);
        return ((TextView) d.findViewById(R.id.dialog_message)).getText().toString();
    }

    /** Taps the row of a list (or a plain view) showing the text. */
    private static void tapText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches as findViewsWithText does, and only the first match is used, so the text should
        // be specific enough to pick the wanted row.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("shown: " + text, !found.isEmpty());
        View v = found.get(0);
        // Walks up from the match. At each level a row of a ListView is checked before a click
        // listener: a row gets performItemClick with its own position and id, and otherwise the
        // first ancestor with a listener is clicked.
        for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.getParent() instanceof ListView) {
                ListView lv = (ListView) p.getParent();
                int pos = lv.getPositionForView(p);
                lv.performItemClick(p, pos, lv.getItemIdAtPosition(pos));
                return;
            }
            if (p.hasOnClickListeners()) {
                p.performClick();
                return;
            }
        }
        // Reached only after passing the top without finding a list row or a clickable view.
        throw new AssertionError("not tappable: " + text);
    }

    private static List<String> times(Tab tab) {
        List<String> r = new ArrayList<>();
        // The departure time strings in list order, as the tab holds them after parsing.
        for (TimetableSearchResultActivity.ListMode.TimetableSearchResultListData d : tab.getListDatas()) r.add(d.getStTime().getTime());
        return r;
    }

    /** A timetable answer (status 0) with the given search date, tab dates and departures {"HHMM", "flag"}. */
    private static String answer(String date, String dates, String[][] departures) {
        // Each departure becomes one entry with its HHMM as both departure and arrival time, its
        // flag string, and its index as rindex. Every other field is fixed.
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < departures.length; i++) {
            t.append(i == 0 ? "" : ",").append("{\"sttime\":{\"time\":\"").append(departures[i][0]).append("\",\"type\":0},")
                    .append("\"artime\":{\"time\":\"").append(departures[i][0]).append("\",\"type\":0},\"kind\":1,\"arriv\":1,")
                    .append("\"lname\":0,\"flag\":\"").append(departures[i][1]).append("\",\"rindex\":").append(i).append('}');
        }
        // Wraps the entries in a status "0" answer for one line and direction. The dates argument
        // is spliced in raw inside the search_dates array, so each date must already be quoted.
        return "{\"response_info\":{\"status\":\"0\"},\"search_param\":{\"search_date\":\"" + date + "\",\"search_dates\":[" + dates
                + "],\"e\":{\"kubun\":\"R\",\"name\":[\"Ueno\",\"上野\"]},\"r\":[\"JR Yamanote Line\",\"JR山手線\"],"
                + "\"direction\":{\"dirname\":[\"for Tokyo\",\"東京方面\"],\"dirnode\":[\"Tokyo\",\"東京\"]},"
                + "\"color\":{\"pattern\":0,\"rgb\":[\"80C241\"]}},\"results\":{\"kinds\":[[\"Local\",\"各駅停車\"]],"
                + "\"kind_colors\":[\"80C241\"],\"arrivals\":[[\"Tokyo\",\"東京\"]],\"line_names\":[],\"expnums\":[],\"times\":[[" + t + "]]}}";
    }

    /** A plain screen of the app to hand the parser. */
    private AppCompatActivity host() {
        // Any set-up AppCompatActivity can host the parser; this one is recorded in opened, so it
        // is destroyed after the test.
        ActivityController<TimetableHistoryActivity> c = Robolectric.buildActivity(TimetableHistoryActivity.class).setup();
        opened.add(c);
        return c.get();
    }

    /** Hands a response to the parser (as the loader does) and shows the screen it starts. */
    private <T extends Activity> T parse(String json, Class<T> type) throws InterruptedException {
        AppCompatActivity host = host();
        // The parser starts the next screen itself from this host, and awaitStarted then catches
        // that intent.
        new TimetableJSONParse(host, null, new Node("R", new String[] {"Asakusa", "Asakusa"})).jsonParse(json);
        return awaitStarted(type);
    }

    // ---- from the app, against the stand-in server -------------------------------------------------------------

    @Test
    public void stationTimetableOpensWithItsThreeDayTabsAndTheStandInTimes() throws Exception {
        search(timetableTab(), "Shibuya");
        // The request runs in the background, so the result screen is awaited instead of checked
        // at once.
        TimetableSearchResultActivity result = awaitStarted(TimetableSearchResultActivity.class);
        assertEquals("Shibuya Tokyo Metro Ginza Line for Asakusa", text(result, R.id.main_title));
        TabLayout tabs = result.findViewById(R.id.tab_layout);
        // Three tabs whose custom views read weekday, Saturday and holiday, in that order.
        assertEquals(3, tabs.getTabCount());
        String[] days = {"Weekdays", "Saturdays", "Holidays"};
        for (int i = 0; i < 3; i++) assertEquals(days[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        // Shibuya is the Ginza line's first stop: the stand-in's pattern departures, each marked as starting here
        assertEquals("0500", times(Tab.WEEKDAYS).get(0));
        assertEquals("0510", times(Tab.HOLIDAYS).get(0));
        assertTrue(Tab.WEEKDAYS.getListDatas().get(0).isDeptFlg());
        assertTrue(times(Tab.WEEKDAYS).size() > times(Tab.HOLIDAYS).size());
        // the menu item turns the list into the table by hours
        shadowOf(result).clickMenuItem(R.id.action_list_change);
        // The menu toggle shows the table pager, whose first weekday row is headed by the first
        // departure's hour.
        idle();
        assertEquals(View.VISIBLE, result.findViewById(R.id.table_pager).getVisibility());
        assertEquals("0500", Tab.WEEKDAYS.getTableDatas().get(0).getHeaderTime());
    }

    @Test
    public void ambiguousStationAndSeveralDirectionsLeadThroughTheirCandidates() throws Exception {
        // An ambiguous name opens the station candidates first. Picking a bus stop row then opens
        // its route and direction candidates, and each tap's next screen is awaited in turn.
        search(timetableTab(), "Asakusa");
        StationPossibleActivity stations = awaitStarted(StationPossibleActivity.class);
        tapText(stations.getWindow().getDecorView(), "Asakusa (Toei Bus)");
        RoutePossibleActivity routes = awaitStarted(RoutePossibleActivity.class);
        assertEquals("Asakusa", text(routes, R.id.depart_station));
        tapText(routes.getWindow().getDecorView(), "for Ueno Station");
        TimetableSearchResultActivity result = awaitStarted(TimetableSearchResultActivity.class);
        assertEquals("Asakusa Toei Bus Ue 46 for Ueno Station", text(result, R.id.main_title));
    }

    @Test
    public void timetableHistoryIsBehindThePremiumGateAndReplaysAndDeletes() throws Exception {
        MainActivity main = timetableTab();
        // Without paid status the history item shows the premium message and starts nothing, which
        // the empty started-activity queue confirms.
        shadowOf(main).clickMenuItem(R.id.action_timetable_history);
        idle();
        assertEquals(main.getString(R.string.this_function_is_available_in_premium_mode_), dialogMessage());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // test code alone sets paid, to reach the history
        RuntimeEnvironment.getApplication().getSharedPreferences("jtPreFile", Context.MODE_PRIVATE).edit()
                .putString("PREF_KEY_VALID", "2099/12/31 23:59:59").commit();
        // A search must complete first, so that one history row exists.
        search(main, "Nakano");
        awaitStarted(TimetableSearchResultActivity.class);
        // The options menu is rebuilt and idled before the second click.
        main.invalidateOptionsMenu();
        idle();
        shadowOf(main).clickMenuItem(R.id.action_timetable_history);
        TimetableHistoryActivity history = awaitStarted(TimetableHistoryActivity.class);
        ListView rows = history.findViewById(R.id.histories);
        // One search leaves exactly one row. Clicking it replays the search, which opens a new
        // result screen with the same title.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        TimetableSearchResultActivity replay = awaitStarted(TimetableSearchResultActivity.class);
        assertEquals("Nakano JR Chuo Line (Rapid) for Tokyo", text(replay, R.id.main_title));

        View row = rows.getAdapter().getView(0, null, rows);
        // A long click through the list's own listener asks to delete the row. Confirming with
        // ok_btn empties the list and shows the none view.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 0);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle();
        ListView after = history.findViewById(R.id.histories);
        assertEquals(0, after.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.none).getVisibility());
    }

    @Test
    public void busStopSignLeadsThroughThePolesNearestFirstToATimetable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera and fine location are granted and the GPS provider enabled before the camera
        // button is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = timetableTab();
        view(main, R.id.camera_button).performClick();
        idle();
        Intent camera = shadowOf(app).getNextStartedActivity();
        // The reader belongs to another package, so only its class name is checked; the test
        // answers for it through receiveResult.
        assertEquals("jp.co.draralor.cameraforbus.VisionApiActivity", camera.getComponent().getClassName());
        // the reader's answer: the sign's names and where it stands (nearer pole "Stop 2")
        Intent read = new Intent().putExtra(CAM + "multi", "Asakusa").putExtra(CAM + "japanese", "浅草")
                .putExtra(CAM + "latitude.mili.japan", 128558520L).putExtra(CAM + "longitude.mili.japan", 503265240L)
                .putExtra(CAM + "latitude.degree.japan", 35.7107).putExtra(CAM + "longitude.degree.japan", 139.7959);
        // This answer carries coordinates and leads to a two-row pole list with the nearer pole
        // first. Tapping row 1 picks the farther pole, whose title ends in Stop 1.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, read);
        BusPoleListActivity poles = awaitStarted(BusPoleListActivity.class);
        ListView list = poles.findViewById(R.id.bus_pole_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Stop 2", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pole)).getText().toString());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        TimetableSearchResultActivity result = awaitStarted(TimetableSearchResultActivity.class);
        assertEquals("Asakusa Toei Bus Ue 46 for Kototoi Bridge Stop 1", text(result, R.id.main_title));

        // a stop with no poles: its directions to pick from; the stop is remembered with its company
        view(main, R.id.camera_button).performClick();
        idle();
        // The second answer has no coordinate extras.
        shadowOf(main).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(CAM + "multi", "Kototoi Bridge").putExtra(CAM + "japanese", "言問橋"));
        // The direction list is awaited and a direction tapped by its text, which leads to a
        // result screen.
        DirectionListActivity directions = awaitStarted(DirectionListActivity.class);
        tapText(directions.getWindow().getDecorView(), "for Ueno Station");
        awaitStarted(TimetableSearchResultActivity.class);
        List<String> remembered = new ArrayList<>();
        // input_history stores each stop as a JSON Node. Rows are read in _id order and mapped
        // back with Jackson, so the order of remembered stops is checked as well as their names.
        Cursor c = new HistoryOpenHelper(app).getReadableDatabase().query("input_history", new String[] {"node"}, null, null, null, null, "_id");
        // getMainName of the second stop includes its company in parentheses.
        for (boolean row = c.moveToFirst(); row; row = c.moveToNext()) remembered.add(new ObjectMapper().readValue(c.getString(0), Node.class).getMainName());
        c.close();
        assertEquals("[Asakusa, Kototoi Bridge (Toei Bus)]", remembered.toString());
    }

    // ---- rules --------------------------------------------------------------------------------------------------

    @Test
    public void aLoweredHistoryCountDropsAllTheOldestAndARepeatStillMoves() throws Exception {
        // The preferences file and keys the app reads for paid status and for the history size
        // choice.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jtPreFile", Context.MODE_PRIVATE);
        // test code alone sets paid, to reach the history
        prefs.edit().putString("PREF_KEY_VALID", "2099/12/31 23:59:59").putInt("SettingsTimetableHistory", 1).commit(); // 20 rows
        String[][] one = {{"0800", "1110"}};
        String dates = "\"20200101\",\"20200102\",\"20200103\"";
        // Seven searches, one per loop day, fill seven rows under the 20-row limit.
        for (int day = 1; day <= 7; day++) parse(answer("2026120" + day, dates, one), TimetableSearchResultActivity.class);
        prefs.edit().putInt("SettingsTimetableHistory", 2).commit(); // 5 rows
        // Lowering the limit to 5 and saving day 8 trims to the five newest, days 4 to 8. The
        // repeated day 5 is then moved to the end instead of added again, so five rows remain.
        for (int day : new int[] {8, 5}) parse(answer("2026120" + day, dates, one), TimetableSearchResultActivity.class);
        List<String> rows = new ArrayList<>();
        Cursor c = new HistoryOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("timetable_history", new String[] {"_id", "search_date"}, null, null, null, null, "_id");
        // Pairs each _id with its search_date, so both renumbering and order show in one string.
        for (boolean row = c.moveToFirst(); row; row = c.moveToNext()) rows.add(c.getInt(0) + ":" + c.getString(1));
        c.close();
        // Ids 1 to 5 in sequence show that the kept rows were renumbered after the trim.
        assertEquals("[1:20261204, 2:20261206, 3:20261207, 4:20261208, 5:20261205]", rows.toString());
    }

    @Test
    public void aStopWithNoDirectionsOpensAnEmptyDirectionList() {
        // An empty list extra must still build the screen, and its list reports zero rows.
        Intent none = new Intent().putExtra("name", "Asakusa").putExtra("list", new ArrayList<DirectionSearchData.Result>());
        ActivityController<DirectionListActivity> c = Robolectric.buildActivity(DirectionListActivity.class, none).setup();
        opened.add(c);
        assertEquals(0, ((StickyListHeadersListView) c.get().findViewById(R.id.direction_list)).getCount());
    }

    @Test
    public void openingTabIsTheSearchDatesTabElseTheDayTypeOfTheDate() throws Exception {
        String[][] one = {{"0800", "1110"}};
        // the tab whose date is the search date: Saturday
        TimetableSearchResultActivity sat = parse(answer("20261219", "\"20261217\",\"20261219\",\"20261220\"", one), TimetableSearchResultActivity.class);
        // The search date equals the second tab date, so pager page 1, the Saturday tab, opens and
        // the date is shown formatted.
        assertEquals(1, ((ViewPager) sat.findViewById(R.id.list_pager)).getCurrentItem());
        assertEquals("Dec 19, 2026", text(sat, R.id.search_date));
        // no tab has the search date: Sunday and a holiday on a weekday open the holiday tab, a Friday the weekday tab
        String[][] cases = {{"20261220", "2"}, {"20261103", "2"}, {"20261218", "0"}};
        // When no tab date matches, the day type of the search date decides. Each case pairs a
        // date with its expected page: 2 for a Sunday or a weekday holiday, 0 for an ordinary
        // weekday.
        for (String[] c : cases) {
            TimetableSearchResultActivity a = parse(answer(c[0], "\"20200101\",\"20200102\",\"20200103\"", one), TimetableSearchResultActivity.class);
            // The date is the assert message, so a failure names its case.
            assertEquals(c[0], Integer.parseInt(c[1]), ((ViewPager) a.findViewById(R.id.list_pager)).getCurrentItem());
        }
    }

    @Test
    public void listsPerDayTypeAndHourTableRowsAreBuiltFromTheFlags() throws Exception {
        List<String[]> deps = new ArrayList<>();
        deps.add(new String[] {"0805", "1000"});
        deps.add(new String[] {"0810", "1101"});
        deps.add(new String[] {"0905", "0010"});
        // Twelve departures in hour 10, at minutes 00 to 55 in steps of 5, so that hour needs more
        // than one table row.
        for (int m = 0; m < 12; m++) deps.add(new String[] {String.format("10%02d", m * 5), "1000"});
        TimetableSearchResultActivity a = parse(answer("20261217", "\"20261217\",\"20261219\",\"20261220\"",
                deps.toArray(new String[0][])), TimetableSearchResultActivity.class);
        // Weekdays get 14 rows: every departure except 09:05. Saturdays get only 08:10 and
        // holidays only 09:05.
        assertEquals(14, times(Tab.WEEKDAYS).size());
        assertEquals("[0810]", times(Tab.SATURDAYS).toString());
        assertEquals("[0905]", times(Tab.HOLIDAYS).toString());
        // The Saturday list's first row, 08:10, carries the departs-here flag.
        assertTrue(Tab.SATURDAYS.getListDatas().get(0).isDeptFlg());
        // the weekday list shows one "08:00" header, though 08:10 is the Saturday list's first of its hour
        ListView weekdays = a.findViewById(Tab.WEEKDAYS.getPosition());
        // Row 0 (08:05) shows the hour header and row 1 (08:10) does not, so headers follow this
        // tab's own list, not the other tabs'.
        assertEquals(View.VISIBLE, weekdays.getAdapter().getView(0, null, weekdays).findViewById(R.id.header_time).getVisibility());
        assertEquals(View.GONE, weekdays.getAdapter().getView(1, null, weekdays).findViewById(R.id.header_time).getVisibility());
        // table: a row per hour, an hour with more minutes than fit on a row goes on in a row without header
        List<TimetableSearchResultActivity.TableMode.TimetableSearchResultTableData> table = Tab.WEEKDAYS.getTableDatas();
        // Three rows: hour 08 with minutes 05 and 10; then hour 10's twelve minutes split into a
        // headed row of 10 and a headerless row of 2. Hour 09 has no weekday departure.
        assertEquals(3, table.size());
        assertEquals("0800", table.get(0).getHeaderTime());
        assertEquals("[05, 10]", table.get(0).getTimes().toString());
        assertEquals(10, table.get(1).getTimes().size());
        assertTrue(table.get(1).isHeaderFlg());
        assertEquals(2, table.get(2).getTimes().size());
        assertTrue(!table.get(2).isHeaderFlg());
    }

    @Test
    public void listOpensAtTheNearestDepartureBeforeNow() throws Exception {
        List<String[]> deps = new ArrayList<>();
        // Two departures an hour from 04:00 to 27:30, 48 in all. They cover a whole service day in
        // 27-hour notation, so any current time has one at or before it.
        for (int h = 4; h <= 27; h++) {
            deps.add(new String[] {String.format("%02d00", h), "1110"});
            deps.add(new String[] {String.format("%02d30", h), "1110"});
        }
        // The expected time is taken before the parse and again after it, since parsing and
        // waiting take real time and may cross a half hour.
        String before = nearestHalfHour();
        TimetableSearchResultActivity a = parse(answer("20261217", "\"20261217\",\"20261219\",\"20261220\"",
                deps.toArray(new String[0][])), TimetableSearchResultActivity.class);
        ListView weekdays = a.findViewById(Tab.WEEKDAYS.getPosition());
        // The first visible row of the weekday list shows where the list opened.
        String shown = times(Tab.WEEKDAYS).get(weekdays.getFirstVisiblePosition());
        // the departure at or just before now (the clock may have passed a half hour meanwhile)
        assertTrue(shown + " after " + before, shown.equals(before) || shown.equals(nearestHalfHour()));
    }

    /** Now's hour (0-3 as 24-27) and "00" or "30". */
    private static String nearestHalfHour() {
        Calendar now = Calendar.getInstance();
        // Hours 0 to 3 become 24 to 27. For example, 01:45 gives "2530" and 14:10 gives "1400".
        int hour = JapanTransitPlannerUtils.format27HourFrom24Hour(now.get(Calendar.HOUR_OF_DAY));
        // Minutes from 30 on round down to "30", and earlier minutes to "00".
        return String.format("%02d%s", hour, now.get(Calendar.MINUTE) >= 30 ? "30" : "00");
    }

    @Test
    public void candidateStatusesOpenTheirScreensAndErrorsShowTheServersMessages() throws Exception {
        // -30: the rows are sorted (stations before bus stops) and a tap searches the row shown
        StationPossibleActivity stations = parse("{\"response_info\":{\"status\":-30},\"candidates\":{\"e\":["
                + "{\"kubun\":\"B\",\"name\":[\"Asakusa\",\"浅草\"],\"company\":[\"Toei Bus\",\"都営バス\"]},"
                + "{\"kubun\":\"R\",\"name\":[\"Asakusa\",\"浅草\"],\"company\":[\"Tokyo Metro\",\"東京メトロ\"]}]}}",
                StationPossibleActivity.class);
        // The tap goes by the shown label, so the search must use that row's station and not the
        // one at the same position in the answer.
        tapText(stations.getWindow().getDecorView(), "Asakusa (Tokyo Metro)");
        TimetableSearchResultActivity metro = awaitStarted(TimetableSearchResultActivity.class);
        // The candidate tap starts its own search, whose result screen is awaited.
        assertEquals("Asakusa Tokyo Metro Ginza Line for Shibuya", text(metro, R.id.main_title));
        // -34: one header per line, one row per direction
        RoutePossibleActivity routes = parse("{\"response_info\":{\"status\":\"-34\"},\"candidates\":{\"r\":["
                + "{\"name\":[\"JR Chuo Line (Rapid)\",\"JR中央線快速\"],\"color\":{\"pattern\":0,\"rgb\":[\"F15A22\"]},\"directions\":["
                + "{\"name\":[\"for Nakano and Takao\",\"中野・高尾方面\"],\"node\":[\"Nakano\",\"中野\"]},"
                + "{\"name\":[\"for Tokyo\",\"東京方面\"],\"node\":[\"Tokyo\",\"東京\"]}]}]}}", RoutePossibleActivity.class);
        ArrayList<View> rows = new ArrayList<>();
        // Direction rows are found by their "for " text inside the content view: one line with two
        // directions gives exactly two rows.
        routes.findViewById(R.id.content).findViewsWithText(rows, "for ", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, rows.size());
        // an error status shows the server's messages; an unknown status or a broken answer the generic text
        String[][] errors = {{"{\"response_info\":{\"status\":\"-2\",\"messages\":[\"No such station.\",\"Check the name.\"]}}",
                "No such station.\nCheck the name."}, {"{\"response_info\":{\"status\":\"-99\"}}", null}, {"{", null}};
        // Each case gets a new host and reads the latest dialog. Status -2 joins its messages with
        // newlines, while status -99 and the truncated "{" both fall back to the could-not-obtain
        // string.
        for (String[] e : errors) {
            AppCompatActivity host = host();
            new TimetableJSONParse(host, null, null).jsonParse(e[0]);
            // The dialog is shown through the looper, so idling must come before its message is
            // read.
            idle();
            assertEquals(e[1] != null ? e[1] : host.getString(R.string.could_not_obtain_information_), dialogMessage());
        }
    }
}
