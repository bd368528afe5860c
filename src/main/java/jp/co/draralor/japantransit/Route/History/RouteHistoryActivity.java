/*
 * Shows the saved route-search history as a list, newest first, and lets the user reopen or delete
 * an entry. onCreate runs its setup steps in a fixed order: it creates the list, wires the views,
 * loads rows from the route_history table into that list, binds an adapter to the same list object
 * and shows the empty view if nothing was loaded. A tap hands the row's stored result JSON to
 * RouteJSONParse. A long press opens RouteHistoryDeleteDialogFragment, which deletes the row and
 * calls updateList to rebuild everything from the database.
 */
package jp.co.draralor.japantransit.Route.History;

import android.app.FragmentTransaction;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import jp.co.draralor.japantransit.DB.HistoryOpenHelper;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Route.JSON.RouteJSONParse;
import jp.co.draralor.japantransit.Tool.NorikaeEnglishDefines;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.lib.FATracker;

public class RouteHistoryActivity extends AppCompatActivity {

    /**
     * Kept so the anonymous click listeners can pass this activity as a context.
     */
    private AppCompatActivity activity;
    private Toolbar toolbar;
    private ListView listView;
    /**
     * Holds one entry per database row, in the same order as the rows the adapter shows, so a list
     * position maps straight to a row here.
     */
    private ArrayList<RouteHistoryData> list;
    private FATracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        mTracker = new FATracker(this);

        // initialize must run before findViews: the listeners read the list field when they fire,
        // and loadSQLite fills the list before setAdapter binds it.
        initialize();
        findViews();
        setToolbar();
        loadSQLite();
        setAdapter();
        checkListLength();

    }

    private void initialize(){

        activity = this;

        list = new ArrayList<>();

    }

    private void findViews(){

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        listView = (ListView) findViewById(R.id.histories);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NorikaeEnglishDefines gne = new NorikaeEnglishDefines();
                Preferences pref = new Preferences(activity);
                // Stores a flag before parsing; the flag is saved before the stored result is
                // handed on.
                pref.onSavePreference("RouteResultBackFlag", 1);

                RouteJSONParse routeJSONParse = new RouteJSONParse(activity, null, null);
                // The listener reads the list field when the tap happens, so after updateList
                // swaps in a new list it still indexes the current one.
                routeJSONParse.jsonParse(list.get(position).getResultJson());
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                RouteHistoryDeleteDialogFragment dialog = new RouteHistoryDeleteDialogFragment();

                Bundle bundle = new Bundle();
                // Passes the database _id, not the list position, because the delete dialog works
                // directly on the table.
                bundle.putInt("id", list.get(position).get_id());
                dialog.setArguments(bundle);

                dialog.show(getFragmentManager(), "delete");

                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

    }

    private void setToolbar(){

        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.route_history));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    /**
     * Reads every row of route_history with its seven columns, ordered by _id descending so the
     * newest search is first, and appends one RouteHistoryData per row to the list.
     */
    private void loadSQLite(){
        HistoryOpenHelper helper = new HistoryOpenHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;

        try {
            c = db.query(
                    "route_history",
                    new String[]{"_id", "departure", "arrival", "search_type", "search_date", "search_time", "result_json"},
                    null, null, null, null, "_id DESC");

            // moveToFirst returns false on an empty table, so the loop body never runs and the
            // list stays empty.
            boolean isEof = c.moveToFirst();
                while(isEof){
                    RouteHistoryData data = new RouteHistoryData();
                    data.set_id(c.getInt(c.getColumnIndex("_id")));
                    data.setDeparture(c.getString(c.getColumnIndex("departure")));
                    data.setArrival(c.getString(c.getColumnIndex("arrival")));
                    data.setSearchType(c.getInt(c.getColumnIndex("search_type")));
                    data.setSearchDate(c.getString(c.getColumnIndex("search_date")));
                    data.setSearchTime(c.getString(c.getColumnIndex("search_time")));
                    data.setResultJson(c.getString(c.getColumnIndex("result_json")));
                    list.add(data);
                    isEof = c.moveToNext();
                }

        } catch (SQLiteException e) {
            // The Handler is created on the main thread during onCreate, so the dialog is shown
            // after the current setup finishes instead of in the middle of it.
            // commitAllowingStateLoss lets the transaction go through even if the activity's state
            // has already been saved. Rows read before the exception stay in the list.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run(){
                    RouteHistoryErrorDialogFragment dialog = new RouteHistoryErrorDialogFragment();

                    Bundle args = new Bundle();
                    args.putString("message", getString(R.string.could_not_obtain_information_));
                    dialog.setArguments(args);

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.add(dialog, null);
                    ft.commitAllowingStateLoss();
                }
            });
        } finally {
            // The finally block closes the cursor and the helper whether or not the query failed.
            if (c != null) {
                c.close();
            }
            helper.close();
        }

    }

    private void setAdapter(){
        RouteHistoryAdapter adapter = new RouteHistoryAdapter(this);
        // The adapter shares this list object, so it has to be rebuilt whenever the list field is
        // replaced.
        adapter.setDatas(list);
        listView.setAdapter(adapter);
    }

    private void checkListLength(){
        // This only shows the empty view; it never hides it again.
        if(list.size() == 0){
            findViewById(R.id.none).setVisibility(View.VISIBLE);
        }
    }

    public void updateList(){
        // A fresh list replaces the old one so reloaded rows are not appended to stale entries; a
        // new adapter is then bound to it.
        list = new ArrayList<>();
        loadSQLite();
        setAdapter();
        checkListLength();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button just closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
