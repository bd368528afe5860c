/*
 * Lets the user pick a departure, arrival, stopover or timetable stop in one of five ways: typing,
 * speaking, tapping a saved history row, tapping a live suggestion, or searching stations and bus
 * stops near the current location. Every pick ends in onReturn, which turns the chosen node, or
 * the typed text when none was chosen, into a result Intent for the caller; in mode 3000 it
 * launches MainActivity instead. The request code read in onCreate sets the title and the
 * stopover, timetable and nearest-search flags, and these flags filter history rows, suggestion
 * groups and nearest results. Text edits start a POI suggestion task whose callback swaps the
 * history list for the suggestion list. The nearest search goes through a permission check,
 * MyLocationManager and a NearestSearchTask.
 */
package jp.co.draralor.japantransit.Input;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

import jp.co.draralor.japantransit.DB.HistoryOpenHelper;
import jp.co.draralor.japantransit.Input.History.InputHistoryAdapter;
import jp.co.draralor.japantransit.Input.History.InputHistoryData;
import jp.co.draralor.japantransit.Input.Nearest.NearestSearchJSONObject;
import jp.co.draralor.japantransit.Input.Nearest.NearestSearchTask;
import jp.co.draralor.japantransit.Input.Nearest.NearestSearchTaskListener;
import jp.co.draralor.japantransit.Input.Nearest.NearestStationListAdapter;
import jp.co.draralor.japantransit.Input.PoiSuggest.PoiData;
import jp.co.draralor.japantransit.Input.PoiSuggest.PoiSuggestJSONResponseObject;
import jp.co.draralor.japantransit.Input.PoiSuggest.PoiSuggestStickyListAdapter;
import jp.co.draralor.japantransit.Input.PoiSuggest.PoiSuggestTask;
import jp.co.draralor.japantransit.JSON.Node;
import jp.co.draralor.japantransit.MainActivity;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.DialogUtil;
import jp.co.draralor.japantransit.Tool.MyLocationManager;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Tool.SimpleMessageDialog;
import jp.co.draralor.japantransit.Tool.view.ProgressDialog;
import jp.co.draralor.japantransit.Tool.view.ProgressDialogListener;
import jp.co.draralor.japantransit.Util.Mlang;
import jp.co.draralor.japantransit.Util.NetworkUtil;
import jp.co.draralor.japantransit.Util.TextUtil;
import jp.co.draralor.japantransit.Util.Util;
import jp.co.draralor.japantransit.lib.FATracker;

/**
 * バス停や駅、それ以外の施設の名称入力をする画面
 */
public class StationNameInputActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher, View.OnTouchListener {

	// 音声入力でのリクエストコード
	private static final int VOICE_INPUT_REQUEST_CODE = 1000;

	private Toolbar toolbar;
	private TextView title;

	/**
	 * Same object as this activity, kept so anonymous listeners can hand it to adapters, dialogs
	 * and Node.
	 */
	private Context context;

	private EditText stationNameEt;
	private ImageButton voiceInputBt;
	private TextView editClearTv;

    private Preferences prefs;

	private ListView inputHistoryLv;
	/**
	 * Filled once in onCreate from the input_history table, newest first, after kind filtering;
	 * history item clicks index it by position.
	 */
	private ArrayList<InputHistoryData> inputHistoryList = new ArrayList<>();
	private TextView subTitleTv;

	// 最寄り駅
	private ListView mNearestStationLv;
	private RelativeLayout mNearestStationSearchBtn;
	/**
	 * Set by the nearest-search callback and indexed by position on item clicks, so it must be the
	 * list behind the adapter currently shown; displaySuggest also treats non-null as "a nearest
	 * search has answered".
	 */
	private List<NearestSearchJSONObject.Result> nearestStationDatas;
	private RelativeLayout mNearestStationSearchResultLayout;
	// 最寄りバス停
	private ListView mNearestBusStopLv;
	private List<NearestSearchJSONObject.Result> nearestBusStopDatas;
	private RelativeLayout  mNearestBusStopSearchResultLayout;
	// 最寄り駅検索中
	private boolean	nearestSearchFlg = false;
	/**
	 * Created lazily on the first nearest search and reused afterwards, so its listener is bound
	 * once.
	 */
	private MyLocationManager locationManager = null;

