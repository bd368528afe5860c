/*
 * Builds the route-search screen: the user picks a departure station, up to four stopover stations
 * and an arrival station, and a date and time mode, then starts a search that a loader runs and
 * RouteJSONParse turns into results. Station choices live in a shared six-slot nodes array (0
 * departure, 1–4 stopovers, 5 arrival). That array is restored from JSON in Preferences when the
 * view is created and written back on resume, on swap and before each search. The station pickers
 * and the time dialog report back through onActivityResult by request code. On Android M or later,
 * a current-location departure first passes a permission check and a location fix, which sets the
 * departure coordinates before the request starts.
 */
package jp.co.draralor.japantransit.Route;

import android.Manifest;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import jp.co.draralor.japantransit.Input.StationNameInputActivity;
import jp.co.draralor.japantransit.JSON.Node;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Route.History.RouteHistoryActivity;
import jp.co.draralor.japantransit.Route.JSON.AsyncRouteUrl;
import jp.co.draralor.japantransit.Route.JSON.InputData;
import jp.co.draralor.japantransit.Route.JSON.RouteJSONParse;
import jp.co.draralor.japantransit.Route.TimeSpecifieds.TimeSetDialogFragment;
import jp.co.draralor.japantransit.Settings.RulesWebViewActivity;
import jp.co.draralor.japantransit.Tool.DialogUtil;
import jp.co.draralor.japantransit.Tool.Logger;
import jp.co.draralor.japantransit.Tool.MyLocationManager;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Tool.SimpleMessageDialog;
import jp.co.draralor.japantransit.Tool.error.ErrorDialogFragment;
import jp.co.draralor.japantransit.Util.FormatUtil;
import jp.co.draralor.japantransit.Util.LocationUtil;
import jp.co.draralor.japantransit.Util.Mlang;
import jp.co.draralor.japantransit.Util.NetworkUtil;
import jp.co.draralor.japantransit.Util.TextUtil;
import jp.co.draralor.japantransit.Util.Util;
import jp.co.draralor.japantransit.lib.FATracker;

/**
 * 経路検索フラグメント
 *
 */
public class RouteFragment extends Fragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		LoaderManager.LoaderCallbacks<String> {

