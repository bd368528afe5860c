/*
 * Shows saved timetable searches in a list read from the timetable_history table of the history
 * database, highest _id first. onCreate runs its setup steps in a fixed order: list must exist
 * before loadSQLite fills it, and the views must be found before the toolbar, listeners and
 * adapter are set. The list field is shared with the adapter and the click listeners, so a
 * position from the list view indexes a stored row directly. Tapping a row hands its saved JSON to
 * TimetableJSONParse; a long press opens the delete dialog, which calls updateList to reload.
 */
package jp.co.draralor.japantransit.Timetable.History;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import jp.co.draralor.japantransit.DB.HistoryOpenHelper;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Timetable.JSON.TimetableJSONParse;
import jp.co.draralor.japantransit.Tool.NorikaeEnglishDefines;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.lib.FATracker;

public class TimetableHistoryActivity extends AppCompatActivity {

	private static final NorikaeEnglishDefines defines = new NorikaeEnglishDefines();

	private Context context;
	private AppCompatActivity activity;

	private FATracker mTracker;

	/**
	 * Rows in query order; the adapter holds this same list object, so list view positions map
	 * straight onto it.
	 */
	private List<TimetableHistoryData> list;

	private Toolbar toolbar;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		mTracker = new FATracker(this);

		this.init();
		this.findViews();
		this.setToolbar();
		this.loadSQLite();
		this.setListView();
		this.setAdapter();
		this.checkListLength();
	}

	private void init() {
		context = getApplicationContext();
		activity = this;

		list = new ArrayList<>();
	}

	private void findViews() {
		toolbar = findViewById(R.id.toolbar);
		listView = findViewById(R.id.histories);
	}

	private void setToolbar(){
		((TextView)findViewById(R.id.toolbar_title)).setText(getString(R.string.timetable_history));

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	private void loadSQLite(){
		HistoryOpenHelper helper = null;
		try {
			helper = new HistoryOpenHelper(context);
			SQLiteDatabase db = helper.getReadableDatabase();

			// Null selection, grouping and having read every row, and ordering by _id descending
			// puts the highest id first.
			Cursor cursor = db.query("timetable_history",
					new String[]{"_id", "departure", "line", "direction",
							"search_date", "result_json"},
					null, null, null, null, String.format("%s DESC", "_id"));
			// moveToFirst returns false on an empty table, so the loop is skipped and list stays
			// empty.
			boolean isEof = cursor.moveToFirst();
			while (isEof) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				String departure = cursor.getString(cursor.getColumnIndex("departure"));
				String line = cursor.getString(cursor.getColumnIndex("line"));
				String direction = cursor.getString(cursor.getColumnIndex("direction"));
				String date = cursor.getString(cursor.getColumnIndex("search_date"));
				String json = cursor.getString(cursor.getColumnIndex("result_json"));

				TimetableHistoryData data = new TimetableHistoryData();
				data.set_id(_id);
				data.setDeparture(departure);
				data.setLine(line);
				data.setDirection(direction);
				data.setSearch_date(date);
				data.setResult_json(json);
				list.add(data);

				isEof = cursor.moveToNext();
			}
			cursor.close();
		}
		catch (Exception e){
			e.printStackTrace();
			// The dialog is posted instead of shown at once, so the fragment transaction runs only
			// after the current work on this thread, such as onCreate, has finished;
			// commitAllowingStateLoss keeps the commit from throwing if the activity state was
			// already saved.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					TimetableHistoryErrorDialogFragment fragment = new TimetableHistoryErrorDialogFragment();
					Bundle args = new Bundle();
					args.putString("message", getString(R.string.could_not_obtain_information_));
					fragment.setArguments(args);
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.add(fragment, null);
					transaction.commitAllowingStateLoss();
				}
			});
		}
		finally {
			// helper is null only if its constructor threw; closing the helper also closes the
			// database opened from it.
			if (helper != null) {
				helper.close();
			}
		}
	}

	private void setListView(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The flag is stored before parsing, and the parser is given the row's saved JSON
				// rather than running a new search.
				Preferences preferences = new Preferences(activity);
				preferences.onSavePreference("TimetableResultBackFlag", 1);
				new TimetableJSONParse(activity, null, null)
						.jsonParse(list.get(i).getResult_json());
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The dialog gets the row's database _id, not its list position, since the delete
				// works on the table.
				DialogFragment fragment = new TimetableHistoryDeleteDialogFragment();
				Bundle args = new Bundle();
				args.putInt("id", list.get(i).get_id());
				fragment.setArguments(args);
				fragment.show(getSupportFragmentManager(), null);
				// Returning true consumes the long press so the normal click handler does not also
				// fire.
				return true;
			}
		});
	}

	private void setAdapter(){
		// The adapter keeps a reference to list, so a new adapter is needed whenever the list
		// field is replaced.
		TimetableHistoryAdapter adapter = new TimetableHistoryAdapter(context, list);
		listView.setAdapter(adapter);
	}

	private void checkListLength(){
		// An empty result reveals the none view from the layout in place of any rows.
		if (list.size() == 0){
			findViewById(R.id.none).setVisibility(View.VISIBLE);
		}
	}

	public void updateList(){
		// A fresh list is needed because loadSQLite only appends; reusing the old one would show
		// every row twice.
		list = new ArrayList<>();
		this.loadSQLite();
		this.setAdapter();
		this.checkListLength();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
			// This is the up arrow enabled in setToolbar; it closes the screen.
			case android.R.id.home:
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
