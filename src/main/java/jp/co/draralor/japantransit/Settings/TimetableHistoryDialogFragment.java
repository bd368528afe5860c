/*
 * Sets how many timetable history entries are kept (50, 20, 5 or none) and saves the chosen index
 * under "SettingsTimetableHistory". When the new limit is lower than the previous one, it deletes
 * the oldest rows from timetable_history and shifts the remaining _id values back to start at 1.
 * The steps match the route history dialog but use their own preference key and table. Afterwards
 * SettingsActivity refreshes the timetable summary and the dialog is dismissed.
 */
package jp.co.draralor.japantransit.Settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import jp.co.draralor.japantransit.DB.HistoryOpenHelper;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.NorikaeEnglishDefines;
import jp.co.draralor.japantransit.Tool.Preferences;

public class TimetableHistoryDialogFragment extends DialogFragment {
  private static final NorikaeEnglishDefines defines = new NorikaeEnglishDefines();

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Position in this array is the stored value: 0 means 50, 1 means 20, 2 means 5 and 3 means no
    // saving.
    final String[] menus = {getString(R.string._50_results),
        getString(R.string._20_results),
        getString(R.string._5_results),
        getString(R.string.do_not_save)};

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setItems(menus, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        Preferences preferences = new Preferences(getActivity());
        // The previous limit must be taken before the save below overwrites it; 3 and unmatched
        // values count as 0.
        int oldLimit = 0;
        switch (preferences.getPreferenceItem("SettingsTimetableHistory", 0)) {
          case 0:
            oldLimit = 50;
            break;
          case 1:
            oldLimit = 20;
            break;
          case 2:
            oldLimit = 5;
            break;
          case 3:
            break;
        }
        preferences.onSavePreference("SettingsTimetableHistory", which);

        int limit = 0;
        switch (which) {
          case 0:
            limit = 50;
            makeToast(menus[which]);
            break;
          case 1:
            limit = 20;
            makeToast(menus[which]);
            break;
          case 2:
            limit = 5;
            makeToast(menus[which]);
            break;
          case 3:
            makeToast(menus[which]);
            break;
        }

        // A zero new limit ("do not save") skips trimming, as does any increase; moving from 20
        // down to 5 trims.
        if (limit != 0 && limit < oldLimit) {
          HistoryOpenHelper helper = new HistoryOpenHelper(getActivity());
          SQLiteDatabase db = helper.getWritableDatabase();
          int count = (int) DatabaseUtils.queryNumEntries(db, "timetable_history");
          if (limit >= count) {
            //limitを超えるデータが無いので終わる
          } else {
            //超えるデータを削除
            for (int index = 1; index <= (count - limit); index++) {
              // Deletes ids 1 through count minus limit; with 12 rows and a limit of 5, ids 1 to 7
              // are removed.
              db.delete("timetable_history", "_id=" + index, null);
            }
            //再度カウントを行う。
            count = (int) DatabaseUtils.queryNumEntries(db, "timetable_history");
            //最初の値を取得
            int num_first;
            Cursor cursor = db.query("timetable_history", new String[]{"_id"},
                null, null, null, null, "_id ASC");
            if (cursor.moveToFirst()) {
              num_first = cursor.getInt(cursor.getColumnIndex("_id"));
            } else {
              num_first = 1;
            }
            cursor.close();
            // Turns the smallest surviving id into a shift amount: with 8 as the first id, every
            // row moves down by 7.
            num_first -= 1;
            //index引き直し
            for (int index = 1; index <= count; index++) {
              // Renumbers in ascending order, so 8 becomes 1 and 12 becomes 5, and each target id
              // is already free when its row moves into it.
              db.execSQL("UPDATE timetable_history SET _id=" + index + " WHERE _id=" + (index + num_first) + ";");
            }
          }
          // Closes the helper, which also closes the database it opened.
          helper.close();
        }

        ((SettingsActivity) getActivity()).setTimetableHistorySummary(which);
        dismiss();
      }
    });
    return builder.create();
  }

  private void makeToast(String message) {
    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
  }
}
