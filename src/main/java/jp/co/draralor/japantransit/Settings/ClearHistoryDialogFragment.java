/*
 * Confirmation dialog whose OK button empties three history tables in turn and reports with a
 * toast, while Cancel only closes it. Each table is cleared in its own transaction on a fresh
 * handle from the same helper, followed by VACUUM and close. The toast shown depends only on
 * whether the input_history deletion succeeded.
 */
package jp.co.draralor.japantransit.Settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import jp.co.draralor.japantransit.DB.HistoryOpenHelper;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.NorikaeEnglishDefines;
import jp.co.draralor.japantransit.Tool.indent.IndentTextView;

public class ClearHistoryDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.dialog_history_all_delete, null);
		mBuilder.setView(view);

		IndentTextView text =  view.findViewById(R.id.text);
		StringBuilder builder = new StringBuilder();
		builder.append(getString(R.string.all_usage_history__text_entry__timetable_and_route_search_results__will_be_deleted__are_you_sure_you_want_to_clear_your_history_));
		text.setText(builder.toString());

		final TextView tv_cancel = view.findViewById(R.id.cancel_btn);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		final TextView tv_ok = view.findViewById(R.id.ok_btn);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new NorikaeEnglishDefines(); // 各種定義読み込み
				HistoryOpenHelper helper = new HistoryOpenHelper(getActivity());

				// A new handle is taken for each table because each block closes its handle in
				// finally.
				SQLiteDatabase db = helper.getReadableDatabase();
				try {
					// endTransaction in finally commits only when setTransactionSuccessful was
					// reached; if the DELETE throws, the transaction is rolled back and the rows
					// stay.
					db.beginTransaction();
					db.execSQL("DELETE FROM route_history");
					db.setTransactionSuccessful();
				} catch (Exception e) {
					// エラーが発生した場合は削除されていない
				} finally {
					db.endTransaction();
					// SQLite rejects VACUUM inside a transaction, so it runs after endTransaction
					// to compact the file.
					db.execSQL("VACUUM");
					db.close();
				}

				SQLiteDatabase db2 = helper.getReadableDatabase();
				try {
					db2.beginTransaction();
					db2.execSQL("DELETE FROM timetable_history");
					db2.setTransactionSuccessful();
				} catch (Exception e) {
					// エラーが発生した場合は削除されていない
				} finally {
					db2.endTransaction();
					db2.execSQL("VACUUM");
					db2.close();
				}

				// Becomes true only after the input_history deletion is marked successful, and it
				// picks the toast below.
				boolean inputFlg = false;
				SQLiteDatabase db3 = helper.getReadableDatabase();
				try {
					db3.beginTransaction();
					db3.execSQL("DELETE FROM input_history");
					db3.setTransactionSuccessful();
					inputFlg = true;
				} catch (Exception e) {
					// エラーが発生した場合は削除されていない
				} finally {
					db3.endTransaction();
					db3.execSQL("VACUUM");
					db3.close();
				}

				if (inputFlg) {
					makeToast(getString(R.string.the_search_history_is_cleared));
				} else {
					makeToast(getString(R.string.failed_to_clear_search_history));
				}

				// The dialog closes after the toast whatever the outcome.
				dismiss();
			}
		});

		AlertDialog dialog = mBuilder.create();

		return dialog;
	}

	/**
	 * メッセージをトーストする
	 *
	 * @param	msg		トースト内容
	 */
	private void makeToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
