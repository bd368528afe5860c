/*
 * Parses a timetable search response and sends the app to the next screen according to its status
 * code. jsonParse reads response_info.status. Success builds a TimetableJSONResults, updates the
 * timetable search history and the recent-station history, then opens the result screen. The two
 * candidate statuses forward the raw JSON to a station or route choice screen, and every other
 * status shows an error dialog. The activity, progress dialog, searched node and optional platform
 * given to the constructor are shared by every branch, and the progress dialog is dismissed before
 * the next screen or error dialog appears.
 */
package jp.co.draralor.japantransit.Timetable.JSON;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import jp.co.draralor.japantransit.DB.DatabaseController;
import jp.co.draralor.japantransit.DB.HistoryOpenHelper;
import jp.co.draralor.japantransit.JSON.JapanTransitPlannerJSONObject;
import jp.co.draralor.japantransit.JSON.Node;
import jp.co.draralor.japantransit.JSON.TimetableJSONObject;
import jp.co.draralor.japantransit.Timetable.Possible.RoutePossibleActivity;
import jp.co.draralor.japantransit.Timetable.Possible.StationPossibleActivity;
import jp.co.draralor.japantransit.Timetable.SearchResult.TimetableSearchResultActivity;
import jp.co.draralor.japantransit.Tool.JapanTransitPlannerUtils;
import jp.co.draralor.japantransit.Tool.NorikaeEnglishDefines;
import jp.co.draralor.japantransit.Tool.error.ErrorDialogFragment;
import jp.co.draralor.japantransit.Tool.view.ProgressDialog;
import jp.co.draralor.japantransit.Util.LocationUtil;
import jp.co.draralor.japantransit.Util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * jsonParse stores the raw text in json, and the candidate and history code reads it later, so
 * calling jsonParse again replaces it.
 */
public class TimetableJSONParse2 {
    private static final NorikaeEnglishDefines defines = new NorikaeEnglishDefines();
    private static final JapanTransitPlannerUtils utils = new JapanTransitPlannerUtils();
    /**
     * The activity supplies the fragment manager for the error dialog. context is its application
     * context and is used for strings, preferences, databases and starting screens.
     */
    private AppCompatActivity activity = null;
    private Context context = null;
    /**
     * Progress dialog shown while the search ran; it may be null, and every dismiss checks for
     * that.
     */
    private ProgressDialog dialog = null;
    /**
     * Station the user searched from. It is serialized to JSON for the candidate screens and saved
     * to the recent-station history after a successful search.
     */
    private Node node = null;
    /**
     * Platform values passed unchanged to whichever screen opens next; when null, the extra is
     * left out.
     */
    private String[] platform = null;
    /**
     * Raw response text, kept for the candidate screens and for the result_json column of a new
     * history row.
     */
    private String json;

    /**
     * Leaves activity and context null, so jsonParse needs one of the other constructors first.
     */
    public TimetableJSONParse2() {}