	/**
	 * Read once in onCreate (default 0) and passed to every PoiSuggestTask.
	 */
	private int preferredArea;
	private String poiPath;
	private PoiSuggestStickyListAdapter poiSuggestListAdapter;
	Timer suggestTimer;
	/**
	 * At most one suggestion request is tracked; startPoiSuggestTask cancels the previous one and
	 * the callback clears this field when an answer arrives.
	 */
	private PoiSuggestTask poiSuggestTask;

	private MaxHeightStickyListView suggestLv;

	private FATracker mTracker;

	/**
	 * The chosen place; starts as the caller's node and is replaced by list taps or cleared by the
	 * Enter key, and onReturn builds one from the typed text when it is null.
	 */
	private Node node;
	/**
	 * Returned alongside the node; starts at 1 and is set to 0 whenever the node comes from a list
	 * tap or the current-location fallback in onReturn.
	 */
	private int xpd = 1;

	/**
	 * Request code from the caller: 1000 and 1100 set the departing and arriving titles, 1201 to
	 * 1204 a numbered stopover, 2000 timetable search, 3000 timetable search that starts a nearest
	 * search at once; any other value keeps all flags false.
	 */
	private int code;
	// 経由検索から遷移された場合
	private boolean isFromStopoverStation = false;
	// 時刻表検索から遷移された場合
	private boolean isFromTimetableSearch = false;

	// 最寄り駅検索モード
	private int nearestSearchMode = 0;
	// 位置情報の許可が得られなかった場合
	private boolean unauthorizedFlg = false;

