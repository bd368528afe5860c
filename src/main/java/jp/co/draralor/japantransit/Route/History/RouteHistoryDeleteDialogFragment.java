/*
 * Asks the user to confirm deleting one history entry whose _id comes in the "id" argument. On OK
 * it deletes that row, renumbers the later rows so ids stay consecutive, then tells the host
 * RouteHistoryActivity to reload its list. The host must be a RouteHistoryActivity because of the
 * cast in the OK handler.
 */
package jp.co.draralor.japantransit.Route.History;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.draralor.japantransit.DB.HistoryOpenHelper;
import jp.co.draralor.japantransit.R;

public class RouteHistoryDeleteDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_history_delete, null);
        builder.setView(dialogView);

        ((TextView) dialogView.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ((TextView) dialogView.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "id" argument is set by the activity's long-press handler from the row's
                // _id.
                int id = getArguments().getInt("id");
                SQLiteDatabase db = new HistoryOpenHelper(getActivity()).getWritableDatabase();
                db.delete("route_history", "_id=" + id, null);
                // The count is taken after the delete. For example, with ids 1 to 5, deleting 3
                // leaves 4 rows, so the loop runs for i = 0 and 1, moving 4 to 3 and then 5 to 4.
                // This relies on ids running from 1 without gaps before the delete.
                int listLength = (int) DatabaseUtils.queryNumEntries(db, "route_history");
                // Shift the ids after the deleted row down by one
                for(int i = 0; i <= listLength - id; i++){
                    db.execSQL("UPDATE route_history SET _id=" + (id + i)  + " WHERE _id=" + (id + 1 + i) + ";");
                }
                db.close();
                RouteHistoryActivity activity = (RouteHistoryActivity) getActivity();
                // updateList rereads the table, so the list shows the renumbered ids.
                activity.updateList();
                dismiss();
            }
        });

        // Not cancelable, so only the cancel or OK button closes the dialog.
        setCancelable(false);

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
