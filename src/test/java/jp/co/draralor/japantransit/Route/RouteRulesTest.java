package jp.co.draralor.japantransit.Route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.co.draralor.japantransit.DB.HistoryOpenHelper;
import jp.co.draralor.japantransit.Input.PoiSuggest.PoiSuggestJSONParser;
import jp.co.draralor.japantransit.Input.PoiSuggest.PoiSuggestJSONResponseObject;
import jp.co.draralor.japantransit.JSON.Node;
import jp.co.draralor.japantransit.MainActivity;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Route.JSON.RouteJSONParse;
import jp.co.draralor.japantransit.Route.Possible.StationNameSelectionListActivity;
import jp.co.draralor.japantransit.Route.SearchResult.RouteSearchResultActivity;
import jp.co.draralor.japantransit.Tool.error.ErrorDialogFragment;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static jp.co.draralor.japantransit.Route.RouteJobsTest.app;
import static jp.co.draralor.japantransit.Route.RouteJobsTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules route search rests on: the route answer's status branches, the candidate steps, route history save and trim. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {
    /** Paid (premium) or free, as the account's stored ticket says; only tests set it. */
    static void setPaid(boolean paid) {
        app().getSharedPreferences("jtPreFile", Context.MODE_PRIVATE).edit()
                .putString("PREF_KEY_VALID", paid ? "2099/12/31 23:59:59" : "").commit();
    }

    /** The stand-in's route answer for a query (c=10 ...). */
    static String cgi(String query) throws Exception {
        try (InputStream in = new URL("https://api.transit.example/mlapi/norimlapi.cgi?c=10&rlang=en,ja&" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String errorShown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        String message = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ErrorDialogFragment) {
                message = f.requireArguments().getString("message");
                ((ErrorDialogFragment) f).dismissAllowingStateLoss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @After
    public void closeMainScreens() throws Exception {
        new RouteJobsTest().closeMainScreens();
    }

    @Test
    public void parserStatusBranches() throws Exception {
        MainActivity main = RouteJobsTest.main();
        String generic = main.getString(R.string.could_not_obtain_information_);
        // a name that matches nothing: the server's message
        new RouteJSONParse(main, null, null).jsonParse(cgi("f=Tokyo&t=Nowhere&d=20261217&tm=0900&ft=0"));
        assertEquals("No station or place matches the arriving station \"Nowhere\".", errorShown(main));
        // a status the code does not list, and no JSON at all: the generic message
        new RouteJSONParse(main, null, null).jsonParse("{\"response_info\":{\"status\":\"-99\",\"messages\":[\"x\"]}}");
        assertEquals(generic, errorShown(main));
        new RouteJSONParse(main, null, null).jsonParse("<html>");
        assertEquals(generic, errorShown(main));
        // -30: the candidates screen with the answer; 0: the result screen
        new RouteJSONParse(main, null, new Node[6]).jsonParse(cgi("f=Asakusa&t=Ueno&d=20261217&tm=0900&ft=0"));
        assertTrue(nextStarted(StationNameSelectionListActivity.class).getStringExtra("json").contains("nodes_candidates"));
        new RouteJSONParse(main, null, null).jsonParse(cgi("f=Tokyo&t=Ueno&d=20261219&tm=0900&ft=0"));
        nextStarted(RouteSearchResultActivity.class);
    }

    @Test
    public void candidateStepsSkipSingleListsAndStepBack() {
        MainActivity main = RouteJobsTest.main();
        main.findViewById(R.id.stopover_switch).performClick();
        RouteJobsTest.enter(main, R.id.departing_station, new Node("R", new String[] {"Asakusa", "浅草"}));
        RouteJobsTest.enter(main, R.id.stopover_station_1, new Node("R", new String[] {"Ginza", "銀座"}));
        RouteJobsTest.enter(main, R.id.arriving_station, new Node("R", new String[] {"Asakusa", "浅草"}));
        RouteJobsTest.at(main, 1, 9, 0);
        main.findViewById(R.id.search_button).performClick();
        Intent intent = nextStarted(StationNameSelectionListActivity.class);
        StationNameSelectionListActivity select = Robolectric.buildActivity(StationNameSelectionListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = ((StickyListHeadersListView) select.findViewById(R.id.list_view)).getWrappedList();
        TextView title = select.findViewById(R.id.toolbar_title);
        assertEquals(app().getString(R.string.departing_station), title.getText().toString());
        assertEquals(3, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0); // the stopover has one candidate: straight on to the arrival
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.arriving_station), title.getText().toString());
        select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // back to the departure's list
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.departing_station), title.getText().toString());
        rows.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        rows.performItemClick(null, 2, 0);
        nextStarted(RouteSearchResultActivity.class);
    }

    @Test
    public void routeHistoryKeepsTheNewestUpToTheSetCountAndMovesARepeat() throws Exception {
        MainActivity main = RouteJobsTest.main();
        setPaid(true);
        main.getSharedPreferences("jtPreFile", Context.MODE_PRIVATE).edit()
                .putInt("SettingsRouteHistory", 2).putInt("RouteResultBackFlag", 0).commit(); // 5 rows
        search(main, "Ueno", "Kanda", "Akihabara", "Ginza", "Shibuya", "Nakano", "Kanda");
        // the 6th search put Ueno (the oldest) out; the repeated Kanda search moved to the end
        assertEquals("[1:Akihabara:2, 2:Ginza:2, 3:Shibuya:2, 4:Nakano:2, 5:Kanda:2]", routeHistory(main));

        // a count lowered below the rows stored drops all the oldest at the next search, and a repeat still moves
        main.getSharedPreferences("jtPreFile", Context.MODE_PRIVATE).edit().putInt("SettingsRouteHistory", 1).commit(); // 20 rows
        search(main, "Ueno", "Shinjuku");
        main.getSharedPreferences("jtPreFile", Context.MODE_PRIVATE).edit().putInt("SettingsRouteHistory", 2).commit(); // 5 rows
        search(main, "Shimbashi", "Kanda");
        assertEquals("[1:Nakano:2, 2:Ueno:2, 3:Shinjuku:2, 4:Shimbashi:2, 5:Kanda:2]", routeHistory(main));
    }

    @Test
    public void aSuggestedPlaceWhoseLocationIsNoNumberIsKeptWithoutOne() {
        String place = "{\"poiName\":[\"Ueno\",\"上野\"],\"poiYomi\":[\"ueno\",\"うえの\"],\"prefName\":[\"Tokyo\",\"東京都\"],"
                + "\"prefCode\":13,\"cityName\":[\"Taito\",\"台東区\"],\"cityCode\":13106,\"location\":{\"lat\":\"\",\"lon\":\"\"}}";
        PoiSuggestJSONResponseObject r = new PoiSuggestJSONParser("{\"respInfo\":{\"status\":\"OK\"},\"R\":[" + place + "]}").parse();
        assertEquals("Ueno", r.getPoiDatasR().get(0).getPoiName()[0]);
        assertEquals(-1, r.getPoiDatasR().get(0).getLocation().getLat(), 0);
    }

    /** Route searches from Tokyo, each shown, so each is saved in the history. */
    static void search(MainActivity main, String... to) throws Exception {
        for (String t : to) {
            new RouteJSONParse(main, null, null).jsonParse(cgi("f=Tokyo&t=" + t + "&d=20261217&tm=0900&ft=0"));
            nextStarted(RouteSearchResultActivity.class);
        }
    }

    static String routeHistory(Activity a) {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new HistoryOpenHelper(a).getReadableDatabase();
        Cursor c = db.query("route_history", new String[] {"_id", "arrival", "search_type"}, null, null, null, null, "_id");
        for (boolean row = c.moveToFirst(); row; row = c.moveToNext()) rows.add(c.getInt(0) + ":" + c.getString(1) + ":" + c.getInt(2));
        c.close();
        return rows.toString();
    }
}
