/*
 * Drives the settings screen under Robolectric and checks three things: each row stores its choice
 * in preferences, each row shows that choice, and the history rows act on history.db. A helper
 * seeds the three history tables through HistoryOpenHelper before the activity is built, so any
 * trimming the screen does can be read back from the same database. Dialog rows are driven by
 * clicking the row, running the main looper so the dialog shows, clicking a list item, then
 * running the looper again. Without those idle calls the queued dialog and its click handling
 * would not have run when the assertions look.
 */
package jp.co.draralor.japantransit.Settings;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.draralor.japantransit.DB.HistoryOpenHelper;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.P;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Each settings item stores its value and shows it; history sizes trim history.db, clear history empties it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static void idle() {
        // Runs every task already queued on the main looper, which is where clicks leave dialog
        // creation and the work after an item click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** n rows in each history table, oldest first (departure "1" .. "n"). */
    private static SQLiteDatabase history(int n) {
        // Opened from the application context, so this is the same database file the activity
        // later opens and trims.
        SQLiteDatabase db = new HistoryOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The i-th row of each table carries departure i, so the departures left after trimming
        // show exactly which rows survived. The input_history rows get only an empty JSON node.
        for (int i = 1; i <= n; i++) {
            ContentValues route = new ContentValues();
            route.put("departure", String.valueOf(i));
            route.put("arrival", "B");
            route.put("search_type", 1);
            route.put("search_date", "20261217");
            db.insert("route_history", null, route);
            ContentValues timetable = new ContentValues();
            timetable.put("departure", String.valueOf(i));
            timetable.put("line", "L");
            timetable.put("direction", "D");
            timetable.put("search_date", "20261217");
            db.insert("timetable_history", null, timetable);
            ContentValues input = new ContentValues();
            input.put("node", "{}");
            db.insert("input_history", null, input);
        }
        // The handle stays open and is returned, so a test can read back what the screen deleted.
        return db;
    }

    private static String text(SettingsActivity a, int id) {
        // Reads a TextView's text as a String so it can be compared with assertEquals.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the row's choice dialog and picks the item at position. */
    private static void choose(SettingsActivity a, int row, int position) {
        // The click only queues the dialog. Idling lets it show, so getLatestDialog returns it.
        // The list click then passes the position as both position and id.
        a.findViewById(row).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        idle();
    }

    /** The departures left in the table, in _id order, and that the ids run 1..n. */
    private static String left(SQLiteDatabase db, String table) {
        StringBuilder s = new StringBuilder();
        // Ordered by _id ascending, so the joined departures run from the oldest kept row to the
        // newest.
        try (Cursor c = db.query(table, new String[] {"_id", "departure"}, null, null, null, null, "_id ASC")) {
            // Requires the ids to run 1, 2, 3 with no gaps, so trimming must renumber the kept
            // rows; keeping rows 26..30 of 30 must leave them with ids 1..5.
            for (int id = 1; c.moveToNext(); id++) {
                assertEquals(id, c.getInt(0));
                // A comma goes before every value except the first, giving for example
                // "26,27,28,29,30".
                s.append(s.length() > 0 ? "," : "").append(c.getString(1));
            }
        }
        return s.toString();
    }

    @Test
    public void eachItemStoresAndShowsItsValue() {
        // Thirty rows per table, written before the activity is built so its first load already
        // sees them.
        SQLiteDatabase db = history(30);
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("No preference", text(a, R.id.area));
        assertEquals("Version 2.4.0", text(a, R.id.version));

        // The area dialog keeps its choices in its own prefectures ListView rather than an
        // AlertDialog list, so it is clicked directly instead of through choose.
        a.findViewById(R.id.preferred_area).performClick();
        idle();
        ListView areas = ShadowDialog.getLatestDialog().findViewById(R.id.prefectures);
        areas.performItemClick(null, 4, 4);
        idle();
        // List position 4 is stored as the number 4, and the row shows that choice's label.
        assertEquals(4, P.getInt(a, "PreferredArea", 0));
        assertEquals("Kanto area", text(a, R.id.area));

        View colours = a.findViewById(R.id.timetable_rshubetsu_color_switch);
        // An ACTION_DOWN at (1,1) is dispatched before performClick. The flag is read with a
        // default of true, so a value that was never stored would fail the assert just as an
        // unchanged one would.
        colours.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        colours.performClick();
        assertFalse(P.getBoolean(a, "TimetableRShubetsuColor", true));

        // Route list position 2 is stored as 2 and shown as 5 results. With 30 rows the 25 oldest
        // are deleted, leaving departures 26..30.
        choose(a, R.id.route_history, 2);
        assertEquals(2, P.getInt(a, "SettingsRouteHistory", 0));
        assertEquals("5 results", text(a, R.id.route_results));
        assertEquals("26,27,28,29,30", left(db, "route_history"));
        // Position 1 means 20 rows: of 30, the 10 oldest go, so the first departure kept is 11.
        choose(a, R.id.timetable_history, 1);
        assertEquals("20 results", text(a, R.id.timetable_results));
        assertEquals(20, DatabaseUtils.queryNumEntries(db, "timetable_history"));
        assertEquals("11", left(db, "timetable_history").split(",")[0]);

        // Clearing asks for confirmation first. Only after ok_btn in that dialog must all three
        // tables, input_history included, hold zero rows.
        a.findViewById(R.id.clear_history).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle();
        // A new helper opens the same file, so the counts show what the screen wrote rather than a
        // cached state.
        SQLiteDatabase after = new HistoryOpenHelper(a).getReadableDatabase();
        for (String table : new String[] {"route_history", "timetable_history", "input_history"}) {
            // The table name is the assert message, so a failure names the table that kept rows.
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(after, table));
        }

        // The review row starts an ACTION_VIEW intent, caught from the shadow application's
        // started-activity queue; its data is built from the app's own package name.
        a.findViewById(R.id.review).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent review = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), review.getDataString());
    }

    /** History sizes trim only when the limit shrinks: growing it, or leaving "do not save", deletes nothing. */
    @Test
    public void historySizeTrimsOnlyWhenItShrinks() {
        // Eight rows, more than the 5-row limit and fewer than the 20-row one.
        SQLiteDatabase db = history(8);
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Position 3 is do not save. It keeps all 8 rows and changes only the shown text.
        choose(a, R.id.route_history, 3);
        assertEquals("do not save keeps the rows", 8, DatabaseUtils.queryNumEntries(db, "route_history"));
        assertEquals("Do not save", text(a, R.id.route_results));
        // Going from do not save to 5, and then from 5 to 20, both count as growing, so neither
        // deletes a row.
        choose(a, R.id.route_history, 2);
        assertEquals("from do not save to 5", 8, DatabaseUtils.queryNumEntries(db, "route_history"));
        choose(a, R.id.route_history, 1);
        assertEquals("from 5 to 20", 8, DatabaseUtils.queryNumEntries(db, "route_history"));
        // Only this step, from 20 down to 5, trims: the 3 oldest rows go, leaving departures 4..8
        // renumbered 1..5.
        choose(a, R.id.route_history, 2);
        assertEquals("4,5,6,7,8", left(db, "route_history"));
    }
}