	/**
	 * Static and replaced with the application context in both onCreate and onCreateView; used for
	 * Preferences, intents and system checks, not for UI that needs an activity.
	 */
	private static Context context;
	/**
	 * Static and assigned in onCreateView; every dialog transaction, the LoaderManager and
	 * RouteJSONParse go through it, so it must be set before any click or loader callback runs.
	 */
	private static AppCompatActivity activity;
	/**
	 * Static, so the array outlives one fragment instance and is shared by all of them; swapNodes
	 * replaces the reference with a new array rather than reordering in place.
	 */
	private static Node[] nodes = new Node[6]; // 0=出発駅 1～4=経由駅 5=到着駅
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private final static int LOCATION_PERMITTED = 0;
	private TextView closingTitleTv, closingMessageTv, searchTv, timeTv, optionTv, openInAppStoreTv, learnMoreTv,
			stopoverStation1Tv, stopoverStation2Tv, stopoverStation3Tv, stopoverStation4Tv, stopoverStation1ClearBt,
			stopoverStation2ClearBt, stopoverStation3ClearBt, stopoverStation4ClearBt, dateTv, departingStationTv,
			arrivingStationTv;
	private ImageView stationSwapIv; // 駅逆転ボタン
	private SwitchCompat stopoverSwitch;
	private FrameLayout dateFrame; // 日時設定ボタン
	private LinearLayout stopoverStations; // 経由駅を指定するViewGroup
	/**
	 * Holds the loader made in onCreateLoader so that onStopLoader can stop it; it is set to null
	 * after stopping.
	 */
	private AsyncRouteUrl loader;
	/**
	 * Created in findViews; it is shown during location lookup and search, it is dismissed on
	 * errors and in onStop, and it is handed to RouteJSONParse with the result.
	 */
	private ProgressDialog dialog;
	private String name, closingTitle = "", closingMessage = "";
	/**
	 * yyyy, mm, dd, HH and MM hold the search date and time, with mm zero-based as in Calendar, so
	 * it is shifted by one for display and for the request. stopoverSearchFlg mirrors the switch
	 * (1 on, 0 off). xpd starts at 1, is replaced by the saved value or the latest picker result,
	 * and goes to AsyncRouteUrl. currentFlg 1 means "search from now"; searchType 0 is first
	 * train, 1 depart at, 2 arrive by, 3 last train.
	 */
	private int yyyy, mm, dd, HH, MM, code, stopoverSearchFlg = 0,
			xpd = 1, currentFlg, searchType;
	private Preferences preferences;
	/**
	 * Set each time the options menu is built; it chooses the menu layout and whether history
	 * opens or the premium notice is shown.
	 */
	private boolean mLockFlg;
	private FATracker mTracker;
	/**
	 * Only checked for null in the date button handler: the first tap seeds the time fields from
	 * now, and later taps keep whatever the fields hold.
	 */
	private Calendar cal = null; // 検索時刻

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Getting context...
		context = getActivity().getApplicationContext();
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
		mTracker = new FATracker(getActivity());
		// Remote Configから文言を取得
		FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
		// Read once at creation from Firebase Remote Config's current values; findViews then puts
		// these strings into the closing title and message views.
		closingTitle = config.getString("closing_title");
		closingMessage = config.getString("closing_message");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_route, null);
		activity = (AppCompatActivity) getActivity();
		context = activity.getApplicationContext();
		preferences = new Preferences(context);
		// Order matters: findViews must run first because setOnClick, setNodes and setSearchType
		// all touch the views, and setNodes needs the Preferences made just above.
		findViews(view);
		setOnClick();
		setNodes();
		setSearchType();
		return view;
	}

	private void findViews(View v) {
		departingStationTv = (TextView) v.findViewById(R.id.departing_station);
		arrivingStationTv = (TextView) v.findViewById(R.id.arriving_station);
		// Stopover Stations
		stopoverStations = (LinearLayout) v
				.findViewById(R.id.stopover_stations);
		stopoverStation1Tv = (TextView) v
				.findViewById(R.id.stopover_station_1);
		// Each stopover hint comes from TextUtil with the stopover's position, 1 to 4.
		stopoverStation1Tv.setHint(TextUtil.getStopoverStationText(context, 1));
		stopoverStation2Tv = (TextView) v
				.findViewById(R.id.stopover_station_2);
		stopoverStation2Tv.setHint(TextUtil.getStopoverStationText(context, 2));
		stopoverStation3Tv = (TextView) v
				.findViewById(R.id.stopover_station_3);
		stopoverStation3Tv.setHint(TextUtil.getStopoverStationText(context, 3));
		stopoverStation4Tv = (TextView) v
				.findViewById(R.id.stopover_station_4);
		stopoverStation4Tv.setHint(TextUtil.getStopoverStationText(context, 4));
		stopoverStation1ClearBt = (TextView) v
				.findViewById(R.id.stopover_station_1_clear_button);
		stopoverStation2ClearBt = (TextView) v
				.findViewById(R.id.stopover_station_2_clear_button);
		stopoverStation3ClearBt = (TextView) v
				.findViewById(R.id.stopover_station_3_clear_button);
		stopoverStation4ClearBt = (TextView) v
				.findViewById(R.id.stopover_station_4_clear_button);
		stationSwapIv = (ImageView) v.findViewById(R.id.station_swap);
		stopoverSwitch = (SwitchCompat) v.findViewById(R.id.stopover_switch);
		stopoverSwitch.setText(getString(R.string.stopover_at_other_stations) + ":");
		dateFrame = (FrameLayout) v.findViewById(R.id.date_button);
		dateTv = (TextView) v.findViewById(R.id.date);
		timeTv = (TextView) v.findViewById(R.id.time);
		optionTv = (TextView) v.findViewById(R.id.option_button);
		searchTv = (TextView) v.findViewById(R.id.search_button);
		closingTitleTv = v.findViewById(R.id.closing_title);
		closingTitleTv.setText(closingTitle);
		closingMessageTv = v.findViewById(R.id.closing_message);
		closingMessageTv.setText(closingMessage);
		openInAppStoreTv = v.findViewById(R.id.open_in_app_store);
		learnMoreTv = v.findViewById(R.id.learn_more);
		// Cancelling the progress dialog stops both the route loader and any location lookup,
		// since either may be what the dialog is waiting on.
		dialog = NetworkUtil.getProgressDialog(activity);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onStopLoader();
				stopSearchCurrentLocation();
			}
		});
		// Right-to-left
		if (Mlang.isArabic()) {
			departingStationTv.setGravity(Gravity.RIGHT);
			arrivingStationTv.setGravity(Gravity.RIGHT);
			stopoverStation1Tv.setGravity(Gravity.RIGHT);
			stopoverStation2Tv.setGravity(Gravity.RIGHT);
			stopoverStation3Tv.setGravity(Gravity.RIGHT);
			stopoverStation4Tv.setGravity(Gravity.RIGHT);
		}
	}

	private void setOnClick() {
		departingStationTv.setOnClickListener(this);
		arrivingStationTv.setOnClickListener(this);
		stopoverStation1Tv.setOnClickListener(this);
		stopoverStation2Tv.setOnClickListener(this);
		stopoverStation3Tv.setOnClickListener(this);
		stopoverStation4Tv.setOnClickListener(this);
		stopoverStation1ClearBt.setOnClickListener(this);
		stopoverStation2ClearBt.setOnClickListener(this);
		stopoverStation3ClearBt.setOnClickListener(this);
		stopoverStation4ClearBt.setOnClickListener(this);
		stationSwapIv.setOnClickListener(this);
		stopoverSwitch.setOnCheckedChangeListener(this);
		dateFrame.setOnClickListener(this);
		optionTv.setOnClickListener(this);
		searchTv.setOnClickListener(this);
		openInAppStoreTv.setOnClickListener(this);
		learnMoreTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 出発駅・経由駅・到着駅
		case R.id.departing_station:
			// Request codes map to slots: 1000 is departure (slot 0), 1201–1204 are stopovers
			// (slots 1–4), and 1100 is arrival (slot 5); onActivityResult switches on the same
			// codes.
			showStationNameInputActivity(1000, 0);
			break;
		case R.id.stopover_station_1:
			showStationNameInputActivity(1201, 1);
			break;
		case R.id.stopover_station_1_clear_button:
			// Clearing a stopover empties the label, the slot and its saved key, so setNodes will
			// not restore it later, and it hides the clear button.
			stopoverStation1Tv.setText("");
			nodes[1] = null;
			preferences.onSavePreference("k1_node", "");
			stopoverStation1ClearBt.setVisibility(View.GONE);
			break;
		case R.id.stopover_station_2:
			showStationNameInputActivity(1202, 2);
			break;
		case R.id.stopover_station_2_clear_button:
			stopoverStation2Tv.setText("");
			nodes[2] = null;
			preferences.onSavePreference("k2_node", "");
			stopoverStation2ClearBt.setVisibility(View.GONE);
			break;
		case R.id.stopover_station_3:
			showStationNameInputActivity(1203, 3);
			break;
		case R.id.stopover_station_3_clear_button:
			stopoverStation3Tv.setText("");
			nodes[3] = null;
			preferences.onSavePreference("k3_node", "");
			stopoverStation3ClearBt.setVisibility(View.GONE);
			break;
		case R.id.stopover_station_4:
			showStationNameInputActivity(1204, 4);
			break;
		case R.id.stopover_station_4_clear_button:
			stopoverStation4Tv.setText("");
			nodes[4] = null;
			preferences.onSavePreference("k4_node", "");
			stopoverStation4ClearBt.setVisibility(View.GONE);
			break;
		case R.id.arriving_station:
			showStationNameInputActivity(1100, 5);
			break;
		case R.id.station_swap:
			swapNodes();
			break;
		// 日時設定
		case R.id.date_button:
			// On the first tap, the fields are reset to the current moment, and the current-time
			// flag is reloaded from preferences.
			if (cal == null) {
				cal = Calendar.getInstance();
				yyyy = cal.get(Calendar.YEAR);
				mm = cal.get(Calendar.MONTH);
				dd = cal.get(Calendar.DAY_OF_MONTH);
				HH = cal.get(Calendar.HOUR_OF_DAY);
				MM = cal.get(Calendar.MINUTE);
				currentFlg = preferences.getPreferenceItem(
						"TimeSpecifiedCurrentFlag",
						0);
			}

			HashMap<String, Integer> values = new LinkedHashMap<>();
			values.put("year", yyyy);
			// The dialog is given a one-based month because mm holds Calendar's zero-based month;
			// a LinkedHashMap keeps the keys in insertion order.
			values.put("month", mm + 1);
			values.put("day", dd);
			values.put("hour", HH);
			values.put("minute", MM);
			values.put("current", currentFlg);
			Logger.d("values ", values.toString());
			TimeSetDialogFragment timeSetDialogFragment = new TimeSetDialogFragment();
			timeSetDialogFragment = TimeSetDialogFragment.newInstance(values);
			// Targeting this fragment with code 2359 routes the dialog's result into the 2359 case
			// of onActivityResult.
			timeSetDialogFragment.setTargetFragment(this,
					2359);
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			ft.add(timeSetDialogFragment, null);
			// commitAllowingStateLoss avoids an exception if the activity state has already been
			// saved, at the cost of the dialog being lost in that case.
			ft.commitAllowingStateLoss();
			break;
		// オプション
		case R.id.option_button:
			startActivity(new Intent(context, RouteOptionsActivity.class));
			break;
		// 経路探索
		case R.id.search_button:
			// エラーメッセージ
			String errMsg = null;
			// 検索条件が設定されているか確認
			onSaveStationNames();
			// Departure is checked first, so when both ends are empty, only the departure message
			// is shown.
			if (nodes[0] == null || nodes[0].isEmpty()) {
				errMsg = getString(R.string.a_departing_station_has_not_been_entered_);

			} else if (nodes[5] == null || nodes[5].isEmpty()) {
				errMsg = getString(R.string.an_arriving_station_has_not_been_entered_);
			}
			// 未入力エラー表示
			if (errMsg != null) {
				// エラーメッセージダイアログ
				ErrorDialogFragment ad = new ErrorDialogFragment();
				Bundle args = new Bundle();
				args.putString("message", errMsg);
				ad.setArguments(args);
				FragmentTransaction transaction = activity
						.getSupportFragmentManager().beginTransaction();
				transaction.add(ad, null);
				transaction.commitAllowingStateLoss();
			} else {
				// 現在地の場合は許可情報を取得してからリクエストを送る
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// When the departure is the current location on M or later, the search
					// continues through checkLocationPermission and the location listener; break
					// skips the immediate request here. On older versions, the request goes
					// straight out.
					if (LocationUtil.isCurrentLocation(context, nodes[0])) {
						checkLocationPermission();
						break;
					}
				}
				// プログレスダイアログ表示
				dialog.show();
				// 通信
				startSearchRequest();
			}
			break;
		// Opens the app's store page.
		case R.id.open_in_app_store:
			final String appName = "jp.co.draralor.nrkj";
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appName)));
			break;
		// Opens migration rules web page.
		case R.id.learn_more:
			// The rules page is opened only when a network connection is reported; otherwise a
			// network-error dialog is shown.
			if(NetworkUtil.isConnected(context)) {
				Intent i = new Intent(context, RulesWebViewActivity.class);
				i.putExtra("title", getString(R.string.learn_more));
				// The page address comes from Mlang.getRulesHtmlPath, which fills a template for
				// the current language, with a fixed page name appended.
				String url = Mlang.getRulesHtmlPath("https://touch.transit.example/android/japantransit/%@", context) + "/migrating-to-norikae-annai.html";
				i.putExtra("url", url);
				startActivity(i);
			} else {
				String title = getString(R.string.network_error);
				String msg = getString(R.string.please_confirm_network_setting_);
				DialogUtil.message(activity, title, msg);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 駅名入力画面表示
	 *
	 * @param requestCode
	 */
	private void showStationNameInputActivity(int requestCode, int index) {
		// The current node for the slot is passed along so the picker can start from it; the
		// request code comes back with the result.
		Intent intent = new Intent(context, StationNameInputActivity.class);
		intent.putExtra("code", requestCode);
		intent.putExtra("node", nodes[index]);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * スワップ
	 */
	private void swapNodes() {
		// nodes 0 1 2 3 4 5
		// --> 5 4 3 2 1 0
		List<Node> list = Arrays.asList(nodes);
		Collections.reverse(list);
		nodes = list.toArray(new Node[0]);
		// 出発地、到着地表示を更新
		departingStationTv.setText(nodes[0] != null ? nodes[0].getMainName() : "");
		stopoverStation1Tv.setText(nodes[1] != null ? nodes[1].getMainName() : "");
		stopoverStation2Tv.setText(nodes[2] != null ? nodes[2].getMainName() : "");
		stopoverStation3Tv.setText(nodes[3] != null ? nodes[3].getMainName() : "");
		stopoverStation4Tv.setText(nodes[4] != null ? nodes[4].getMainName() : "");
		arrivingStationTv.setText(nodes[5] != null ? nodes[5].getMainName() : "");
		// Each clear button is shown only when its stopover label has text after the swap.
		stopoverStation1ClearBt.setVisibility(stopoverStation1Tv.length() != 0 ? View.VISIBLE : View.GONE);
		stopoverStation2ClearBt.setVisibility(stopoverStation2Tv.length() != 0 ? View.VISIBLE : View.GONE);
		stopoverStation3ClearBt.setVisibility(stopoverStation3Tv.length() != 0 ? View.VISIBLE : View.GONE);
		stopoverStation4ClearBt.setVisibility(stopoverStation4Tv.length() != 0 ? View.VISIBLE : View.GONE);
		// The swapped order is saved at once, so it survives a rebuild of the view.
		onSaveStationNames();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// 有料版ならばロック無しメニューに変更
		mLockFlg = Util.getLockFlg(context) ? true : false;
		inflater.inflate(mLockFlg ? R.menu.route_lock : R.menu.route, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	// オプションメニューアイテムが選択された時の処理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 利用履歴
		case R.id.action_route_history:
			// 有料ロックの場合
			if (mLockFlg) {
				// 有料版案内メッセージ
				SimpleMessageDialog dialog = new SimpleMessageDialog().newInstance(getString(R.string.this_function_is_available_in_premium_mode_));
				FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
				transaction.add(dialog, null);
				transaction.commitAllowingStateLoss();
			} else {
				startActivity(new Intent(context, RouteHistoryActivity.class));
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 経由駅検索スイッチ ON/OFF
	 */
	@Override
	public void onCheckedChanged(CompoundButton v, boolean checked) {
		switch (v.getId()) {
		case R.id.stopover_switch:
			// Because setOnClick registers this listener before setNodes restores the switch, a
			// restore that changes the switch also runs here and saves the same flag back.
			if (checked) {
				stopoverStations.setVisibility(View.VISIBLE);
				stopoverSearchFlg = 1;
			} else {
				stopoverStations.setVisibility(View.GONE);
				stopoverSearchFlg = 0;
			}
			preferences.onSavePreference("stopoverSearchFlag",
					stopoverSearchFlg);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// キャンセルされた場合は何もしない
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// 出発駅
		case 1000:
			// Each station result carries a serialized Node under "node" and an int "xpd"; the
			// latest picker result overwrites xpd for the whole search, whichever slot it came
			// from.
			nodes[0] = (Node) data.getExtras().getSerializable("node");
			departingStationTv.setText(nodes[0].getMainName());
			xpd = data.getExtras().getInt("xpd");
			break;
		// 経由駅1
		case 1201:
			nodes[1] = (Node) data.getExtras().getSerializable("node");
			stopoverStation1Tv.setText(nodes[1].getMainName());
			xpd = data.getExtras().getInt("xpd");
			if (stopoverStation1Tv.length() != 0) {
				stopoverStation1ClearBt.setVisibility(View.VISIBLE);
			} else {
				stopoverStation1ClearBt.setVisibility(View.GONE);
			}
			break;
		// 経由駅2
		case 1202:
			nodes[2] = (Node) data.getExtras().getSerializable("node");
			stopoverStation2Tv.setText(nodes[2].getMainName());
			xpd = data.getExtras().getInt("xpd");
			if (stopoverStation2Tv.length() != 0) {
				stopoverStation2ClearBt.setVisibility(View.VISIBLE);
			} else {
				stopoverStation2ClearBt.setVisibility(View.GONE);
			}
			break;
		// 経由駅3
		case 1203:
			nodes[3] = (Node) data.getExtras().getSerializable("node");
			stopoverStation3Tv.setText(nodes[3].getMainName());
			xpd = data.getExtras().getInt("xpd");
			if (stopoverStation3Tv.length() != 0) {
				stopoverStation3ClearBt.setVisibility(View.VISIBLE);
			} else {
				stopoverStation3ClearBt.setVisibility(View.GONE);
			}
			break;
		// 経由駅4
		case 1204:
			nodes[4] = (Node) data.getExtras().getSerializable("node");
			stopoverStation4Tv.setText(nodes[4].getMainName());

			xpd = data.getExtras().getInt("xpd");
			if (stopoverStation4Tv.length() != 0) {
				stopoverStation4ClearBt.setVisibility(View.VISIBLE);
			} else {
				stopoverStation4ClearBt.setVisibility(View.GONE);
			}
			break;
		// 到着駅
		case 1100:
			nodes[5] = (Node) data.getExtras().getSerializable("node");
			arrivingStationTv.setText(nodes[5].getMainName());
			xpd = data.getExtras().getInt("xpd");
			break;
		// 日時設定
		case 2359:
			// The time dialog's result replaces the search type, the current-time flag and every
			// date field as returned, then refreshes the labels; these values are not written to
			// preferences here.
			searchType = data.getIntExtra("type", 0);
			currentFlg = data.getIntExtra("current", 0);
			yyyy = data.getIntExtra("year", 0);
			mm = data.getIntExtra("month", 0);
			dd = data.getIntExtra("day", 0);
			HH = data.getIntExtra("hour", 0);
			MM = data.getIntExtra("minute", 0);
			// ラベル表示を更新
			updateDateAndTimeText();
			break;

		default:
			break;
		}
	}

	/**
	 * 選択駅名復元
	 */
	private void setNodes() {
		// 出発駅
		try {
			// Each slot is restored from the JSON saved under its key. A value that fails to parse
			// raises IOException, which is swallowed, so that slot keeps whatever the shared array
			// already held.
			nodes[0] = new ObjectMapper().readValue(preferences
					.getPreferenceItem("f_node", ""), Node.class);
		} catch (IOException e) {
		}
		// 経由駅1
		try {
			nodes[1] = new ObjectMapper().readValue(preferences
					.getPreferenceItem("k1_node", ""), Node.class);
		} catch (IOException e) {
		}

		// 経由駅2
		try {
			nodes[2] = new ObjectMapper().readValue(preferences
					.getPreferenceItem("k2_node", ""), Node.class);
		} catch (IOException e) {
		}
		// 経由駅3
		try {
			nodes[3] = new ObjectMapper().readValue(preferences
					.getPreferenceItem("k3_node", ""), Node.class);
		} catch (IOException e) {
		}

		// 経由駅4
		try {
			nodes[4] = new ObjectMapper().readValue(preferences
					.getPreferenceItem("k4_node", ""), Node.class);
		} catch (IOException e) {
		}
		// 到着駅
		try {
			nodes[5] = new ObjectMapper().readValue(preferences
					.getPreferenceItem("t_node", ""), Node.class);
		} catch (IOException e) {
		}
		// 経由駅検索フラグ 1:ON 0:OFF
		stopoverSearchFlg = preferences.getPreferenceItem("stopoverSearchFlag",
				0);
		// The switch and the stopover panel follow the saved flag: 0 hides the panel, and any
		// other value shows it.
		if (stopoverSearchFlg == 0) {
			stopoverSwitch.setChecked(false);
			stopoverStations.setVisibility(View.GONE);
		} else {
			stopoverSwitch.setChecked(true);
			stopoverStations.setVisibility(View.VISIBLE);
		}
		// 出発地、到着地を表示
		departingStationTv.setText(nodes[0] != null ? nodes[0].getMainName() : "");
		stopoverStation1Tv.setText(nodes[1] != null ? nodes[1].getMainName() : "");
		stopoverStation2Tv.setText(nodes[2] != null ? nodes[2].getMainName() : "");
		stopoverStation3Tv.setText(nodes[3] != null ? nodes[3].getMainName() : "");
		stopoverStation4Tv.setText(nodes[4] != null ? nodes[4].getMainName() : "");
		arrivingStationTv.setText(nodes[5] != null ? nodes[5].getMainName() : "");
		// xpd
		xpd = preferences.getPreferenceItem("xpd", xpd);
		// Clear buttons appear only for stopover labels that were filled from a restored node.
		stopoverStation1ClearBt.setVisibility(stopoverStation1Tv.length() != 0 ? View.VISIBLE : View.GONE);
		stopoverStation2ClearBt.setVisibility(stopoverStation2Tv.length() != 0 ? View.VISIBLE : View.GONE);
		stopoverStation3ClearBt.setVisibility(stopoverStation3Tv.length() != 0 ? View.VISIBLE : View.GONE);
		stopoverStation4ClearBt.setVisibility(stopoverStation4Tv.length() != 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 検索方法設定
	 */
	private void setSearchType() {
		// Time defaults to "depart now" when the time-specified flag is 0 or absent. Otherwise the
		// last saved mode and date are used, each falling back to the current moment when its key
		// is missing.
		preferences = new Preferences(context);
		Calendar calendar = Calendar.getInstance();
		// 時刻指定 ON or OFF
		if (preferences.getPreferenceItem(
				"TimeSpecifiedFlag", 0) == 0) {
			// 設定されていない場合は、初期状態の戻す
			searchType = 1;
			// With no saved time setting, searchType 1 (depart at) is paired with the present date
			// and time.
			yyyy = calendar.get(Calendar.YEAR);
			mm = calendar.get(Calendar.MONTH);
			dd = calendar.get(Calendar.DAY_OF_MONTH);
			HH = calendar.get(Calendar.HOUR_OF_DAY);
			MM = calendar.get(Calendar.MINUTE);
		} else {
			// 前回値を取得
			searchType = preferences.getPreferenceItem(
					"TimeSpecifiedSearchType",
					1);
			// The day is stored under the key "TimeSpecifiedToday"; the month is zero-based, like
			// Calendar's.
			yyyy = preferences.getPreferenceItem("TimeSpecifiedYear",
					calendar.get(Calendar.YEAR));
			mm = preferences.getPreferenceItem("TimeSpecifiedMonth",
					calendar.get(Calendar.MONTH));
			dd = preferences.getPreferenceItem(
					"TimeSpecifiedToday",
					calendar.get(Calendar.DAY_OF_MONTH));
			HH = preferences.getPreferenceItem("TimeSpecifiedHour",
					calendar.get(Calendar.HOUR_OF_DAY));
			MM = preferences.getPreferenceItem(
					"TimeSpecifiedMinute",
					calendar.get(Calendar.MINUTE));

		}
		// 現在時刻フラグ
		currentFlg = preferences.getPreferenceItem("TimeSpecifiedCurrentFlag", 0);
		// 時刻指定ラベル表示に反映
		updateDateAndTimeText();
	}

	/**
	 * 日時ラベルを更新
	 */
	private void updateDateAndTimeText() {
		// The date label is hidden only when the current-time flag is 1 and the mode is depart-at,
		// the same case in which getTimeText returns the plain current-time label.
		String date = null;
		String time = null;
		// 日付表示
		date = getDateText(mm + 1, dd, yyyy);
		// 時刻表示
		time = getTimeText(currentFlg, HH, MM);

		// 現在時刻で出発の場合は日付を非表示
		dateTv.setVisibility(!(currentFlg == 1 && searchType == 1) ? View.VISIBLE : View.GONE);
		dateTv.setText(date);
		timeTv.setText(time);
	}

	/**
	 * 日付表示(例：Jan 15, 2018)
	 */
	private String getDateText(int month, int day, int year) {
		// The date is first packed as zero-padded yyyyMMdd and parsed back, then reformatted:
		// Arabic through FormatUtil, others with the localized pattern from resources. If anything
		// throws, the raw yyyyMMdd digits are returned.
		String ret = String.format("%04d%02d%02d", year, month, day);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String format = getString(R.string.mmm_d__yyyy);
		try {
			Date date = sdf.parse(ret);
			if (Mlang.isArabic()) {
				ret = FormatUtil.formatArabicDate(date);
			} else {
				// The resource pattern is used with the default locale; the fixed English pattern
				// is only used when the resource string is null.
				sdf = format != null ? new SimpleDateFormat(format) : new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
				ret = sdf.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 時刻表示
	 */
	private String getTimeText(int currentFlag, int hour, int minute) {
		// The current-time label is both the early return for "now, depart at" and the value kept
		// for any searchType outside 0–3. For example, with searchType 2, hour 7 and minute 5,
		// "%@" in the arrive-by string becomes "07:05"; Arabic uses Locale.US so the digits stay
		// Western.
		String ret = getString(R.string.current_time);
		// 現在時刻指定
		if (currentFlag == 1 && searchType == 1) {
			return ret;
		}
		switch (searchType) {
		// 始発
		case 0:
			ret = getString(R.string.first_train);
			break;
		// 出発時刻
		case 1:
			ret = getString(R.string.depart_at__).replace(
					"%@",
					String.format(
                            Mlang.isArabic() ? Locale.US : Locale.getDefault(),
                            "%02d:%02d", hour, minute));
			break;
		// 到着時刻
		case 2:
			ret = getString(R.string.arrive_by__).replace(
					"%@",
					String.format(
                            Mlang.isArabic() ? Locale.US : Locale.getDefault(),
                            "%02d:%02d", hour, minute));
			break;
		// 終電
		case 3:
			ret = getString(R.string.last_train);
			break;
		}
		return ret;
	}

	/**
	 * 駅入力項目・オプション項目等を保存
	 */
	private void onSaveStationNames() {
		// Writes all six slots as JSON (an empty string for an empty slot), the stopover flag and
		// xpd, and resets RouteResultBackFlag to 0. It is called on resume, after a swap and
		// before each search.
		preferences = new Preferences(context);
		// 経路検索時の戻るフラグを戻しておく
		preferences.onSavePreference("RouteResultBackFlag", 0);
		// 出発駅
		preferences.onSavePreference("f_node", getNodeJsonString(0));
		// 経由駅1
		preferences.onSavePreference("k1_node", getNodeJsonString(1));
		// 経由駅2
		preferences.onSavePreference("k2_node", getNodeJsonString(2));
		// 経由駅3
		preferences.onSavePreference("k3_node", getNodeJsonString(3));
		// 経由駅4
		preferences.onSavePreference("k4_node", getNodeJsonString(4));
		// 到着駅
		preferences.onSavePreference("t_node", getNodeJsonString(5));
		// 経由駅指定 ON=1/OFF=0
		preferences.onSavePreference("stopoverSearchFlag", stopoverSearchFlg);
		// xpd
		preferences.onSavePreference("xpd", xpd);
	}

	/**
	 * ノードをJSON文字列でリターン
	 */
	private String getNodeJsonString(int index) {
		// An empty slot is stored as an empty string rather than as JSON.
		return nodes[index] != null ? nodes[index].toJsonString() : "";
	}

	/**
	 * リクエストを行う
	 */
	private void startSearchRequest() {
		// 入力データクラスに対し、画面の値を設定する。
		InputData inputData = new InputData();
		// 設定値：経由駅利用
		int stopViaStationSettings = preferences.getPreferenceItem(
				"SettingsStopViaStation",
				1);
		// Stopovers are sent only when the switch is on and the SettingsStopViaStation setting
		// (default 1) is 1. Otherwise slots 1–4 are cleared in the shared array itself, so the
		// in-memory stopovers are dropped while their labels still show names.
		if (stopoverSearchFlg == 1
				&& stopViaStationSettings == 1) {
			// 経由駅入力時のみ経由駅データをセット
		} else {
			nodes[1] = null;
			nodes[2] = null;
			nodes[3] = null;
			nodes[4] = null;
		}
		inputData.setNodes(nodes);
		// 時刻指定
		inputData.setSearchType(searchType);
		// 現在時刻指定 0:OFF 1:ON
		inputData.setCurrentFlg(currentFlg);
		// 現在時刻指定時の時刻を設定
		if (currentFlg == 1) {
			// With the current-time flag on, the stored fields are refreshed to the moment of the
			// request, so a screen left open still searches from now.
			Calendar calendar = Calendar.getInstance();
			yyyy = calendar.get(Calendar.YEAR);
			mm = calendar.get(Calendar.MONTH);
			dd = calendar.get(Calendar.DAY_OF_MONTH);
			HH = calendar.get(Calendar.HOUR_OF_DAY);
			MM = calendar.get(Calendar.MINUTE);
		}
		// 時刻指定の日時をセット
		String dateParam = String.format("%d%02d%02d", yyyy, mm + 1, dd);
		// The year is printed unpadded, then the month (shifted to one-based) and day, each padded
		// to two digits.
		inputData.setYYYYMMDD(dateParam);
		// 時刻指定の時刻をセット
		inputData.setHH(HH);
		// 時刻指定の分をセット
		inputData.setMM(MM);
		// The request itself is made by the loader; xpd must already hold its final value, because
		// onCreateLoader reads it.
		onStartLoader();
	}

	/**
	 * ローダー開始
	 */
	private void onStartLoader() {
		// Destroying loader 10 first makes initLoader call onCreateLoader again, so each search
		// gets a new AsyncRouteUrl instead of reusing a finished one with a cached result.
		activity.getLoaderManager().destroyLoader(10);
		activity.getLoaderManager().initLoader(10, null, this);
	}

	/**
	 * ローダー終了
	 */
	private void onStopLoader() {
		// After stopping, the reference is dropped, so a second call does nothing.
		if (loader != null) {
			loader.stopLoading();
			loader = null;
		}
	}

	// *************************************************
	// ローダー
	// *************************************************
	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		// 経路アプリURL取得 設定値：XPD
		loader = new AsyncRouteUrl(context, xpd);
		// The loader is built with the xpd value current at the moment of the search.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String result) {
		// The loader is destroyed as soon as it delivers, so a later search starts fresh. A
		// non-null result is tracked and parsed with the same dialog and nodes, and a null result
		// means the request failed.
		activity.getLoaderManager().destroyLoader(10);
		if (result != null) {
			mTracker.trackingUseThePass();
			// JSON解析 引数(Activity Context、プログレスダイアログ、ノードリスト)
			RouteJSONParse rjp = new RouteJSONParse(activity, dialog, nodes);
			rjp.jsonParse(result);
		} else {
			// プログレスダイアログを閉じる
			dialogEnd();
			// メッセージ
			Handler handler = new Handler();
			// On failure, the progress dialog is closed at once, and the error dialog is posted
			// through a Handler on this thread's looper, so it is added after this loader callback
			// returns.
			handler.post(new Runnable() {
				@Override
				public void run() {
					ErrorDialogFragment ad = new ErrorDialogFragment();
					Bundle args = new Bundle();
					args.putString("message", getString(R.string.could_not_obtain_information_));
					ad.setArguments(args);
					FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
					transaction.add(ad, null);
					transaction.commitAllowingStateLoss();
				}
			});
		}
	}

	/**
	 * Nothing is held from the loader's data, so there is nothing to release on reset.
	 */
	@Override
	public void onLoaderReset(Loader<String> arg0) {

	}

	/**
	 * フラグメント再開
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 駅名保存
		onSaveStationNames();
		// Rebuilding the menu makes onCreateOptionsMenu re-read the lock state.
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * フラグメント停止
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen dismisses the dialog and stops both the route loader and location
		// updates, so neither reports into a stopped fragment.
		dialogEnd();
		onStopLoader();
		stopSearchCurrentLocation();
	}

	/**
	 * プログレスダイアログクローズ
	 */
	private void dialogEnd() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Arguments carry a "data" map of search parameters. This runs after onCreateView, so the
		// values it sets override the restored slots and time; without arguments, nothing changes.
		Bundle args = getArguments();
		if (args == null) {
			return;
		}

		// 引数のデータから出発地・到着地・日時を設定する
		HashMap scheme = (HashMap) args.getSerializable("data");
		// A "from" value becomes an "R" node whose two names are both the given text.
		if (scheme.containsKey("from")) {
			String from = (String) scheme.get("from");
			nodes[0] = new Node("R", new String[] { from, from });
			departingStationTv.setText(from);
		}
		// 到着駅が駅IDでもある場合は駅IDを自分のnodeにセットする
		if (scheme.containsKey("to") && scheme.containsKey("to_name") && ((String) scheme.get("to")).contains("-")) {
			// 緯度経度は不明なので-1.0を設定しておく
			String[] toArr = ((String) scheme.get("to")).split(("-"));
			// "to" must contain a "-", and the part after the first "-" is used as the station id.
			// For example, "x-123" gives id "123". The coordinates are not known, so -1.0 is
			// passed for both. A "to" without a "-" beside "to_name" is not used, as on the web pages.
			String to = toArr[1];
			// The station name comes from "to_name" and fills both name fields of the arrival
			// node.
			String toName = (String) scheme.get("to_name");
			nodes[5] = new Node("S", new String[] { toName, toName }, to, -1.0, -1.0);
			arrivingStationTv.setText(toName);
		} else if (scheme.containsKey("to") && !scheme.containsKey("to_name")) {
			String to = (String) scheme.get("to");
			// A "to" given without "to_name" becomes an "R" node named by the raw value, as with
			// "from".
			nodes[5] = new Node("R", new String[] { to, to });
			arrivingStationTv.setText(to);
		}
		if (scheme.containsKey("date") && scheme.containsKey("time") && scheme.containsKey("ft")) {
			String date = (String) scheme.get("date");
			// The date must be yyyyMMdd and the time HHmm; the month is turned zero-based. For
			// example, a time of "0930" gives HH 9 and MM 30. Short or non-numeric values throw,
			// and they are not caught here. "ft" sets the search mode, and the current-time flag
			// is cleared so the given time is shown.
			yyyy = Integer.parseInt(date.substring(0, 4));
			mm = Integer.parseInt(date.substring(4, 6)) - 1;
			dd = Integer.parseInt(date.substring(6, 8));

			String time = (String) scheme.get("time");
			HH = Integer.parseInt(time.substring(0, 2));
			MM = Integer.parseInt(time.substring(2, 4));

			searchType = Integer.parseInt((String) scheme.get("ft"));
			currentFlg = 0;

			updateDateAndTimeText();
		}
	}

	private void checkLocationPermission() {
		// If permission is missing, the first check asks at once and records that it asked. Later
		// checks ask again only when the platform says a rationale should be shown; otherwise the
		// error message is shown. If permission is already held, the location lookup starts
		// directly.
		Logger.d("checkLocationPermission()");
		// 許可されているか？
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			// 初回か？
			if (preferences.getPreferenceItem(
					"ACCESS_FINE_LOCATION_FIRST_FLG",
					true)) {
				// 許可を求める
				preferences.onSavePreference(
						"ACCESS_FINE_LOCATION_FIRST_FLG",
						false);
				requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, LOCATION_PERMITTED);
			} else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
				// 許可を求める
				requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, LOCATION_PERMITTED);
			} else {
				// "現在地から検索するためには、システム設定でアプリの位置情報の権限を許可してください。"
				String errMsg = getString(R.string.route_searching_with_current_location_requires_permission_to_access_your_device_s_location_);
				// エラーメッセージダイアログ
				ErrorDialogFragment ad = new ErrorDialogFragment();
				Bundle args = new Bundle();
				args.putString("message", errMsg);
				ad.setArguments(args);
				FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
				transaction.add(ad, null);
				transaction.commitAllowingStateLoss();
			}
		} else {
			// 現在地を取得して経路検索を開始する
			startSearchCurrentLocation();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case LOCATION_PERMITTED: {
				// An empty grantResults array, as when the request is interrupted, is treated like
				// a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// 現在地を取得して経路検索を開始する
					startSearchCurrentLocation();
				} else {
					// "許可されなかったので現在地から検索はできません。"
					String errMsg = getString(R.string.route_searching_with_current_location_requires_permission_to_access_your_device_s_location_);
					// エラーメッセージダイアログ
					ErrorDialogFragment ad = new ErrorDialogFragment();
					Bundle args = new Bundle();
					args.putString("message", errMsg);
					ad.setArguments(args);
					FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
					transaction.add(ad, null);
					transaction.commitAllowingStateLoss();
				}
				break;
			}
			default:
				break;
		}
	}

	private void startSearchCurrentLocation() {
		// プログレスダイアログ表示
		if (!dialog.isShowing()) {
			dialog.show();
		}
		if (locationManager == null) {
			// The manager is created once and reused for later lookups.
			locationManager = new MyLocationManager(context, locationListener);
		}
		if (!MyLocationManager.isGPSEnabled(context)) {
			// "システム設定で地点情報をオンにしてください。"
			String errMsg = getString(R.string.please_enable_location_information_in_system_settings_);
			dialogEnd();
			DialogUtil.message(activity, errMsg);
		} else if (MyLocationManager.isAirplaneModeOn(context)) {
			// "システム設定で機内モードをオフにしてください。"
			String errMsg = getString(R.string.please_close_the_flight_mode_in_system_settings_);
			dialogEnd();
			DialogUtil.message(activity, errMsg);
		} else if (!NetworkUtil.isConnected(context)) {
			dialogEnd();
			DialogUtil.message(activity, getString(R.string.network_error), context.getString(R.string.please_confirm_network_setting_));
		} else if (locationManager != null) {
			locationManager.start();
		}
	}

	private void stopSearchCurrentLocation() {
		// Stopping is skipped when no lookup was ever started.
		if (locationManager != null) {
			locationManager.stop();
		}
	}

	/**
	 * Created on first use in startSearchCurrentLocation; it stays null until then, so the stop
	 * calls guard against it.
	 */
	private MyLocationManager locationManager = null; // 現在地取得用マネージャー
	private MyLocationManager.LocationCallbackListener locationListener = new MyLocationManager.LocationCallbackListener() {
		@Override
		public void onLocationResult(Location location) {
			Logger.d("location" , "" + location);
			// With no fix, the error dialog is shown and the progress dialog closed, and no
			// request is sent.
			if (location == null) {
				// "情報を取得できませんでした。"
				String errMsg = getString(R.string.failed_to_get_current_location_);
				// エラーメッセージダイアログ
				ErrorDialogFragment ad = new ErrorDialogFragment();
				Bundle args = new Bundle();
				args.putString("message", errMsg);
				ad.setArguments(args);
				FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
				transaction.add(ad, null);
				transaction.commitAllowingStateLoss();
				// プログレスダイアログを閉じる
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} else {
				Logger.d("現在地取得", location.getLatitude() + " " + location.getLongitude());
				// The fix is converted with LocationUtil.world2japan, which returns latitude at
				// index 0 and longitude at index 1. These values go onto the departure node, and
				// then the search starts while the progress dialog stays open.
				Double[] japan = LocationUtil.world2japan(location.getLatitude(), location.getLongitude());
				Logger.d("日本測地系", japan[0] + " " + japan[1]);
				nodes[0].setLat(japan[0]);
				nodes[0].setLon(japan[1]);
				// 通信開始
				startSearchRequest();
			}
		}
	};

	/**
	 * Lets other code set the arrival slot directly. The label is updated only once the view
	 * exists; if this is called earlier, setNodes may later replace the slot with a saved arrival
	 * that parses.
	 */
	public void setSpotToArriveNode(Node spot) {
		nodes[5] = spot;
		if (arrivingStationTv != null) {
			arrivingStationTv.setText(spot.getMainName());
		}
	}

}