    public TimetableJSONParse2(AppCompatActivity activity, ProgressDialog dialog, Node node) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.dialog = dialog;
        this.node = node;
    }

    /**
     * Same as the three-argument form, plus platform values to forward.
     */
    public TimetableJSONParse2(AppCompatActivity activity, ProgressDialog dialog, Node node, String[] platform) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.dialog = dialog;
        this.node = node;
        this.platform = platform;
    }

    /**
     * Reads response_info.status, which arrives as a string and is parsed to an int, and picks one
     * of four outcomes. The text is parsed twice: once here for the status, and again whole for
     * searchEnd, which needs search_param and results. A status that isn't a number, or any
     * exception other than JSONException thrown from searchEnd, lands in the catch and shows the
     * generic error.
     */
    public void jsonParse(String json) {
        this.json = json;
	    try {
	        final JSONObject object = new JSONObject(json).getJSONObject(RESPONSE_INFO);

	        final int status = Integer.parseInt(object.getString(STATUS));
	        switch (status) {
                case -33:
                case -32:
                case -31:
                case -20:
                case -10:
                case -5:
                case -4:
                case -3:
                case -2:
                case -1:
                    // These known failure codes pass their response_info object, so the dialog can
                    // show the server's messages instead of the default text.
                    searchError(object);
                    break;
                case 0: // Success
                    searchEnd(new JSONObject(json));
                    break;
                case -34: // Route candidates
                    routeCandidate();
                    break;
                case -30: // Station candidates
                    stationCandidate();
                    break;
                default:
                    // Unknown codes pass null, so only the default message is shown.
                    searchError(null);
            }
	    } catch (Exception e) {
            e.printStackTrace();
            searchError(null);
        }
	}

	/**
	 * Builds and shows the error dialog on a later pass of the Handler's message loop. The
	 * no-argument Handler binds to the calling thread's Looper, so this must run on a thread that
	 * has one. A null object, a missing messages key or an empty array leaves the default
	 * could-not-obtain text. Messages are joined by newlines, e.g. ["A","B"] gives "A\nB". If
	 * reading fails part way, whatever was joined so far is kept.
	 */
	private void searchError(final JSONObject object) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				final ErrorDialogFragment dialog = new ErrorDialogFragment();
				final Bundle args = new Bundle();
				String msg = context.getString(jp.co.draralor.japantransit.R.string.could_not_obtain_information_);
				if (object != null) {
					try {
						JSONArray list = object.getJSONArray(MESSAGES);
						for (int i = 0; i < list.length(); i++) {
							if (i == 0) {
								msg = list.get(i).toString();
							} else {
								msg = String.format("%s\n%s", msg, list.get(i).toString());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				args.putString("message", msg);
				dialog.setArguments(args);

				// TimetableJSONParse2.this is needed because the local dialog variable shadows the
				// progress-dialog field.
				if (TimetableJSONParse2.this.dialog != null) {
					TimetableJSONParse2.this.dialog.dismiss();
				}

				FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
				transaction.add(dialog, null);
				// commitAllowingStateLoss lets the dialog be added even after the activity has
				// saved its state, where commit would throw.
				transaction.commitAllowingStateLoss();
			}
		});
	}

	// 類似駅候補
    private void stationCandidate() {
        // Opens the similar-station screen with the raw response, which holds the candidates. The
        // searched node is added as Jackson JSON and the platform is added too, each only when it
        // is non-null.
        try {
            final Intent intent = new Intent(context, StationPossibleActivity.class);
            // The context is the application context, not an Activity, and starting an activity
            // from it requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (node != null) {
                intent.putExtra("node", new ObjectMapper().writeValueAsString(node));
            }
            if (platform != null) {
                intent.putExtra("platform", platform);
            }
            intent.putExtra("json", json);
            // The candidate screen takes over, so the progress dialog closes as on the other branches.
            if (dialog != null) {
                dialog.dismiss();
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // A serialization failure, or any other error here, falls back to the generic error
            // dialog.
            searchError(null);
        }
	}

	// 類似路線候補
	private void routeCandidate() {
	    // Mirrors stationCandidate but opens the similar-route screen. Here only a Jackson
	    // serialization failure is caught and turned into the generic error.
	    try {
            final Intent intent = new Intent(context, RoutePossibleActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (node != null) {
                intent.putExtra("node", new ObjectMapper().writeValueAsString(node));
            }
            if (platform != null) {
                intent.putExtra("platform", platform);
            }
            intent.putExtra("json", json);
            // The candidate screen takes over, so the progress dialog closes as on the other branches.
            if (dialog != null) {
                dialog.dismiss();
            }
            context.startActivity(intent);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            searchError(null);
        }
	}
	
	/**
	 * Copies search_param and results into TimetableJSONResults, updates the histories, then opens
	 * the result screen. A required key that is missing or of the wrong type throws JSONException,
	 * which shows the generic error and opens nothing. Other exceptions reach jsonParse's catch.
	 */
	private void searchEnd(JSONObject jobj) {
		TimetableJSONObject.TimetableJSONResults mTimetableJSONResults = new  TimetableJSONObject.TimetableJSONResults();
		
        try {
            // /////////////////////////////////////////////////////////////////////
            // //////////////////////// search_param //////////////////////////////
            JSONObject SearchPunObj = jobj.getJSONObject(SEARCH_PARAM);
            TimetableJSONObject.SearchParam mSearchParam = new TimetableJSONObject.SearchParam();
            // search_date is kept in its string form. It also serves as one of the keys in the
            // history duplicate check below.
            String searchDate = SearchPunObj.get(SEARCH_DATE).toString();
            mSearchParam.setSearch_date(searchDate);
            mSearchParam.setSearch_dates(getStringArgsFromJSONArray(SearchPunObj.getJSONArray(SEARCH_DATES)));
            // search_param Station
            JSONObject eObj = SearchPunObj.getJSONObject(E);
            String[] name = getStringArgsFromJSONArray(eObj.getJSONArray(NAME));
            Node mNode = new Node();
            mNode.setKubun(eObj.getString(KUBUN));
            mNode.setName(name);
            // optInt yields 0 when lat or lon is absent or not a number, so the coordinates are
            // the only station fields that may be missing.
            mNode.setLat(eObj.optInt(LAT));
            mNode.setLon(eObj.optInt(LON));
            mSearchParam.setE(mNode);
            // search_param Line
            String[] busline = getStringArgsFromJSONArray(SearchPunObj.getJSONArray(R));
            mSearchParam.setR(busline);
            // search_param Direction
            JSONObject dirObj = SearchPunObj.getJSONObject(DIRECTION);
            TimetableJSONObject.Direction mDirection = new TimetableJSONObject.Direction();
            String[] dirName = getStringArgsFromJSONArray(dirObj.getJSONArray(DIRNAME));
            mDirection.setName(dirName);
            mDirection.setNode(getStringArgsFromJSONArray(dirObj.getJSONArray(DIRNODE)));
            mSearchParam.setDirection(mDirection);
            JSONObject colObj = SearchPunObj.getJSONObject(COLOR);
            JapanTransitPlannerJSONObject.Color mColor = new JapanTransitPlannerJSONObject.Color();
            mColor.setPattern(colObj.getInt(PATTERN));
            // RGB values are kept as strings in a raw list. Here an empty array gives an empty
            // list, unlike the String[] helper.
            mColor.setRgb(cnvArrayListFromJSONArray(colObj.getJSONArray(RGB)));
            mSearchParam.setColor(mColor);
            // /////////////////////////////////////////////////////////////////////
            // //////////////////////////results/////////////////////////////////////
            JSONObject resObj = jobj.getJSONObject(RESULTS);
            TimetableJSONObject.Results mResults = new TimetableJSONObject.Results();
            // kinds, arrivals, line_names and expnums are arrays of arrays, and each inner array
            // becomes one String[].
            mResults.setKinds(getArrayStringArgsFromJSONArray(resObj.getJSONArray(KINDS)));
            mResults.setKind_colors(getStringArgsFromJSONArray(resObj.getJSONArray(KIND_COLORS)));
            mResults.setArrivals(getArrayStringArgsFromJSONArray(resObj.getJSONArray(ARRIVALS)));
            mResults.setLine_names(getArrayStringArgsFromJSONArray(resObj.getJSONArray(LINE_NAMES)));
            mResults.setExpnums(getArrayStringArgsFromJSONArray(resObj.getJSONArray(EXPNUMS)));
            // /////////////////////////////////////////////////////////////////////
            // ////////////////////////////times//////////////////////////////////////
            JSONArray timesObj = resObj.getJSONArray(TIMES);
            // times is a nested array whose rows are flattened, in order, into one list, so the
            // row boundaries are lost. For example, [[a,b],[c]] gives [a,b,c].
            int length1 = timesObj.length();
            ArrayList<TimetableJSONObject.Times> times = new ArrayList<>();
            for (int i = 0; i < length1; i++) {
                final JSONArray timesObj2 = timesObj.getJSONArray(i);
                final int length2 = timesObj2.length();
                for (int j = 0; j < length2; j++) {
                    JSONObject timesObjFor2 = timesObj2.getJSONObject(j);
                    TimetableJSONObject.Times times2 = new TimetableJSONObject.Times();
                    // times sttime
                    JSONObject sttimeObj = timesObjFor2.getJSONObject(STTIME);
                    JapanTransitPlannerJSONObject.Jikoku mCandidatesSttime = new JapanTransitPlannerJSONObject.Jikoku();
                    mCandidatesSttime.setTime(sttimeObj.get(TIME).toString());
                    mCandidatesSttime.setType(sttimeObj.getInt(TYPE));
                    times2.setSttime(mCandidatesSttime);
                    // times artime
                    JSONObject artimeObj = timesObjFor2.getJSONObject(ARTIME);
                    JapanTransitPlannerJSONObject.Jikoku mCandidatesArtime = new JapanTransitPlannerJSONObject.Jikoku();
                    mCandidatesArtime.setTime(artimeObj.get(TIME).toString());
                    mCandidatesArtime.setType(artimeObj.getInt(TYPE));
                    times2.setArtime(mCandidatesArtime);
                    times2.setKind(timesObjFor2.getInt(KIND));
                    times2.setArriv(timesObjFor2.getInt(ARRIV));
                    times2.setLname(timesObjFor2.getInt(LNAME));
                    // flag is stored as whatever string form its value has.
                    times2.setFlag(timesObjFor2.get(FLAG).toString());
                    int expnum;
                    // expnum is optional: a missing or non-numeric value becomes 0. Every other
                    // field in a times entry is required.
                    try {
                        expnum = timesObjFor2.getInt(EXPNUM);
                    } catch (Exception e) {
                        expnum = 0;
                    }
                    times2.setExpnum(expnum);
                    times2.setRindex(timesObjFor2.getInt(RINDEX));
                    times.add(times2);
                }
            }
            mResults.setTimes(times);
            // /////////////////////////////////////////////////////////////////////
            mTimetableJSONResults.setSearch_param(mSearchParam);
            mTimetableJSONResults.setResults(mResults);

            /*************************************************
             *  Database
             *************************************************/
            final SharedPreferences pref = context.getSharedPreferences("jtPreFile", 0);
            if (pref.getInt("TimetableResultBackFlag", 0) == 0) {

                // When the lock flag is set, the timetable history is skipped, but the
                // recent-station save below still runs.
                if (!Util.getLockFlg(context)) {
                    final int SIZE = 5;
                    int limit = 0;
                    // Maps the history setting to a row cap: 0 gives 50, 1 gives 20 and 2 gives 5.
                    // A setting of 3, or any other value, leaves 0, which turns the write off.
                    switch (pref.getInt("SettingsTimetableHistory", 0)) {
                        case 0:
                            limit = SIZE * 10;
                            break;
                        case 1:
                            limit = SIZE * 4;
                            break;
                        case 2:
                            limit = SIZE;
                            break;
                        case 3:
                            break;
                        default:
                            break;
                    }

                    /* 出発駅と経由・方向、日付の定義 */
                    String departure = null;
                    String line = null;
                    String direction = null;
                    // Each value is the first element of its array. The helper turns an empty JSON
                    // array into {"", ""}, so in that case the first element is an empty string.
                    if (utils.isNotNullAndNotLen0FollowFromStrings(name)) {
                        departure = name[0];
                    }
                    if (utils.isNotNullAndNotLen0FollowFromStrings(busline)) {
                        line = busline[0];
                    }
                    if (utils.isNotNullAndNotLen0FollowFromStrings(dirName)) {
                        direction = dirName[0];
                    }

                    // A row is written or moved only when there is a cap and departure, line and
                    // direction are all non-empty.
                    if (limit > 0 && (utils.isNotNullAndNotLen0FollowFromString(departure) &&
                            utils.isNotNullAndNotLen0FollowFromString(line) && utils.isNotNullAndNotLen0FollowFromString(direction))) {

                        /*************************************************
                         * 履歴データベースを開く
                         *************************************************/
                        final HistoryOpenHelper mHistoryOpenHelper = new HistoryOpenHelper(context);
                        final SQLiteDatabase rdb = mHistoryOpenHelper.getReadableDatabase();
                        // A one-element array holds the flag. A scan that finds the same
                        // departure, line, direction and search date clears it and records that
                        // row's id in wid.
                        final boolean[] insert = {true};
                        int wid = 0;
                        try {
                            // Rows are read oldest first by _id, and the first match wins.
                            Cursor hc = rdb.query("timetable_history", null, null, null, null, null, "_id" + " ASC");
                            boolean isEof = hc.moveToFirst();
                            for (; isEof; isEof = hc.moveToNext()) {
                                final String dep = hc.getString(hc.getColumnIndex("departure")); // 出発駅
                                final String routeLine = hc.getString(hc.getColumnIndex("line")); //  経由
                                final String direct = hc.getString(hc.getColumnIndex("direction")); // 方向
                                final String dateSt = hc.getString(hc.getColumnIndex("search_date")); // 日付
                                if (dep.equals(departure) && routeLine.equals(line) && direct.equals(direction) && dateSt.equals(searchDate)) {
                                    insert[0] = false;
                                    wid = hc.getInt(hc.getColumnIndex("_id"));
                                    break;
                                }
                            }
                            hc.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        /*************************************************
                         * データベースの更新
                         *************************************************/
                        if (insert[0]) {

                            final SQLiteDatabase wdb = mHistoryOpenHelper.getWritableDatabase();
                            final ContentValues cv = new ContentValues();
                            cv.put("departure", departure);
                            cv.put("line", line);
                            cv.put("direction", direction);
                            cv.put("search_date", searchDate);
                            cv.put("result_json", json);
                            wdb.beginTransaction();
                            try {
                                wdb.insert("timetable_history", null, cv);
                                wdb.setTransactionSuccessful();
                            } finally {
                                wdb.endTransaction();
                            }

                            // 上限を厳守
                            if (DatabaseUtils.queryNumEntries(wdb, "timetable_history") > limit) {
                                // 最古参照
                                wdb.beginTransaction();
                                try {
                                    // All rows except the newest limit are dropped, and the rest
                                    // are renumbered 1..limit in their old order. For example,
                                    // with limit 5 and ids 1..8: delete 1..3, then 4→1 ... 8→5.
                                    wdb.execSQL("DELETE FROM timetable_history WHERE _id NOT IN (SELECT _id FROM timetable_history ORDER BY _id DESC LIMIT ?);", new Object[] {limit});
                                    final Cursor ic = wdb.query("timetable_history", new String[]{"_id"}, null, null, null, null, "_id" + " ASC");
                                    final ArrayList<Integer> ids = new ArrayList<>();
                                    while (ic.moveToNext()) {
                                        ids.add(ic.getInt(0));
                                    }
                                    ic.close();
                                    // Ids are renumbered in ascending order. Because they are
                                    // distinct and sorted, each old id is at least its new one, so
                                    // a target id is never still held by another row. For example,
                                    // ids 4,5,6 become 1,2,3.
                                    for (int i = 1; i <= ids.size(); i++) {
                                        wdb.execSQL("UPDATE timetable_history SET _id=" + i + " WHERE _id=" + ids.get(i - 1) + ";");
                                    }
                                    wdb.setTransactionSuccessful();
                                } finally {
                                    wdb.endTransaction();
                                }
                            }

                        } else {
                            // 検索歴を最新に
                            final long cnt = DatabaseUtils.queryNumEntries(rdb, "timetable_history");
                            rdb.beginTransaction();
                            try {
                                // Moves the matched row to the newest position, assuming ids run
                                // 1..cnt without gaps. The row parks at cnt+1, each later row
                                // shifts down one, and the parked row lands at cnt. For example,
                                // with cnt 5 and wid 2: 2→6, then 3→2, 4→3, 5→4, 6→5.
                                rdb.execSQL("UPDATE timetable_history SET _id=" + (long) (cnt + 1) + " WHERE _id=" + wid + ";");
                                for (int i = wid; i <= cnt; i++) {
                                    rdb.execSQL("UPDATE timetable_history SET _id=" + i + " WHERE _id=" + (i + 1) + ";");
                                }
                                rdb.setTransactionSuccessful();
                            } finally {
                                rdb.endTransaction();
                            }

                        }
                        mHistoryOpenHelper.close();
                    }
                }
                     /*************************************************
                     * 最近使った駅データベース
                     *************************************************/
                    // isCurrentLocationが存在しない場合のみ
                    if (node != null && !LocationUtil.isCurrentLocation(context, node.getMainName())) {
                        // 同じ名前なら検索結果の駅名を設定する
                        if(node.getMainName().equals(node.getSubName())) {
                            node.setName(new String[]{mNode.getMainName(), mNode.getSubName()});
                        }
                        // 会社情報があれば付与
                        if(node.getCompany().length > 0) {
                            // This runs after the name replacement above. When a company is
                            // present, the names are rebuilt once more, with the company added,
                            // from whatever names the node holds at that point.
                            node.setName(new String[]{node.getMainNameWithCompany(context), node.getSubNameWithCompany()});
                        }
                        // カレントロケーションは移動履歴に登録しない
                        new DatabaseController().onSaveInputHistory(context, node);

                    }
            }

            // The success path dismisses the dialog here; the error paths dismiss it inside
            // searchError.
            if (dialog != null) {
                dialog.dismiss();
            }

            final Intent intent = new Intent(context, TimetableSearchResultActivity.class);
            // The parsed results travel as an extra, so the result screen receives objects rather
            // than the raw JSON.
            intent.putExtra("data", mTimetableJSONResults);
            if (platform != null) {
                intent.putExtra("platform", platform);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (JSONException e) {
            e.printStackTrace();
            searchError(null);
        }

	}
	

	/**
	 * Converts an array of arrays into a list of String[]. Null input gives null, and an element
	 * that isn't an array throws JSONException to the caller.
	 */
	private ArrayList<String[]> getArrayStringArgsFromJSONArray(JSONArray args) throws JSONException {
		ArrayList<String[]> lists = null;
		if (args != null) {
			int length = args.length();
			lists = new ArrayList<String[]>(length);
			for (int i = 0; i < length; i++) {
				lists.add(getStringArgsFromJSONArray(args.getJSONArray(i)));
			}
		}
		return lists;
	}
	
	/**
	 * Converts each element to its string form, and an element that fails becomes "". Null gives
	 * null. An empty array gives {"", ""}, never a zero-length array, so callers can read index 0
	 * but also see entries that weren't in the response.
	 */
	private String[] getStringArgsFromJSONArray(JSONArray args) {
		String[] strList = null;
		if (args != null) {
			int length = args.length();
			if (length > 0) {
				strList = new String[length];
				for (int i = 0; i < length; i++) {
					try {
						strList[i] = args.get(i).toString();
					} catch (Exception e) {
						e.printStackTrace();
                        strList[i] = "";
					}
				}
			} else {
				strList = new String[] { "", "" };
			}
		}
		return strList;
	}
	
	/**
	 * Same element conversion into a raw ArrayList. Null gives null and an empty array gives an
	 * empty list.
	 */
	private ArrayList cnvArrayListFromJSONArray(JSONArray args) {
		ArrayList strList = null;
		if (args != null) {
			strList = new ArrayList();
			for (int i = 0; i < args.length(); i++) {
				try {
					strList.add(i, args.get(i).toString());
				} catch (Exception e) {
					e.printStackTrace();
					strList.add(i, "");
				}
			}
		}
		return strList;
	}

	/**
	 * JSON key names. response_info holds status and messages, while search_param and results hold
	 * the timetable data.
	 */
	private static final String RESPONSE_INFO = "response_info";
	private static final String STATUS = "status";
	
	private static final String SEARCH_PARAM = "search_param";
	private static final String SEARCH_DATE = "search_date";
	private static final String SEARCH_DATES = "search_dates";
	private static final String E = "e";
	private static final String KUBUN = "kubun";
	private static final String LAT = "lat";
	private static final String LON = "lon";
	private static final String NAME = "name";
	private static final String R = "r";
	private static final String DIRECTION = "direction";
	private static final String DIRECTIONS = "directions";
	private static final String DIRNAME = "dirname";
	private static final String DIRNODE = "dirnode";
	private static final String DIR_TEXT = "dir_text";
	private static final String COLOR = "color";
	private static final String PATTERN = "pattern";
	private static final String RGB = "rgb";
	
	private static final String RESULTS = "results";
	private static final String KINDS = "kinds";
	private static final String KIND_COLORS = "kind_colors";
	private static final String ARRIVALS = "arrivals";
	private static final String LINE_NAMES = "line_names";
	private static final String EXPNUMS = "expnums";
	private static final String TIMES = "times";
	
	private static final String STTIME = "sttime";
	private static final String ARTIME = "artime";
	private static final String TIME = "time";
	private static final String TYPE = "type";
	private static final String T = "t";
	private static final String KIND = "kind";
	private static final String ARRIV = "arriv";
	private static final String LNAME = "lname";
	private static final String FLAG = "flag";
	private static final String EXPNUM = "expnum";
	private static final String RINDEX = "rindex";
	
	private static final String MESSAGES = "messages";
	private static final String CANDIDATES = "candidates";
	private static final String NODE = "node";
	private static final String COMPANY = "company";
}
