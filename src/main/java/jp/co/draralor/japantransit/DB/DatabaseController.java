/*
 * Records a chosen Node in the input_history table as a most-recently-used list capped at 50 rows.
 * Ascending _id gives age, and the newest entry holds the highest _id. onSaveInputHistory scans
 * the stored rows for a match. It then either moves that row to the end by renumbering, or appends
 * a new row and trims the oldest. Ids are kept contiguous from 1, which lets the row count stand
 * for the highest _id.
 */
package jp.co.draralor.japantransit.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.ObjectMapper;

import jp.co.draralor.japantransit.JSON.Node;

public class DatabaseController {

    public void onSaveInputHistory(Context context, Node node) {
        // A null node is ignored and the table is left untouched.
        if (node == null) {
            return;
        }
        HistoryOpenHelper helper = new HistoryOpenHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.query("input_history", null, null, null, null, null, "_id ASC");
        boolean exists = false;
        int _id = 0;
        for (boolean isEof = cursor.moveToFirst(); isEof; isEof = cursor.moveToNext()) {
            String inputHistoryNode = cursor.getString(cursor.getColumnIndex("node"));
            try {
                Node item = new ObjectMapper().readValue(inputHistoryNode, Node.class);
                // Two nodes count as the same entry when their main names match ignoring case and
                // their kubun values are equal; a row whose JSON fails to parse is logged and
                // skipped.
                if (node.getMainName().toUpperCase().equals(item.getMainName().toUpperCase()) && node.getKubun().equals(item.getKubun())) {
                    exists = true;
                    _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();

        // The row count is read as the highest _id, which holds only while ids run 1..n without
        // gaps.
        long maxId = DatabaseUtils.queryNumEntries(db, "input_history");

        if (exists) {
            // Move the matched entry to the end and shift the following entries down
            db.beginTransaction();
            try {
                // Example: with 5 rows and a match at _id 2, row 2 becomes 6, then 3→2, 4→3, 5→4
                // and 6→5, so the matched node ends at 5.
                db.execSQL("UPDATE input_history SET _id=" + (maxId + 1) + " WHERE _id=" + _id + ";");
                while (_id <= maxId) {
                    db.execSQL("UPDATE input_history SET _id=" + _id + " WHERE _id=" + (_id + 1) + ";");
                    _id++;
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("node", node.toJsonString());

            db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.insert("input_history", null, contentValues);
                maxId = DatabaseUtils.queryNumEntries(db, "input_history");
                // Example: with 50 rows, the insert makes 51; row 1 is deleted and rows 2 through
                // 51 move down to 1 through 50.
                if (maxId > 50) {
                    // Drop the oldest entry and renumber the rest
                    db.delete("input_history", "_id=1", null);
                    for (_id=1; _id<=50; _id++) {
                        db.execSQL("UPDATE input_history SET _id=" + _id + " WHERE _id=" + (_id + 1) + ";");
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        db.close();
    }

}
