/*
 * Turns a timetable search response, given as a JSON string, into the next screen, with
 * parseDirection and cnvTimetableJSONDataV1toV2 as standalone helpers. jsonParse reads the numeric
 * status and sends control to an error dialog, a station or route candidate picker, or searchEnd.
 * searchEnd builds a result object, records search and input history in SQLite, and opens the
 * result screen. The activity, context, progress dialog, node and platform come from the
 * constructor and are shared by every path. jsonParse stores the raw string in the json field,
 * which the candidate screens and history rows reuse. parseDirection and
 * cnvTimetableJSONDataV1toV2 use no instance state, so they work on an object made with the empty
 * constructor.
 */
package jp.co.draralor.japantransit.Timetable.JSON;

import android.app.ProgressDialog;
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
import jp.co.draralor.japantransit.Tool.Logger;
import jp.co.draralor.japantransit.Tool.NorikaeEnglishDefines;
import jp.co.draralor.japantransit.Tool.error.ErrorDialogFragment;
import jp.co.draralor.japantransit.Util.LocationUtil;
import jp.co.draralor.japantransit.Util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimetableJSONParse {

	/**
	 * Shared helper instance; utils supplies the non-empty checks that gate the history insert in
	 * searchEnd.
	 */
	private static final NorikaeEnglishDefines englishDefines = new NorikaeEnglishDefines();
	private static final JapanTransitPlannerUtils utils = new JapanTransitPlannerUtils();

	private static final String RESPONSE_INFO = "response_info";
	private static final String SEARCH_PARAM = "search_param";
	private static final String SEARCH_DATE = "search_date";
	private static final String SEARCH_DATES = "search_dates";
	private static final String NAME = "name";
	private static final String E = "e";
	private static final String KUBUN = "kubun";
	private static final String LAT = "lat";
	private static final String LON = "lon";
	private static final String R = "r";
	private static final String COLOR = "color";
	private static final String DIRNAME = "dirname";
	private static final String DIRNODE = "dirnode";
	private static final String T = "t";
	private static final String RGB = "rgb";
	private static final String PATTERN = "pattern";
	private static final String DIRECTION = "direction";
	private static final String DIRECTIONS = "directions";
	private static final String RESULTS = "results";
	private static final String KINDS = "kinds";
	private static final String KIND_COLORS = "kind_colors";
	private static final String ARRIVALS = "arrivals";
	private static final String LINE_NAMES = "line_names";
	private static final String EXPNUMS = "expnums";
	private static final String EXPNUM = "expnum";
	private static final String FLAG = "flag";
	private static final String STTIME = "sttime";
	private static final String TIME = "time";
	private static final String TYPE = "type";
	private static final String ARTIME = "artime";
	private static final String KIND = "kind";
	private static final String LNAME = "lname";
	private static final String ARRIV = "arriv";
	private static final String RINDEX = "rindex";

	private static final String MESSAGES = "messages";
	private static final String STATUS = "status";
	private static final String CANDIDATES = "candidates";
	private static final String COMPANY = "company";
	private static final String TIMES = "times";
	private static final String NODE = "node";
	private static final String DIR_TEXT = "dir_text";

	/**
	 * Used only for its support fragment manager when the error dialog is shown.
	 */
	private AppCompatActivity activity = null;
	/**
	 * The application context, not the activity, starts every screen, so each Intent must carry
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context context = null;
	/**
	 * May be null; when present it is dismissed before the error dialog or the result screen
	 * appears.
	 */
	private ProgressDialog dialog = null;
	/**
	 * The searched-for node. It is serialized with Jackson for the candidate screens and saved to
	 * input history after a successful search.
	 */
	private Node node = null;
	/**
	 * Raw response text, set only by jsonParse. stationCandidate(), routeCandidate() and the
	 * history insert read it, so it must be set before they run.
	 */
	private String json;
	/**
	 * Optional extra that is passed through unchanged to the next screen.
	 */
	private String[] platform = null;

	public TimetableJSONParse() {
	}

	public TimetableJSONParse(AppCompatActivity activity, ProgressDialog dialog, Node node) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.dialog = dialog;
		this.node = node;
	}

	/**
	 * Same as the three-argument constructor, plus a platform array that is forwarded to whichever
	 * screen opens next.
	 */
	public TimetableJSONParse(AppCompatActivity activity, ProgressDialog dialog, Node node, String[] platform) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.dialog = dialog;
		this.node = node;
		this.platform = platform;
	}

	/**
	 * JSONパース＆画面遷移
	 * @param _json JSONデータ
	 */
	public void jsonParse(String _json) {
		try {
			this.json = _json;
			// The local json shadows the field; the field keeps the text and the local keeps the
			// parsed object.
			final JSONObject json = new JSONObject(_json);
			JSONObject responseObj = json.getJSONObject(RESPONSE_INFO);
			// The status arrives as a string. Non-numeric text throws NumberFormatException, and a
			// missing response_info throws JSONException; the catch below handles both with the
			// generic error.
			int status = Integer.parseInt(responseObj.getString(STATUS));

			// システムエラー時の検索結果メッセージ表示
			if(status == -20 || status == -10 || status == -5 || status == -4 || status == -3 || status == -2 || status == -1 || status == -33 || status == -32 || status == -31 ) {
				// エラー
				searchError(responseObj);
				// The listed system-error codes show the server's own messages. Codes that are in
				// neither this list nor the switch below get the default text.
				return;
			}

			// 0 builds the result screen, -30 opens the station picker and -34 opens the route
			// picker. Both pickers receive the raw text and parse it themselves.
			switch (status) {

				case 0: // 正常に終了
				{
					// 検索終了
					searchEnd(json);
					break;
				}
				case -30: // 候補あり
				{
					// 候補選択画面
					stationCandidate();
					break;
				}
				case -34:
				{
					routeCandidate();

					break;
				}
				default:
				{
					// エラーダイアログ表示
					searchError(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Passing null makes the dialog fall back to the default resource message.
			searchError(null);
		}
	}

	/**
	 * 検索エラーダイアログ表示
	 * @param responseObject ステータス
	 */
	private void searchError(final JSONObject responseObject) {
		// Handler() binds to the calling thread's Looper, so the dialog is built on a later turn
		// of that thread's message loop rather than inside the parse.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ErrorDialogFragment dialogFragment =
						new ErrorDialogFragment();
				Bundle args = new Bundle();
				String errorMessage = context.getString(jp.co.draralor.japantransit.R.string.could_not_obtain_information_);

				// Each server message goes on its own line. For messages ["A","B"] the text
				// becomes "A\nB". An empty array keeps the default text, and a failure partway
				// keeps whatever was joined so far.
				if (responseObject != null) {
					try {
						JSONArray messagesArray = responseObject.getJSONArray(MESSAGES);
						for (int i = 0; i < messagesArray.length(); i++) {
							if (i == 0) {
								errorMessage = messagesArray.get(i).toString();
							} else {
								errorMessage = String.format("%s\n%s", errorMessage, messagesArray.get(i).toString());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				args.putString("message", errorMessage);
				dialogFragment.setArguments(args);
				if (dialog != null) {
					dialog.dismiss();
				}
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				ft.add(dialogFragment, null);
				// commitAllowingStateLoss keeps the commit from throwing if the activity has
				// already saved its state.
				ft.commitAllowingStateLoss();
			}
		});
	}

	/**
	 * 候補選択画面
	 * @param json JSONObject JSON
	 */
	private void stationCandidate(JSONObject json) {
		// Collects only the name arrays under candidates.e into Node objects and hands the parsed
		// object to the station picker as the "data" extra.
		TimetableJSONObject.TimetableJSONCandidates data = new TimetableJSONObject.TimetableJSONCandidates();
		try {
			// candidates
			JSONObject candidatesObject = json.getJSONObject(CANDIDATES);
			TimetableJSONObject.Candidates candidates = new TimetableJSONObject.Candidates();
			JSONArray eArray = candidatesObject.getJSONArray(E);
			ArrayList<Node> eNodes = new ArrayList<>();
			for (int i = 0; i < eArray.length(); i++) {
				JSONObject eObject = eArray.getJSONObject(i);
				Node eNode = new Node();
				JSONArray nameArray = eObject.getJSONArray(NAME);
				eNode.setName(getStringArgsFromJSONArray(nameArray));
				eNodes.add(eNode);
			}
			candidates.setE(eNodes);
			data.setCandidates(candidates);

			Intent intent = new Intent(context, StationPossibleActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("data", data);
			context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
			searchError(null);
		}
	}

	/**
	 * 候補選択画面
	 */
	private void stationCandidate() {
		// Unlike the overload above, this sends the raw response and lets the picker parse it. The
		// node travels as a Jackson JSON string, and a serialization failure falls through to the
		// generic error.
		try {
			final Intent intent = new Intent(context, StationPossibleActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (node != null) intent.putExtra("node", new ObjectMapper().writeValueAsString(node));
			if (platform != null) intent.putExtra("platform", platform);
			intent.putExtra("json", this.json);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			searchError(null);
		}
	}

	/**
	 * 経由候補選択画面
	 * @param json JSONObject JSON
	 */
	private void routeCandidate(JSONObject json) {
		// Builds the route picker's data from search_param.e and candidates.r. Each route keeps
		// its names, its direction name/node arrays and its color pattern plus RGB strings.
		TimetableJSONObject.TimetableJSONCandidates data = new TimetableJSONObject.TimetableJSONCandidates();
		try {
			// search_param
			JSONObject searchParamObject = json.getJSONObject(SEARCH_PARAM);
			TimetableJSONObject.SearchParam searchParam = new TimetableJSONObject.SearchParam();
				JSONObject eObject = searchParamObject.getJSONObject(E);
				Node eNode = new Node();
				if (eObject.has(KUBUN)) {
					eNode.setKubun(eObject.getString(KUBUN));
				}
				if (eObject.has(NAME)) {
					JSONArray nameArray = eObject.getJSONArray(NAME);
					String[] name = getStringArgsFromJSONArray(nameArray);
					if (eObject.has(COMPANY)) {
						JSONArray companyArray = eObject.getJSONArray(COMPANY);
						String[] company = getStringArgsFromJSONArray(companyArray);
						for (int i = 0; i < name.length; i++) {
							// Appends the company to each name in braces, indexed in step with the
							// name array. For example, name "Shinjuku" with company "JR" becomes
							// "Shinjuku{JR}".
							name[i] += "{" + company[i] + "}";
						}
					}
                    eNode.setName(name);
				}
				if (eObject.has(LAT)) {
					// Coordinates are read as integers and converted by LocationUtil.msecond2dms
					// before they are stored.
					eNode.setLat(LocationUtil.msecond2dms(eObject.getInt(LAT)));
				}
				if (eObject.has(LON)) {
					eNode.setLon(LocationUtil.msecond2dms(eObject.getInt(LON)));
				}
			searchParam.setE(eNode);

			data.setSearch_param(searchParam);

			// candidates
			JSONObject candidatesObject = json.getJSONObject(CANDIDATES);
			JSONArray rArray = candidatesObject.getJSONArray(R);
			ArrayList<TimetableJSONObject.Rosen> rRosens = new ArrayList<>();
			for (int i = 0; i < rArray.length(); i++) {
				JSONObject rObject = rArray.getJSONObject(i);
				TimetableJSONObject.Rosen rRosen = new TimetableJSONObject.Rosen();

				JSONArray nameArray = rObject.getJSONArray(NAME);
				rRosen.setName(getStringArgsFromJSONArray(nameArray));

				JSONArray directions = rObject.getJSONArray(DIRECTIONS);
				ArrayList<TimetableJSONObject.Direction> directionsResult = new ArrayList<>();
				for (int j = 0; j < directions.length(); j++) {
					JSONObject dataDirections = directions.getJSONObject(j);

					TimetableJSONObject.Direction directionObject = new TimetableJSONObject.Direction();

					JSONArray JsonArrayName = dataDirections.getJSONArray(NAME);
					directionObject.setName(getStringArgsFromJSONArray(JsonArrayName));
					JSONArray JsonArrayNode = dataDirections.getJSONArray(NODE);
					directionObject.setNode(getStringArgsFromJSONArray(JsonArrayNode));
					directionsResult.add(directionObject);
				}
				rRosen.setDirections(directionsResult);

				JSONObject colorsObject = rObject.getJSONObject(COLOR);
				JSONArray colorRgb = colorsObject.getJSONArray(RGB);

				JapanTransitPlannerJSONObject.Color colorObject = new JapanTransitPlannerJSONObject.Color();
				colorObject.setPattern(colorsObject.getInt(PATTERN));
				colorObject.setRgb(cnvArrayListFromJSONArray(colorRgb));
				rRosen.setColor(colorObject);

				rRosens.add(rRosen);
			}
			TimetableJSONObject.Candidates candidates = new TimetableJSONObject.Candidates();
			candidates.setR(rRosens);
			data.setCandidates(candidates);

			Intent intent = new Intent(context, RoutePossibleActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("data", data);
			context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
			searchError(null);
		}
	}

	/**
	 * 経由候補選択画面
	 */
	private void routeCandidate() {
		// Only JsonProcessingException from serializing the node is caught here; that case shows
		// the generic error.
		try {
			final Intent intent = new Intent(context, RoutePossibleActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (node != null) intent.putExtra("node", new ObjectMapper().writeValueAsString(node));
			if (platform != null) intent.putExtra("platform", platform);
			intent.putExtra("json", this.json);
			context.startActivity(intent);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			searchError(null);
		}
	}

	/**
	 * 検索結果表示
	 * @param json JSONObject JSON
	 */
	private void searchEnd(JSONObject json) {
		// Parses search_param and results into one result object, optionally records history, then
		// opens the result screen. Any JSONException before that point shows the generic error
		// instead.
		if (node != null) Logger.d("searchEnd", node.toJsonString());
		TimetableJSONObject.TimetableJSONResults data = new TimetableJSONObject.TimetableJSONResults();
		try {
			// search_param
			JSONObject searchParamObject = json.getJSONObject(SEARCH_PARAM);
			TimetableJSONObject.SearchParam searchParam = new TimetableJSONObject.SearchParam();
			// get().toString() accepts the date whether the JSON holds it as a number or a string.
			Object search_date = searchParamObject.get(SEARCH_DATE).toString();
			searchParam.setSearch_date((String) search_date);

			JSONArray searchDates = searchParamObject.getJSONArray(SEARCH_DATES);
			searchParam.setSearch_dates(getStringArgsFromJSONArray(searchDates));

			JSONObject eObject = searchParamObject.getJSONObject(E);
			JSONArray nameArray = eObject.getJSONArray(NAME);
			String[] name = getStringArgsFromJSONArray(nameArray);
			Node eNode = new Node();
			eNode.setKubun(eObject.getString(KUBUN));
			eNode.setName(name);
			// Here the coordinates are stored raw, with no conversion, and optInt gives 0 when a
			// key is absent.
			eNode.setLat(eObject.optInt(LAT));
			eNode.setLon(eObject.optInt(LON));
			searchParam.setE(eNode);
			// rArray
			JSONArray rArray = searchParamObject.getJSONArray(R);
			String[] rResult = getStringArgsFromJSONArray(rArray);
			searchParam.setR(rResult);

			// direction
			JSONObject directionObject = searchParamObject.getJSONObject(DIRECTION);
			TimetableJSONObject.Direction direction = new TimetableJSONObject.Direction();
			JSONArray dirnameArray = directionObject.getJSONArray(DIRNAME);
			String[] dirnameResult = getStringArgsFromJSONArray(dirnameArray);
			direction.setName(dirnameResult);
			JSONArray dirnodeArray = directionObject.getJSONArray(DIRNODE);
			String[] dirnodeResult = getStringArgsFromJSONArray(dirnodeArray);
			direction.setNode(dirnodeResult);
			searchParam.setDirection(direction);

			JSONObject colorResultObject = searchParamObject.getJSONObject(COLOR);
			JapanTransitPlannerJSONObject.Color color = new JapanTransitPlannerJSONObject.Color();
			color.setPattern(colorResultObject.getInt(PATTERN));
			JSONArray rgb = colorResultObject.getJSONArray(RGB);
			color.setRgb(cnvArrayListFromJSONArray(rgb));
			searchParam.setColor(color);

			data.setSearch_param(searchParam);

			// results
            JSONObject resultsObject = json.getJSONObject(RESULTS);
			TimetableJSONObject.Results results = new TimetableJSONObject.Results();
			JSONArray kindsArray = resultsObject.getJSONArray(KINDS);
			// kinds, arrivals, line_names and expnums are arrays of arrays. Each inner array
			// becomes one String[], and an empty inner array becomes {"", ""}.
			results.setKinds(getArrayStringArgsFromJSONArray(kindsArray));
			JSONArray kindColorsArray = resultsObject.getJSONArray(KIND_COLORS);
			results.setKind_colors(getStringArgsFromJSONArray(kindColorsArray));
			JSONArray arrivalsArray = resultsObject.getJSONArray(ARRIVALS);
			results.setArrivals(getArrayStringArgsFromJSONArray(arrivalsArray));
			JSONArray lineNamesArray = resultsObject.getJSONArray(LINE_NAMES);
			results.setLine_names(getArrayStringArgsFromJSONArray(lineNamesArray));
			JSONArray expnumsArray = resultsObject.getJSONArray(EXPNUMS);
			results.setExpnums(getArrayStringArgsFromJSONArray(expnumsArray));

			JSONArray timesArray = resultsObject.getJSONArray(TIMES);
			ArrayList<TimetableJSONObject.Times> timesArrayToArray = new ArrayList<>();
			// times is an array of arrays of trains, flattened into one list. The outer grouping
			// is lost, and each entry keeps only its own rindex.
			for (int i = 0; i < timesArray.length(); i++) {
				JSONArray tArray = timesArray.getJSONArray(i);
				for (int j = 0; j < tArray.length(); j++) {
					JSONObject t = tArray.getJSONObject(j);
					TimetableJSONObject.Times tObject = new TimetableJSONObject.Times();
					JSONObject sttimeObject = t.getJSONObject(STTIME);
					JapanTransitPlannerJSONObject.Jikoku sttimeResult = new JapanTransitPlannerJSONObject.Jikoku();
					// Both times are read with get().toString(), so numeric and string values are
					// both accepted.
					Object time = sttimeObject.get(TIME);
					sttimeResult.setTime(time.toString());
					sttimeResult.setType(sttimeObject.getInt(TYPE));
					tObject.setSttime(sttimeResult);
					JSONObject artimeObject = t.getJSONObject(ARTIME);
					JapanTransitPlannerJSONObject.Jikoku artimeResult = new JapanTransitPlannerJSONObject.Jikoku();
					Object arTime = artimeObject.get(TIME);
					artimeResult.setTime(arTime.toString());
					artimeResult.setType(artimeObject.getInt(TYPE));
					tObject.setArtime(artimeResult);
					tObject.setKind(t.getInt(KIND));
					tObject.setArriv(t.getInt(ARRIV));
					tObject.setLname(t.getInt(LNAME));
					Object flag = t.get(FLAG);
					tObject.setFlag(flag.toString());
					// A missing or non-integer expnum is stored as 0 instead of failing the whole
					// parse.
					int expnum = 0;
					try {
						expnum = t.getInt(EXPNUM);
					} catch (Exception e) {/*ｴｷｽﾌﾟﾚｽ時に*/}
					tObject.setExpnum(expnum);
					tObject.setRindex(t.getInt(RINDEX));
					timesArrayToArray.add(tObject);
				}
			}
			results.setTimes(timesArrayToArray);

			data.setResults(results);

			// Both history writes run only while TimetableResultBackFlag is 0. The result screen
			// opens whatever its value.
			SharedPreferences sharedPreferences = context.getSharedPreferences("jtPreFile", Context.MODE_PRIVATE);
			int TimetableResultBackFlag = sharedPreferences.getInt("TimetableResultBackFlag", 0);
			if (TimetableResultBackFlag == 0) {
				// The lock flag skips only the search-history table; the input-history save
				// further down still runs.
				if(!Util.getLockFlg(context)){
					int maxEntriesNumber = 0;
					// 履歴保存件数の設定値: 0=50件, 1=20件, 2=5件, 3=保存しない
					switch (sharedPreferences.getInt("SettingsTimetableHistory", 0)) {
						case 0:
							maxEntriesNumber = 50;
							break;
						case 1:
							maxEntriesNumber = 20;
							break;
						case 2:
							maxEntriesNumber = 5;
							break;
						case 3:
							break;
					}
					if (maxEntriesNumber > 0) {
						String strDeparture = null;
						// Only the first element of each array is recorded. An empty JSON array
						// was turned into {"",""}, so its first element is "" and the row is
						// skipped below.
						if (utils.isNotNullAndNotLen0FollowFromStrings(name)) strDeparture = name[0];

						String strLine = null;
						if (utils.isNotNullAndNotLen0FollowFromStrings(rResult)) strLine = rResult[0];

						String strDirection = null;
						if (utils.isNotNullAndNotLen0FollowFromStrings(dirnameResult)) strDirection = dirnameResult[0];

						String sSearchDate = (String) search_date;

						// 検索駅、路線、行先のいずれかのデータが存在しない場合、履歴保存はスキップ
						if (
								utils.isNotNullAndNotLen0FollowFromString(strDeparture)
										&& utils.isNotNullAndNotLen0FollowFromString(strLine)
										&& utils.isNotNullAndNotLen0FollowFromString(strDirection)
										) {

							// ヒストリーDB登録
							HistoryOpenHelper historyOpenHelper = new HistoryOpenHelper(context);
							// Loads every history row in _id order and looks for an exact match on
							// all four columns, so the same search on a different date counts as
							// new.
							SQLiteDatabase rdb = historyOpenHelper.getReadableDatabase();

							long id = 0;
							// 同じものがないかチェック
							boolean bInsert = true;
							Cursor cursor = null;
							try {
								cursor = rdb.query("timetable_history", null, null, null, null, null, "_id" + " ASC");
								for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
									String departure = cursor.getString(cursor.getColumnIndex("departure"));
									String line = cursor.getString(cursor.getColumnIndex("line"));
									String directionName = cursor.getString(cursor.getColumnIndex("direction"));
									String searchDate = cursor.getString(cursor.getColumnIndex("search_date"));
									if (departure.equals(strDeparture) && line.equals(strLine) && directionName.equals(strDirection) && searchDate.equals(sSearchDate)) {
										bInsert = false;
										id = cursor.getInt(cursor.getColumnIndex("_id"));
										break;
									}
								}
								cursor.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A new search is appended with the full raw response, so the history
							// screen can replay it without a new request.
							if (bInsert) {
								// insert
								SQLiteDatabase wdb = historyOpenHelper.getWritableDatabase();
								ContentValues insertValues = new ContentValues();
								insertValues.put("departure", strDeparture);
								insertValues.put("line", strLine);
								insertValues.put("direction", strDirection);
								insertValues.put("search_date", sSearchDate);
								insertValues.put("result_json", this.json);
								// トランザクション処理
								wdb.beginTransaction();
								try {
									// 登録
									wdb.insert("timetable_history", null, insertValues);
									//上のinsert()を実行したことを設定する
									wdb.setTransactionSuccessful();
								} finally {
									// トランザクション終了
									wdb.endTransaction();
								}
								// データ件数が最大値を超えていないかチェック
								long data_count = DatabaseUtils.queryNumEntries(wdb, "timetable_history");
								// The limit applies only right after an insert. For example, with
								// a limit of 20 and a 21st row just added, the oldest row is
								// trimmed.
								if (data_count > maxEntriesNumber) {
									// 超えている場合は古いqueryを削除
									wdb.beginTransaction();
									try {
										// Deletes every row older than the newest maxEntriesNumber
										// rows and renumbers the rest from 1, oldest first. With a
										// limit of 5 and ids 1..6, row 1 is removed and rows 2..6
										// become 1..5.
										wdb.execSQL("DELETE FROM timetable_history WHERE _id NOT IN (SELECT _id FROM timetable_history ORDER BY _id DESC LIMIT ?);", new Object[] {maxEntriesNumber});
										ArrayList<Long> remainIds = new ArrayList<>();
										Cursor idCursor = wdb.query("timetable_history", new String[]{"_id"}, null, null, null, null, "_id" + " ASC");
										try {
											for (boolean next = idCursor.moveToFirst(); next; next = idCursor.moveToNext()) {
												remainIds.add(idCursor.getLong(0));
											}
										} finally {
											idCursor.close();
										}
										// Renumbering runs in ascending order. With ids that are
										// ascending positive integers, each target id is either
										// the row's own or was vacated one step earlier, so two
										// rows never share an _id mid-update.
										for (int seq = 1; seq <= remainIds.size(); seq++) {
											wdb.execSQL("UPDATE " + "timetable_history" + " SET " + "_id" + "=" + seq + " WHERE " + "_id" + "=" + remainIds.get(seq - 1) + ";");
										}
										//上のdelete()とexecSQL()を実行したことを設定する
										wdb.setTransactionSuccessful();
									} finally {
										// トランザクション終了
										wdb.endTransaction();
									}
								}
							} else {
								// result上に更新
								long data_count = DatabaseUtils.queryNumEntries(rdb, "timetable_history");

								// トランザクション処理
								rdb.beginTransaction();
								try {
									// Example: with 5 rows and a match at id 2, row 2 moves to 6,
									// then rows 3, 4, 5 and 6 shift to 2, 3, 4 and 5. The matched
									// row ends up at 5, the newest.
									long newSeq = data_count + 1;
									rdb.execSQL("UPDATE " + "timetable_history" + " SET " + "_id" + "=" + newSeq + " WHERE " + "_id" + "=" + id + ";");
									for (long seq = id; seq <= data_count; seq++) {
										rdb.execSQL("UPDATE " + "timetable_history" + " SET " + "_id" + "=" + seq + " WHERE " + "_id" + "=" + (seq + 1) + ";");
									}
									//上のexecSQL()を実行したことを設定する
									rdb.setTransactionSuccessful();
								} finally {
									// トランザクション終了
									rdb.endTransaction();
								}
							}
							historyOpenHelper.close();
						}
					}
				}

				// Input history records the user's node unless it is the current-location entry.
				if (this.node != null && !LocationUtil.isCurrentLocation(context, node.getMainName())){
					// When the main and sub names are identical, both are replaced with the
					// response's own station names. When a company is present, the names are
					// rebuilt with the company.
					if(node.getMainName().equals(node.getSubName())){
						node.setName(new String[]{eNode.getMainName(), eNode.getSubName()});
					}
					if(node.getCompany().length > 0){
						node.setName(new String[]{node.getMainNameWithCompany(context), node.getSubNameWithCompany()});
					}
					DatabaseController dbController = new DatabaseController();
					dbController.onSaveInputHistory(context, node);
				}
			}
			// The progress dialog closes only after parsing and the history writes finish, just
			// before the result screen starts.
			if (dialog != null) dialog.dismiss();
			Intent timetableSearchResultActivity = new Intent(context, TimetableSearchResultActivity.class);
			timetableSearchResultActivity.putExtra("data", data);
			if (platform != null)
				timetableSearchResultActivity.putExtra("platform", platform);
			timetableSearchResultActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(timetableSearchResultActivity);
		} catch (JSONException e) {
			e.printStackTrace();
			searchError(null);
		}
	}

	/**
	 * JSONArrayから ArrayList<String[]>を生成
	 * @param array
	 * @return  ArrayList<String[]>
	 * @throws JSONException
	 */
	private ArrayList<String[]> getArrayStringArgsFromJSONArray(JSONArray array) throws JSONException {
		// Every element must itself be an array, or getJSONArray throws and the whole search ends
		// in the generic error. A null input gives null.
		if(array != null) {
			final int length = array.length();
			final ArrayList<String[]> arrayList = new ArrayList<>(length);
			for (int i=0 ; i < length ; i++) {
				arrayList.add(getStringArgsFromJSONArray(array.getJSONArray(i)));
			}
			return arrayList;
		}
		return null;
	}

	/**
	 * JSONArrayから String[]を生成
	 * @param array
	 * @return String[]
	 */
	private String[] getStringArgsFromJSONArray(JSONArray array) {
		// Each element becomes its toString() text, and an element that cannot be read becomes "".
		// An empty array yields {"", ""}, so index 0 and 1 can always be read. For example, []
		// gives {"",""} and [1,"a"] gives {"1","a"}.
		if(array != null) {
			final int length = array.length();
			final String[] stringArray;
			if (length > 0) {
				stringArray = new String[length];
				for (int i = 0; i < length; i++) {
					try {
						stringArray[i] = array.get(i).toString();
					} catch (Exception e) {
						e.printStackTrace();
						stringArray[i] = "";
					}
				}
			} else {
				stringArray = new String[]{"", ""};
			}
			return stringArray;
		}
		return null;
	}

	/**
	 * JSONArrayから ArrayList へ変換
	 * @param array JSONArray
	 * @return ArrayList
	 */
	@SuppressWarnings("unchecked")
	private ArrayList cnvArrayListFromJSONArray(JSONArray array) {
		// Unlike getStringArgsFromJSONArray, an empty array gives an empty list here, not two
		// blanks. The list is raw, and callers treat the elements as Strings.
		if(array != null) {
			ArrayList kekka = new ArrayList<>();
			for (int i=0 ; i < array.length() ; i++) {
				try {
					kekka.add(i, array.get(i).toString());
				} catch (Exception e) {
					e.printStackTrace();
					kekka.add(i, "");
				}
			}
			return kekka;
		}
		return null;
	}

	/**
	 * 経由候補選択画面の方向文字
	 */
	public ArrayList<String> parseDirection(final String json) {
		// Returns search_param.dir_text as strings. A missing key or unparsable text gives an
		// empty list, never null.
		ArrayList<String> dataValue;

		ArrayList<String> retDir = new ArrayList<>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject search_param = jsonObject.getJSONObject(SEARCH_PARAM);
			if(search_param.has(DIR_TEXT)) {
				JSONArray dir_text = search_param.getJSONArray(DIR_TEXT);
				dataValue = cnvArrayListFromJSONArray(dir_text);
			}else{
				dataValue = retDir;
			}
		}catch (JSONException e) {
			e.printStackTrace();
			dataValue = retDir;
		}

		return dataValue;
	}

	/**
	 * TimeTableJsonV1をTimeTableJsonV2にコンバートする関数
	 * @param json V1のJSON
	 * @return V2のJSON
	 */
	public String cnvTimetableJSONDataV1toV2 (String json) {
		// Rewrites the old response layout into the new one by regex replacement on the text, not
		// by rebuilding the JSON. Each of the three steps changes only the first match.
		String ret;   		ret = json;

		{
			// Removes the first "status" array of four single-character entries, but only with
			// exactly this spacing. For example, "status": [ 0, 0, 0, 0 ], is removed entirely.
			String tag   = "\"status\": \\[ ., ., ., . \\], ";
			String rep   = "";
			ret = ret.replaceFirst (tag, rep);
		}
		{	String tag = "\"f\"";
			String rep = "\"e\"";
			ret = ret.replaceFirst (tag, rep);
		}
		{	String tag = "\"t\".+\"results\"";
			StringBuilder sb_rep = new StringBuilder();
			try {
				// Parses the text as already edited by the first two steps, to read dir_text and
				// t.name.
				JSONObject jsonObject = new JSONObject(ret);
				JSONObject search_param = jsonObject.getJSONObject("search_param");
				JSONObject t = search_param.getJSONObject("t");

				// JSON内のdir_textから行先を取得する
				sb_rep.append("\"direction\": { ");
				sb_rep.append("\"dirname\": [");
				if(search_param.has("dir_text")) {
					JSONArray dir_text = search_param.getJSONArray("dir_text");
					int dir_count = dir_text.length();
					for (int i = 0; i < dir_count; i++) {
						// Example: dir_text ["A"] and t.name ["X","Y"] produce "direction": {
						// "dirname": [ "A" ], "dirnode": [ "X", "Y" ] }, followed by the color
						// block from the finally.
						sb_rep.append(" " + "\"" + dir_text.get(i) + "\"");
						if (i + 1 < dir_count) {
							sb_rep.append(",");
						}
					}
				}
				sb_rep.append(" ], ");
				sb_rep.append("\"dirnode\": [ ");

				JSONArray name = t.getJSONArray("name");

				int nCount = name.length();
				for (int i = 0; i < nCount; i++) {
					sb_rep.append("\"" + name.get(i).toString() + "\"");
					if (i + 1 == nCount) {
						sb_rep.append(" ] }, ");
					} else {
						sb_rep.append(", ");
					}
				}
				// 以下例外処理
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This always runs, even when parsing failed, so the replacement happens either
				// way. The block adds a blank color, closes search_param and restores the
				// "results" key the pattern consumed. In a replacement string \[ yields a plain [.
				sb_rep.append("\"color\": { \"pattern\": 0, \"rgb\":\\[ ] } }, \"results\"");
				String rep = sb_rep.toString();
				ret = ret.replaceFirst(tag, rep);
			}
		}
		return ret;
	}

}
