/*
 * Asks the user to confirm removing one timetable history row, whose _id arrives in the "id"
 * argument. Confirming deletes that row, shifts the _id of each later row down by one, closes the
 * database and makes the host activity reload its list; cancelling only dismisses.
 */
package jp.co.draralor.japantransit.Timetable.History;

import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.draralor.japantransit.DB.HistoryOpenHelper;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.NorikaeEnglishDefines;

public class TimetableHistoryDeleteDialogFragment extends DialogFragment {

	private static final NorikaeEnglishDefines defines = new NorikaeEnglishDefines();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_history_delete, null);
		builder.setView(view);

		TextView cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		TextView ok_btn = (TextView) view.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int _id = getArguments().getInt("id");
				new NorikaeEnglishDefines();
				HistoryOpenHelper helper = new HistoryOpenHelper(getActivity());
				SQLiteDatabase db = helper.getWritableDatabase();
				db.delete("timetable_history", "_id=" + _id, null);
				// num counts rows left after the delete. With ids 1 to 5 and id 3 deleted, num is
				// 4 and the loop runs for i = 0 and 1, turning id 4 into 3 and then 5 into 4.
				int num = (int) DatabaseUtils.queryNumEntries(db, "timetable_history");
				// Renumber the following rows so the ids stay contiguous
				for (int i = 0; i <= num - _id; i++){
					db.execSQL("UPDATE timetable_history SET _id=" + (_id + i) + " WHERE _id=" + (_id + 1 + i) + ";");
				}
				// The host is cast to TimetableHistoryActivity, so this dialog must be shown from
				// that activity; updateList then rebuilds the list from the renumbered table.
				db.close();
				((TimetableHistoryActivity)getActivity()).updateList();
				dismiss();
			}
		});

		// Not cancelable, so the back key or a tap outside does not close it; only the two buttons
		// do.
		this.setCancelable(false);

		return builder.create();
	}
}