	/**
	 * findViews must run before anything touches a view field, and history must be loaded before
	 * its adapter is set; mode 3000 then behaves as if the nearest-search button had been pressed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_name_input);

		// FAトラッカー
		mTracker = new FATracker(this);

		// No suggestion adapter exists until onResume calls loadData.
		this.poiSuggestListAdapter = null;

		suggestTimer = null;

		context = this;
        prefs = new Preferences(context);

		preferredArea = prefs.getPreferenceItem("PreferredArea", 0);

		// A developer preference can override the suggestion endpoint; the built-in path is used
		// otherwise.
		poiPath = prefs.getPreferenceItem("DeveloperPOIPath", "https://suggest.example/api/compat/suggest/multilang/agg");

		findViews();

		// The action bar's own title is hidden because the toolbar's TextView shows it; the home
		// arrow is handled in onOptionsItemSelected.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// ソフトキーボード表示
		stationNameEt.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		//　前画面からのIntent受け取り
		Intent intent = getIntent();
		// A missing extra gives 0, which matches no case, so the title stays as laid out and no
		// mode flags are set.
		code = intent.getIntExtra("code", 0);
		switch (code) {
			case 1000:
				title.setText(getString(R.string.departing_station));
				break;
			case 1100:
				title.setText(getString(R.string.arriving_station));
				break;
			case 1201:
				title.setText(TextUtil.getStopoverStationText(context, 1));
				isFromStopoverStation = true;
				nearestSearchMode = 1;
				break;
			case 1202:
				title.setText(TextUtil.getStopoverStationText(context, 2));
				isFromStopoverStation = true;
				nearestSearchMode = 1;
				break;
			case 1203:
				title.setText(TextUtil.getStopoverStationText(context, 3));
				isFromStopoverStation = true;
				nearestSearchMode = 1;
				break;
			case 1204:
				title.setText(TextUtil.getStopoverStationText(context, 4));
				isFromStopoverStation = true;
				nearestSearchMode = 1;
				break;
			case 2000:
				// 時刻表検索からの呼び出し
				title.setText(getString(R.string.station_name));
				isFromTimetableSearch = true;
				break;
			// Falls through into default, which only breaks, so the effect is the same as ending
			// here.
			case 3000:
				// 時刻表検索からの呼び出しで、最寄駅検索を行う
				title.setText(getString(R.string.station_name));
				isFromTimetableSearch = true;
				nearestSearchMode = 2;
			default:
				break;
		}
		// May be null when the caller passes no node; the field then stays null until a selection
		// or onReturn fills it.
		node = (Node) intent.getSerializableExtra("node");

		stationNameEt.setText(node!=null ? node.getMainName() : "");
		// Selects the whole prefilled name so the first keystroke replaces it.
		stationNameEt.selectAll();
		// The watcher is attached after setText, so filling in the initial name does not run
		// onTextChanged or start a suggestion request.
		stationNameEt.addTextChangedListener(this);
		stationNameEt.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//エンターキーを押下時
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						//ソフトキーボードを閉じる
						//	InputMethodManager : キーボードの状態を制御する
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// Clearing node makes onReturn build a fresh node from the typed text
						// instead of returning the caller's node unchanged.
						StationNameInputActivity.this.node = null;
						onReturn();
						return true;

					}
				}
				//同時にEditText操作をするため、falseで親メソッドに処理を渡す
				return false;
			}
		});

		// Needed here because the watcher was not attached when the prefilled text was set, so the
		// clear button would otherwise not reflect it.
		checkLength();
		// setAdapter hands the adapter the list filled here, so loading must come first.
		loadSQLite();
		setAdapter();

		inputHistoryLv.setOnTouchListener(this);

		// 最寄駅検索での呼び出しの場合は、最寄駅検索ボタンが押されたものとして処理する
		// ただし、位置情報を使うので、パーミッションのチェックが必要
		if ( code == 3000 ) {
			// ペイロード
			mTracker.sendEvent("jtp_nearest", "");

			// API 23 and later grant location at runtime, so the permission flow runs first; older
			// versions search directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkLocationPermission();
			} else {
				searchNearestStation();
			}
		}
	}

	/**
	 * Each nearest-search and history item-click handler here sets node, sets xpd to 0 and ends
	 * through onReturn.
	 */
	protected void findViews() {
		/** toolbar */
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		title = (TextView) findViewById(R.id.toolbar_title);

		/** 駅名入力 */
		stationNameEt = (EditText)findViewById(R.id.input_station_name);
        // アラビア語の場合は右寄せ
        if (Mlang.isArabic()) {
            stationNameEt.setGravity(Gravity.RIGHT);
        }

		/** 音声入力ボタン */
		voiceInputBt = (ImageButton) findViewById(R.id.voice_input_button);
		voiceInputBt.setOnClickListener(this);

		/** テキストクリアボタン */
		editClearTv = (TextView)findViewById(R.id.edit_clear);
		editClearTv.setOnClickListener(this);

		/** 履歴 */
		inputHistoryLv = (ListView)findViewById(R.id.input_history_list);
		inputHistoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position indexes inputHistoryList directly, so the adapter must show that list
				// in the same order.
				node = inputHistoryList.get(position).getNode();
				xpd = 0;
				onReturn();
			}
		});

		inputHistoryLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// スクロールせずに指が触れている状態
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL/*1*/) {
					closeKeyboard();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		/** suggestion */
		suggestLv = (MaxHeightStickyListView) findViewById(R.id.suggest_list);
		// initListener replaces this listener with an equivalent one on every onResume.
		suggestLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == SCROLL_STATE_TOUCH_SCROLL/*1*/) {
					closeKeyboard();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		suggestLv.setOnTouchListener(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Marks the suggestion list and its rows as not important for autofill.
			suggestLv.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
		}

		/** タイトル 入力履歴 or 予測候補 表示 */
		subTitleTv = (TextView)findViewById(R.id.sub_title);
		subTitleTv.setText(getString(R.string.input_history));

		/** 「最寄りの駅」検索 */
		mNearestStationSearchBtn = (RelativeLayout) findViewById(R.id.nearest_station_search_btn);
		mNearestStationSearchBtn.setOnClickListener(this);

		// 最寄り駅
		mNearestStationSearchResultLayout = (RelativeLayout)findViewById(R.id.nearest_station_search_result_layout);
		mNearestStationLv = (ListView) findViewById(R.id.nearest_station_list);
		mNearestStationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最寄駅で選択したノードを渡す
				node = new Node(nearestStationDatas.get(position).getNode());
				xpd = 0;
				onReturn();
			}
		});
		mNearestStationLv.setOnTouchListener(this);

		// 最寄りバス停
		mNearestBusStopSearchResultLayout = (RelativeLayout)findViewById(R.id.nearest_bus_stop_search_result_layout);
		mNearestBusStopLv = (ListView) findViewById(R.id.nearest_bus_stop_list);
		mNearestBusStopLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最寄バス停で選択したノードを渡す
				node = new Node(nearestBusStopDatas.get(position).getNode());
				// Only bus-stop nodes call setNameFromCompany before returning; station nodes are
				// passed on as built.
				node.setNameFromCompany(context);
				xpd = 0;
				onReturn();
			}
		});
		mNearestBusStopLv.setOnTouchListener(this);
	}

	/**
	 * Creates a new, empty adapter on every resume, so suggestions shown before a pause disappear
	 * until the next request answers.
	 */
	private void loadData() {
		poiSuggestListAdapter = new PoiSuggestStickyListAdapter(this);
		suggestLv.setAdapter(poiSuggestListAdapter);
	}

	/**
	 * The item-click handler reads whichever adapter loadData last attached, so this must run
	 * after loadData.
	 */
	private void initListener() {
		suggestLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps at or past the end of the data; with 3 items, position 3 returns
				// without selecting.
				if(poiSuggestListAdapter.getPoiDataList().size() <= position) return;
				PoiData poiData = poiSuggestListAdapter.getPoiDataList().get(position);
				if (poiData == null) {
					return;
				}
				PoiData data = poiData;
				// The node takes the POI's kind, name, spot code and coordinates.
				node = new Node(data.getNodeKind(), data.getPoiName(), data.getSpotCode(), data.getLocation().getLat(), data.getLocation().getLon());
				xpd = 0;
				onReturn();
			}
		});

		suggestLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// スクロールせずに指が触れている状態
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL/*1*/) {
					closeKeyboard();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});


	}

	/**
	 * Hides the keyboard for whichever view holds focus; isActive only reports whether the input
	 * method is in use.
	 */
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * A denial from onRequestPermissionsResult is reported here rather than in that callback; the
	 * suggestion adapter and its click handler are then rebuilt.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// パーミッションなしでデフォルトNGだった場合のダイアログ
		if ( unauthorizedFlg ) {
			showUnauthorizedMessageDialog();
			// Reset after showing so one denial produces one dialog.
			unauthorizedFlg = false;
		}
		loadData();
		initListener();
	}

	/**
	 * Cancels any running suggestion and nearest-search task before pausing.
	 */
	@Override
	public void onPause() {
		cancelPoiSuggestTask();
		// 最寄り駅検索
		cancelNearestSearchTask();
		super.onPause();
	}

	/**
	 * SQLite 読み込み
	 */
	private void loadSQLite() {

		// Opens the history database for this one query; cursor, database and helper are closed in
		// finally, whether or not the read fails.
		HistoryOpenHelper helper = new HistoryOpenHelper(this.context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;

		try {
			InputHistoryData inputHistoryData = null;

			cursor = db.query("input_history",
					new String[]{"_id", "node"},
					null, null, null, null,
					"_id DESC");

			for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
				inputHistoryData = new InputHistoryData();
				inputHistoryData.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				// ノードのデータ文字列を読み込む。
				inputHistoryData.setNode(cursor.getString(cursor.getColumnIndex("node")));
				// 経由から呼ばれた場合は、駅以外を除外
				if(isFromStopoverStation && !inputHistoryData.getNode().getKubun().equals("R")){
					continue;
				}
				// 時刻表から呼ばれた場合は駅以外を除外
				if((isFromTimetableSearch && (inputHistoryData.getNode().getKubun().equals("S") ||
					inputHistoryData.getNode().getKubun().equals("F")))){
					continue;
				}
				inputHistoryList.add(inputHistoryData);
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			helper.close();
		}
	}

	/**
	 * ListView にAdapterをセット
	 */
	private void setAdapter() {

		InputHistoryAdapter stationHistoryAdapter =
				new InputHistoryAdapter(this);
		stationHistoryAdapter.setList(inputHistoryList);

		inputHistoryLv.setAdapter(stationHistoryAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.edit_clear:
				// Emptying the text fires onTextChanged, which hides suggestions and shows history
				// again.
				stationNameEt.setText("");
				break;
			case R.id.voice_input_button:
				// ペイロード
				mTracker.sendEvent("jtp_voice", "");

				voiceInput();
				break;
			case R.id.nearest_station_search_btn:
				// ペイロード
				mTracker.sendEvent("jtp_nearest", "");

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					checkLocationPermission();
				} else {
					searchNearestStation();
				}
				break;
		}
	}

	/**
	 * Android 6, API 23以上でパーミッションの確認
	 */
	private void checkLocationPermission() {
		// 許可されているか確認
		if( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {

			// The first request is made unconditionally and remembered, because
			// shouldShowRequestPermissionRationale returns false both before any request and after
			// a permanent denial; this flag tells the two cases apart.
			if( prefs.getPreferenceItem("ACCESS_FINE_LOCATION_FIRST_FLG", true) ) {
				// 初回アクセス
				// 許可ダイアログを出す
				// ActivityCompat#requestPermissions
				prefs.onSavePreference("ACCESS_FINE_LOCATION_FIRST_FLG", false);
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
			} else {
				if( ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ) {
					// 以前に許可ダイアログを出していて不許可ボタンが押された
					// shouldShowRequestPermissionRationale(string)がtrueを返した
					// 許可ダイアログを出す
					// ActivityCompat#requestPermissions
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
				} else {
					// 以前に許可ダイアログを出していてチェックボックスにチェック後不許可ボタンが押された
					// ダイアログのメッセージ
					showUnauthorizedMessageDialog();
				}
			}
		} else {
			// Permission already held, so the search starts at once.
			searchNearestStation();
		}
	}

	/**
	 * Request code 0 is the only one checkLocationPermission uses; an empty grantResults array,
	 * given when the request is interrupted, counts as a denial.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch( requestCode ){
			// パーミッション許可
			case 0:
				if ((grantResults.length > 0)
						&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					// 許可リクエストに対しユーザが許可ボタンを選んだ場合
					searchNearestStation();
				} else {
					// Only records the denial; onResume shows the dialog.
					unauthorizedFlg = true;
				}
				break;
		}
	}

	/**
	 * 位置情報パーミッションなしでデフォルトNGだった場合
	 */
	private void showUnauthorizedMessageDialog() {
		// Hides the keyboard so it does not cover the dialog.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		SimpleMessageDialog smdialog = new SimpleMessageDialog()
				.newInstance(getString(R.string.searching_nearest_station_is_required_for_the_access_to_the_location_information_));
		smdialog.show(getSupportFragmentManager(), "permission");
	}

	/**
	 * 最寄り駅検索
	 * 設定、ネットワークなどのチェックを行い、可能なら MyLocationManager を開始する
	 * 現在位置の取得は MyLocationManager が行う
	 */
	private void searchNearestStation() {
		// 現在地の取得処理
		if(locationManager == null) {
			// The result listener is bound once, when the manager is created.
			locationManager = new MyLocationManager(context, locationResultListener);
		}

		// 現在地の取得処理が実行中 // 最寄駅の取得中はスキップ
		if(nearestSearchFlg) return;
		// Set before the checks so a second tap while searching returns early; each failing check
		// below resets it so the button works again.
		nearestSearchFlg = true;

		// GPS設定
		if(!MyLocationManager.isGPSEnabled(context)){
			DialogUtil.message(context, context.getString(R.string.please_enable_location_information_in_system_settings_));
			nearestSearchFlg = false;
			return;
		}
		// 機内モード
		if(MyLocationManager.isAirplaneModeOn(context)){
			DialogUtil.message(context, context.getString(R.string.please_close_the_flight_mode_in_system_settings_));
			nearestSearchFlg = false;
			return;
		}
		// ネットワーク接続
		if (!NetworkUtil.isConnected(context)) {
			DialogUtil.message(context,context.getString(R.string.network_error), context.getString(R.string.network_error));
			nearestSearchFlg = false;
			return;
		}

		//現在地の検索のプログレス表示
		locationManager.setProgressDialog();
		// Cancelling the location dialog stops updates and releases the flag; without the reset
		// every later search would return early.
		locationManager.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				locationManager.stop();
				nearestSearchFlg = false;
			}
		});

		if(locationManager!=null) {
			locationManager.start();
		}

	}

	/**
	 * 現在地情報が取得できたときのレスポンス
	 */
	private MyLocationManager.LocationCallbackListener locationResultListener =  new MyLocationManager.LocationCallbackListener(){
		// Null locations are dropped without starting a search.
		@Override
		public void onLocationResult(Location location){

			if (location == null) return;

			//　現在地を元に最寄り駅検索を開始
			didUpdateToLocation(location);
		}
	};

	/**
	 * The latest nearest-search task, kept so onPause and the loading dialog's cancel can stop it.
	 */
	private NearestSearchTask nearestSearchTask = null;
	/**
	 * Starts the lookup task, then releases nearestSearchFlg at once, so the flag covers only the
	 * location step and a new search may begin while results load.
	 */
	public void didUpdateToLocation(Location location) {

		/* 最寄りの駅（最寄り駅とバス停）
		 * （座標による位置特定を想定）
		 */
		startNearestStationAndBusStopSearchTask(location);
		// 最寄り駅検索終了
		nearestSearchFlg = false;

	}

	/**
	 * 主に現在地周辺の最寄駅を表示する
	 * 最寄駅検索と最寄バス停検索をする NearestSearchTask を開始
	 */
	private void startNearestStationAndBusStopSearchTask(Location location) {
		// nearestSearchMode (1 for stopover codes, 2 for code 3000, otherwise 0) is passed to the
		// task.
		nearestSearchTask = new NearestSearchTask(context, nearestSearchMode, new NearestSearchTaskListener() {
			private ProgressDialog dialog;
			@Override
			public void onPreExecute() {
				dialog = ProgressDialog.newInstance(getString(R.string.loading___));
				dialog.setListener(new ProgressDialogListener() {
					@Override
					public void onCancel() {
						cancelNearestSearchTask();
					}
				});
				dialog.show(getSupportFragmentManager(), "nearest_search");
			}

			@Override
			public void onCancelled() {
				dialog.dismiss();
			}

			@Override
			public void onPostExecute(List<NearestSearchJSONObject.Result>[] results) {
				// Only a two-element result is used, index 0 stations and index 1 bus stops; any
				// other length just closes the dialog.
				if (results.length == 2) {
					nearestStationDatas = results[0];
					nearestBusStopDatas = results[1];
					// Each section is filled and shown only when its list has rows, so a null or
					// empty list leaves that layout as it was.
					NearestStationListAdapter adapter = null;
					NearestStationListAdapter busStopListAdapter = null;

					// 最寄駅 リスト設定
					if (nearestStationDatas != null && nearestStationDatas.size() > 0) {
						adapter = new NearestStationListAdapter(context, nearestStationDatas);
						mNearestStationLv.setAdapter(adapter);
						// 最寄駅表示
						mNearestStationSearchResultLayout.setVisibility(View.VISIBLE);
					}

					// 最寄バス停 リスト設定
					if (nearestBusStopDatas != null && nearestBusStopDatas.size() > 0) {
						busStopListAdapter = new NearestStationListAdapter(context, nearestBusStopDatas);
						mNearestBusStopLv.setAdapter(busStopListAdapter);
						// 最寄バス停表示
						mNearestBusStopSearchResultLayout.setVisibility(View.VISIBLE);
					}

					// いずれかを表示した場合はボタン非表示
					if (adapter != null || busStopListAdapter != null) {
						// ソフトキーボードを閉じる
						closeKeyboard();
						// 最寄り駅検索ボタン非表示
						mNearestStationSearchBtn.setVisibility(View.GONE);
					}
				}
				// Dismissed in every case, including results that showed nothing.
				dialog.dismiss();
			}
		});
		// Latitude then longitude are passed as the task's two arguments.
		nearestSearchTask.execute(
				location.getLatitude(),
				location.getLongitude()
		);
	}

	/**
	 * Does nothing when no task has been started.
	 */
	private void cancelNearestSearchTask() {
		if (nearestSearchTask != null) {
			nearestSearchTask.cancel(true);
		}
	}

	/**
	 * Asks the speech recognizer for up to 100 candidates in the developer-selected language; when
	 * no app handles the intent, startActivityForResult throws and a toast reports that voice
	 * input is unsupported.
	 */
	private void voiceInput() {

		try {
			String language = getVoiceLanguage();

			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 100);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_input));

			startActivityForResult(intent, VOICE_INPUT_REQUEST_CODE);

		}catch (Exception e){
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.this_device_does_not_surpport_the_voice_input_), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 開発者側言語設定値に合わせる
	 */
	private String getVoiceLanguage() {
		return Mlang.getShowTargetLanguage(new Preferences(context).getPreferenceItem("DeveloperLanguage", 0), context).toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful answer to the voice request is read; cancellations and other request
		// codes pass through.
		if(requestCode == VOICE_INPUT_REQUEST_CODE && resultCode == RESULT_OK){
			
			ArrayList<String> candidateBuffer = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			
			// 音声を認識出来なかった
			if (candidateBuffer.size() == 0) {
			    return;
			}

			onVoiceInputResult(candidateBuffer);
		}
	}

	/**
	 * Uses only the first candidate, after stripping the station word.
	 */
	private void onVoiceInputResult(ArrayList<String> inputNames) {

		String name = replaceStation(inputNames.get(0));

		//　POIの場合
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// PrefInputSuggestKey is stored as a string; "0", also the default, enables POI
		// suggestions.
		if (Integer.parseInt(prefs.getString("PrefInputSuggestKey", "0")) == 0) {

			startPoiSuggestTask(name, null);
		}

		stationNameEt.setText(name);

	}

	/**
	 * Any touch on one of the four lists hides the keyboard; returning false lets the list still
	 * scroll and handle clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.input_history_list:
			case R.id.nearest_station_list:
			case R.id.nearest_bus_stop_list:
			case R.id.suggest_list:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(stationNameEt.getWindowToken(), 0);
				break;
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret;
		switch (item.getItemId()) {
			case android.R.id.home:

				// 最寄駅検索から来た場合は結果を返さずに閉じる
				if ( code == 3000 ) {
					finish();
				} else {
					// ラベルが空の場合、駅指定なし
					if (stationNameEt.getText().toString().length() == 0) {
						node = null;
					}

					// With text present and node still set, the current node is returned
					// unchanged; typed text is used only when node is null.
					onReturn();
				}
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Back closes without setResult, so the caller receives RESULT_CANCELED; other keys return
	 * false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				finish(); // 現Activityを終了する
				return true;
		}
		return false;
	}

	/**
	 * Fills in node when none was chosen: typed text becomes a kind R node carrying the stripped
	 * name twice; empty text gives a current-location node for departure code 1000, or an empty
	 * kind R node for other codes.
	 */
	private void onReturn() {

		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		if(node == null) {
			if (stationNameEt.getText().length() > 0) {
				// 「駅」を除去
				String name = replaceStation(String.valueOf(stationNameEt.getText()));

				// E.g. "Shibuya Station" typed with English selected becomes a node named
				// "Shibuya".
				node = new Node("R", new String[]{name, name});

			} else {
				//　現在地周辺
				if (code == 1000) {
					node = new Node("x", new String[]{getString(R.string.current_location), "現在地"});
					xpd = 0;
				} else {
					node = new Node("R", new String[]{"", ""});
				}
			}
		}
		// Mode 3000 launches MainActivity with CLEAR_TOP and NEW_TASK, passing target_code 2000
		// and the node, instead of setting a result.
		if ( code == 3000 ) {
			//　MainActivity に遷移して選択したノードを渡す
			Intent nextIntent = new Intent(this, MainActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			nextIntent.putExtra("target_code", 2000);
			nextIntent.putExtra("node", node);
			startActivity(nextIntent);

		} else {
			// Other modes return node and xpd to the caller as RESULT_OK and close.
			bundle.putSerializable("node", node);
			bundle.putInt("xpd", xpd);
			intent.putExtras(bundle);

			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 駅入力から「駅」を除去
	 */
	private String replaceStation(String input){
		// Removes one trailing station word by UI language: in English an optional space plus
		// Station or Stations in either initial case, e.g. "Ueno stations" becomes "Ueno"; 站 in
		// Chinese and Taiwanese, 역 in Korean; other languages keep the input as is.
		String name = input;
		if(Mlang.isEnglish()) {
			name = input.replaceFirst("(\\s|)[Ss]tation(s|)$", "");
		}else if(Mlang.isChina()){
			name = input.replaceFirst("(\\s|)站$", "");
		}else if(Mlang.isTaiwan()){
			name = input.replaceFirst("(\\s|)站$", "");
		}else if(Mlang.isKorean()){
			name = input.replaceFirst("(\\s|)역$", "");
		}
		return name;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Runs on every edit: updates the clear button, then requests suggestions for the whole
	 * current text, or returns to the history view when the text is empty or the suggest setting
	 * is not 0.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		checkLength();

		//この位置で POI or SUGGEST を選択
		SharedPreferences prefs  = PreferenceManager.getDefaultSharedPreferences(context);

		String inputSuggestKey = prefs.getString("PrefInputSuggestKey", "0");

		if (stationNameEt.getText().toString().length() > 0 && Integer.parseInt(inputSuggestKey) == 0) {

			//　POIの場合
			startPoiSuggestTask(stationNameEt.getText().toString(), null);

		} else {
			// suggestの必要がない場合
			displaySuggest(false);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void checkLength() {

		if (stationNameEt.getText().length() !=0) {
			editClearTv.setVisibility(View.VISIBLE);
		} else {
			editClearTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Suggest リスト, 最寄りの駅, 入力履歴
	 * の表示・非表示を切り替える。
	 *
	 * @param isSuggest true:Suggestリスト
	 */
	private void displaySuggest(boolean isSuggest) {

		// show
		if (isSuggest ) {

			// 入力履歴を非表示
			if (inputHistoryLv != null) {
				inputHistoryLv.setVisibility(View.GONE);
			}

			// 最寄りの駅
			if (nearestStationDatas != null) {
				// 最寄り駅検索ボタンを表示
				mNearestStationSearchBtn.setVisibility(View.VISIBLE);

				// This block runs only after a nearest search has answered; the result sections
				// are hidden while suggestions show, and the search button returns so the search
				// can be rerun.
				mNearestStationSearchResultLayout.setVisibility(View.GONE);
				// 最寄バス停
				mNearestBusStopSearchResultLayout.setVisibility(View.GONE);
			}

			// Suggest表示
			if (suggestLv != null) {
				subTitleTv.setText(getString(R.string.possible_completions));
				// Jumps to the top only when the list was hidden and has rows, so a list already
				// on screen keeps its scroll position as new answers arrive.
				int visibility = suggestLv.getVisibility();
				suggestLv.setVisibility(View.VISIBLE);
				if (visibility == View.GONE && suggestLv.getCount() > 0) {
					suggestLv.setSelection(0);
				}
			}

		// hide
		} else {

			// 入力履歴表示
			if (inputHistoryLv != null) {
				subTitleTv.setText(R.string.input_history);
				inputHistoryLv.setVisibility(View.VISIBLE);
			}

			// Suggest非表示
			if (suggestLv != null) {
				suggestLv.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * suggest表示の更新
	 */
	private void updatePoiSuggestListView(ArrayList<PoiData> poiDataList) {

		// A null or empty result becomes an empty list, so old rows are cleared and the adapter
		// never gets null.
		if(poiDataList == null || poiDataList.size() == 0){
			poiDataList = new ArrayList<>();
		}

		poiSuggestListAdapter.setPoiDataList(poiDataList);
		poiSuggestListAdapter.notifyDataSetChanged();
	}

	/**
	 * POIに対するサジェスト処理
	 */
	private void startPoiSuggestTask(String keyword, final CountDownLatch latch) {
		// Cancelling first means only the newest keyword's answer is expected; the optional latch,
		// passed as null by both callers here, is counted down when an answer arrives.
		cancelPoiSuggestTask();

		poiSuggestTask = new PoiSuggestTask(poiPath, preferredArea);
		poiSuggestTask.setOnCallBack(new PoiSuggestTask.CallBackTask() {
			@Override
			public void CallBack(PoiSuggestJSONResponseObject result) {
				super.CallBack(result);
				// A null result skips the list update but still switches to the suggestion view.
				if (result != null) {
					ArrayList<PoiData> poiDataList = new ArrayList<>();
					// Groups are appended in the order R, S, B: S only when neither stopover nor
					// timetable mode is set, B except in stopover mode, so stopover shows R only
					// and timetable shows R and B.
					if (result.getPoiDatasR() != null && result.getPoiDatasR().size() > 0) {
						poiDataList.addAll(result.getPoiDatasR());
					}
					// 経由から呼ばれた場合は、駅以外を除外
					// 時刻表から呼ばれた場合は駅以外を除外
					if((!isFromStopoverStation && !isFromTimetableSearch) && result.getPoiDatasS() != null && result.getPoiDatasS().size() > 0){
						poiDataList.addAll(result.getPoiDatasS());
					}
					if((!isFromStopoverStation) && result.getPoiDatasB() != null && result.getPoiDatasB().size() > 0){
						poiDataList.addAll(result.getPoiDatasB());
					}
					// poiDataList を表示
					updatePoiSuggestListView(poiDataList);
				}
				displaySuggest(true);
				// Cleared so a later cancelPoiSuggestTask does not act on a finished task.
				poiSuggestTask = null;
				if(latch != null){
					latch.countDown();
				}
			}
		});
		poiSuggestTask.execute(Util.encode(keyword));

	}

	/**
	 * Does nothing when no request is pending.
	 */
	private void cancelPoiSuggestTask(){
		if(poiSuggestTask != null){
			poiSuggestTask.cancel(true);
		}
	}
}
