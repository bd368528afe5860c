/*
 * Opens history.db at schema version 3, creating the input, route and timetable history tables on
 * first use and migrating older files in place. onUpgrade picks migration steps by the exact pair
 * of old and new versions. Each step copies a table's rows into a temporary table, recreates the
 * table in the new layout, and refills it, converting the stored values on the way. When a step
 * throws, it logs the error and commits emptied tables rather than leaving the upgrade unfinished.
 */
package jp.co.draralor.japantransit.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import jp.co.draralor.japantransit.JSON.Node;
import jp.co.draralor.japantransit.Timetable.JSON.TimetableJSONParse;

public class HistoryOpenHelper extends SQLiteOpenHelper {

    private static final String DB = "history.db";
    private static final int DB_VERSION = 3;

    public HistoryOpenHelper(Context context) {
        super(context, DB, null, DB_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // input_history keeps one serialized Node per row in node, the form that
        // DatabaseController and InputHistoryData read.
        db.execSQL("CREATE TABLE input_history(_id INTEGER PRIMARY KEY,node TEXT);");
        db.execSQL("CREATE TABLE route_history(_id INTEGER PRIMARY KEY,departure VARCHAR(255) NOT NULL,arrival VARCHAR(255) NOT NULL,search_type INTEGER NOT NULL,search_date CHAR(8) NOT NULL,search_time CHAR(4),result_json TEXT);");
        db.execSQL("CREATE TABLE timetable_history(_id INTEGER PRIMARY KEY NOT NULL,departure VARCHAR(255) NOT NULL,line VARCHAR(255) NOT NULL,direction VARCHAR(255) NOT NULL,search_date CHAR(8) NOT NULL,result_json TEXT);");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the pairs 2→3, 1→3 and 1→2 are handled; any other pair leaves the tables as they
        // are. For 1→3 the timetable step runs first, and its failure path recreates input_history
        // in the version 2 layout, so the input step still finds the columns it reads.
        if (oldVersion == 2 && newVersion == 3) {
            upgradeInputHistory(db);
        } else if (oldVersion == 1 && newVersion == 3) {
            upgradeTimetableHistory(db);
            upgradeInputHistory(db);
        } else if (oldVersion == 1 && newVersion == 2) {
            upgradeTimetableHistory(db);
        }
    }
    /**
     * Converts each version 2 input_history row, which held a local and a Japanese station name,
     * into a Node JSON string stored under the same _id.
     */
    private void upgradeInputHistory(SQLiteDatabase db) {
        String TMP = "tmp";
        String TABLE_NAME = "input_history";
        String COL_ID = "_id";
        String COL_STATION_NAME_LOCAL = "station_name_local";
        String COL_STATION_NAME_JP = "station_name_jp";
        db.beginTransaction();
        try {
            String CMD_CREATE_TMP_TABLE = "CREATE TEMPORARY TABLE " + TMP + "(" + COL_ID + "," + COL_STATION_NAME_LOCAL + "," + COL_STATION_NAME_JP + ");";
            db.execSQL(CMD_CREATE_TMP_TABLE);

            String CMD_INSERT = "INSERT INTO " + TMP + " SELECT " + COL_ID + "," + COL_STATION_NAME_LOCAL + "," + COL_STATION_NAME_JP + " FROM " + TABLE_NAME + ";";
            db.execSQL(CMD_INSERT);

            db.execSQL("DROP TABLE " + TABLE_NAME + ";");
            db.execSQL("CREATE TABLE " + TABLE_NAME + "(_id INTEGER PRIMARY KEY,node TEXT);"); //新形式で置き換え

            // Rows are read in descending _id order, but each is inserted with its original _id,
            // so the final order by _id is unchanged.
            Cursor c = db.query(TMP,new String[]{COL_ID, COL_STATION_NAME_LOCAL, COL_STATION_NAME_JP}, null, null, null, null, "_id DESC");
            try {
            for (boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()) {
                int _id = c.getInt(c.getColumnIndex(COL_ID));
                String nameLocal = c.getString(c.getColumnIndex(COL_STATION_NAME_LOCAL));
                String nameJp = c.getString(c.getColumnIndex(COL_STATION_NAME_JP));
                Node node = new Node("R", new String[]{nameLocal, nameJp});
                String jsonStr = new ObjectMapper().writeValueAsString(node);
                ContentValues contentValues = new ContentValues();
                contentValues.put(COL_ID, _id);
                contentValues.put("node", jsonStr);

                // Each insert runs in its own nested transaction, and an insert failure is logged
                // rather than stopping the loop.
                db.beginTransaction();
                try {
                    db.insert(TABLE_NAME, null, contentValues);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
            } finally {
                c.close();
            }

            // The temporary table is dropped after the success mark but before the outer
            // transaction ends, so the drop is part of the committed work.
            db.setTransactionSuccessful();
            db.execSQL("DROP TABLE " + TMP + ";");
        } catch (Exception e) {
            e.printStackTrace();
            db.beginTransaction();
            try {
                db.execSQL("DROP TABLE " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE " + TABLE_NAME + "(_id INTEGER PRIMARY KEY,node TEXT);"); //新形式で置き換え
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Adds the direction column to timetable_history and rewrites each stored timetable from the
     * first JSON layout to the second through TimetableJSONParse.
     */
    private void upgradeTimetableHistory(SQLiteDatabase db) {
        String COL_ID = "_id";
        String COL_DEPARTURE = "departure";
        String COL_LINE = "line";
        String COL_SEARCH_DATE = "search_date";
        String COL_TIMETABLE_JSON = "result_json";
        String TMP = "tmp";
        String TABLE_NAME = "timetable_history";
        db.beginTransaction();
        try {
            String CMD_CREATE_TMP_TABLE = "CREATE TEMPORARY TABLE " + TMP + "(" + COL_ID + "," + COL_DEPARTURE + "," + COL_LINE + "," + COL_SEARCH_DATE + "," + COL_TIMETABLE_JSON + ");";
            db.execSQL(CMD_CREATE_TMP_TABLE);

            String CMD_INSERT = "INSERT INTO " + TMP + " SELECT " + COL_ID + "," + COL_DEPARTURE + "," + COL_LINE + "," + COL_SEARCH_DATE + "," + COL_TIMETABLE_JSON + " FROM " + TABLE_NAME + ";";
            db.execSQL(CMD_INSERT);

            db.execSQL("DROP TABLE " + TABLE_NAME + ";");
            db.execSQL("CREATE TABLE " + TABLE_NAME + "(_id INTEGER PRIMARY KEY NOT NULL,departure VARCHAR(255) NOT NULL,line VARCHAR(255) NOT NULL,direction VARCHAR(255) NOT NULL,search_date CHAR(8) NOT NULL,result_json TEXT);"); //新形式で置き換え
            // direction is NOT NULL, so the copy fills it with an empty string; the loop below
            // replaces it where the stored JSON names a direction.
            db.execSQL("INSERT INTO " + TABLE_NAME + " SELECT " + COL_ID + "," + COL_DEPARTURE + "," + COL_LINE + ",'',"  + COL_SEARCH_DATE + "," + COL_TIMETABLE_JSON + " FROM " + TMP + ";");
            db.execSQL("DROP TABLE " + TMP + ";");

            Cursor c = db.query(TABLE_NAME,new String[]{COL_ID, COL_TIMETABLE_JSON}, null, null, null, null, "_id DESC");
            try {
            TimetableJSONParse timetableJSONParse = new TimetableJSONParse();
            for (boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()) {
                int _id = c.getInt(c.getColumnIndex(COL_ID));
                String timetableJson = c.getString(c.getColumnIndex(COL_TIMETABLE_JSON));
                // Directions are read from the old JSON before the conversion replaces it; only
                // the first one is kept, and a row with none keeps the empty string.
                ArrayList<String> directions = timetableJSONParse.parseDirection(timetableJson);
                String jsonStr = timetableJSONParse.cnvTimetableJSONDataV1toV2(timetableJson);

                ContentValues contentValues = new ContentValues();
                contentValues.put(COL_TIMETABLE_JSON, jsonStr);
                if (directions.size() > 0) {
                    contentValues.put("direction", directions.get(0));
                }
                db.beginTransaction();
                try {
                    db.update(TABLE_NAME, contentValues, "_id=" + String.valueOf(_id), null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            } finally {
                c.close();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Any failure resets all three tables to empty, with input_history in its version 2
            // layout of two station-name columns; marking the outer transaction successful commits
            // that reset.
            e.printStackTrace();
            db.beginTransaction();
            try {
                db.execSQL("DROP TABLE input_history;");
                db.execSQL("CREATE TABLE input_history(_id INTEGER PRIMARY KEY,station_name_local VARCHAR(255) NOT NULL,station_name_jp VARCHAR(255) NOT NULL);");

                db.execSQL("DROP TABLE route_history;");
                db.execSQL("CREATE TABLE route_history(_id INTEGER PRIMARY KEY,departure VARCHAR(255) NOT NULL,arrival VARCHAR(255) NOT NULL,"
                        + "search_type INTEGER NOT NULL,search_date CHAR(8) NOT NULL,search_time CHAR(4),result_json TEXT);");

                db.execSQL("DROP TABLE timetable_history;");
                db.execSQL("CREATE TABLE timetable_history(_id INTEGER PRIMARY KEY NOT NULL,departure VARCHAR(255) NOT NULL,"
                        + "line VARCHAR(255) NOT NULL,direction VARCHAR(255) NOT NULL,"
                        + "search_date CHAR(8) NOT NULL,result_json TEXT);");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
