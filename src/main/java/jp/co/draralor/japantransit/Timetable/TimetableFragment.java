/*
 * Timetable search screen: the user picks a station, either by tapping the name (opens the station
 * input activity), from fragment arguments, or from the node saved in preferences, then presses
 * search. Search runs an Android loader (id 21) that returns a JSON string, which
 * TimetableJSONParse handles. The camera button goes through permission and GPS checks, then opens
 * the camera library activity. Its result drives a chain of JSONSearchTask requests (bus pole,
 * direction, timetable) that either open a list activity or parse a timetable. The node, the input
 * data and the preferences are shared by all of these paths; onPause cancels the tasks and onStop
 * dismisses the dialog and stops the loader.
 */
package jp.co.draralor.japantransit.Timetable;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.draralor.japantransit.Input.StationNameInputActivity;
import jp.co.draralor.japantransit.JSON.Node;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Timetable.History.TimetableHistoryActivity;
import jp.co.draralor.japantransit.Timetable.JSON.AsyncTimetableUrl;
import jp.co.draralor.japantransit.Timetable.JSON.TimetableInputData;
import jp.co.draralor.japantransit.Timetable.JSON.TimetableJSONParse;
import jp.co.draralor.japantransit.Timetable.JSON.TimetableJSONParse2;
import jp.co.draralor.japantransit.Timetable.buspole.BusPoleListActivity;
import jp.co.draralor.japantransit.Timetable.direction.DirectionListActivity;
import jp.co.draralor.japantransit.Tool.JapanTransitPlannerUtils;
import jp.co.draralor.japantransit.Tool.Logger;
import jp.co.draralor.japantransit.Tool.MyLocationManager;
import jp.co.draralor.japantransit.Tool.NorikaeEnglishDefines;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Tool.SimpleMessageDialog;
import jp.co.draralor.japantransit.Tool.error.ErrorDialogFragment;
import jp.co.draralor.japantransit.Tool.view.ProgressDialogListener;
import jp.co.draralor.japantransit.Util.Mlang;
import jp.co.draralor.japantransit.Util.Util;
import jp.co.draralor.japantransit.api.JSONSearchTask;
import jp.co.draralor.japantransit.api.getdirection.DirectionSearch;
import jp.co.draralor.japantransit.api.getdirection.DirectionSearchData;
import jp.co.draralor.japantransit.api.getpolelist.PoleListSearch;
import jp.co.draralor.japantransit.api.getpolelist.PoleListSearchData;
import jp.co.draralor.japantransit.api.timetable2.TimetableSearch;
import jp.co.draralor.japantransit.common.ErrorUtils;
import jp.co.draralor.japantransit.lib.CameraForBusManager;

public class TimetableFragment extends Fragment implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<String> {
	/**
	 * Static, so it is shared by every instance; onCreate and onCreateView both overwrite it with
	 * the application context.
	 */
	private static Context context;
	private static final JapanTransitPlannerUtils utils = new JapanTransitPlannerUtils();
	private static final NorikaeEnglishDefines defines = new NorikaeEnglishDefines();
	/**
	 * Static and set in onCreateView; it supplies the loader manager, the support fragment manager
	 * and RESULT_OK for the rest of the class.
	 */
	private static AppCompatActivity activity;
	/**
	 * Read each time the options menu is built; it picks the menu resource and blocks the history
	 * item when true.
	 */
	private boolean mLockFlg;
	private ProgressDialog dialog;
	/**
	 * Kept only so stopLoader can stop the loader that onCreateLoader built; it is nulled after
	 * stopping.
	 */
	private AsyncTimetableUrl loader;
	private Preferences preferences;
	/**
	 * Input handed to the loader; its node is updated every time the station changes, and
	 * departure and P are filled in only when the loader is created.
	 */
	private TimetableInputData data;
	private Node node;
	private TextView stationNameTv;
	private ViewGroup mCameraButton;
	/**
	 * Request code for the camera activity; the station input activity uses the literal 2000
	 * instead.
	 */
	private static final int RESULT_VISIONAPI_ACTIVITY = 101;
	private static final int REQUEST_MULTI_PERMISSIONS = 102;

	/**
	 * Each task is kept so its cancel method, its dialog's cancel listener and onPause can cancel
	 * it; each stays null until its first start.
	 */
	private JSONSearchTask busPoleSearchTask = null;
	private JSONSearchTask directionSearchTask = null;
	private JSONSearchTask timetableSearchTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (Context) getActivity().getApplicationContext();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent.
		View view = inflater.inflate(R.layout.fragment_timetable, null);

		activity=(AppCompatActivity)getActivity();
		context  = (Context) activity.getApplicationContext();

		data = new TimetableInputData();

		stationNameTv = (TextView) view.findViewById(R.id.station_name);
		stationNameTv.setOnClickListener(this);

		preferences = new Preferences(context);
		// Restores the last station from the "node" preference as JSON; if it cannot be read, the
		// IOException is swallowed and node keeps its previous value.
		try {
			node = new ObjectMapper().readValue(
					preferences.getPreferenceItem("node", ""), Node.class);
			data.setNode(node);
		} catch (IOException e) {
		}
		stationNameTv.setText(node != null ? node.getMainName() : "");
		if (Mlang.isArabic()) {
			stationNameTv.setGravity(Gravity.RIGHT);
		}
		view.findViewById(R.id.search_button).setOnClickListener(this);
		mCameraButton = (ViewGroup) view.findViewById(R.id.camera_button);
		mCameraButton.setOnClickListener(this);

		// Cancelling the progress dialog stops the running loader.
		dialog=utils.getProgressDialog(activity, context);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopLoader();
			}
		});

		return view;
	}

	private String getStationName() {
		return (String) stationNameTv.getText();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button:
			// An empty station name shows an error instead of starting the loader.
			if (getStationName().length() != 0) {
				// The name is saved before the search so the same station is restored the next
				// time the view is created.
				saveStationName();
				dialog.show();
				startLoader();
			} else {
				showErrorDialog(getString(R.string.an_unknown_station_name_has_been_entered_));
			}
			break;
		case R.id.station_name:
			// Opens station input with request code 2000 and the current node; onActivityResult
			// handles the returned node.
			Intent intent_sno = new Intent(context,StationNameInputActivity.class);
			intent_sno.putExtra("code", 2000);
			intent_sno.putExtra("node", node);
			startActivityForResult(intent_sno, 2000);
			break;
		case R.id.camera_button:
			// Below API 23 there are no runtime permissions, so the camera activity opens
			// directly.
			if (Build.VERSION.SDK_INT < 23) {
				showCameraForBusLibActivity();
			}else {
				checkMultiPermissions();
			}
			break;
		default:
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A new station from the input activity replaces node in both the field and data, updates
		// the label and is persisted.
		if (requestCode == 2000) {
			if (resultCode == activity.RESULT_OK) {
				node = (Node) intent.getExtras().getSerializable("node");
				data.setNode(node);
				stationNameTv.setText(node != null ? node.getMainName() : "");
				saveStationName();
			}
		}else if (requestCode == RESULT_VISIONAPI_ACTIVITY) {
			if (resultCode == activity.RESULT_OK) {
				// A null camera result shows the search error; otherwise it starts the bus pole
				// lookup chain.
				CameraForBusManager.Result result = CameraForBusManager.getResultFromIntent(intent);
				if (result != null) {
					startBusPoleSearchTask(result);
				} else {
					showSearchErrorDialog();
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Reread on every menu build; onResume invalidates the menu so a changed lock state shows
		// up when the screen returns.
		mLockFlg = Util.getLockFlg(context);
		if (mLockFlg) {
			inflater.inflate(R.menu.timetable_lock, menu);
		} else {
			inflater.inflate(R.menu.timetable, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_timetable_history:
			if (mLockFlg) {
				new SimpleMessageDialog()
						.newInstance(getString(
								R.string.this_function_is_available_in_premium_mode_))
						.show(activity.getSupportFragmentManager(), null);
			} else {
				startActivity(new Intent(context,
						TimetableHistoryActivity.class));
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Persists node as JSON, or an empty value when null, and resets TimetableResultBackFlag to 0.
	 */
	private void saveStationName() {
		preferences.onSavePreference("node",
				node != null ? node.toJsonString() : "");
		preferences.onSavePreference("TimetableResultBackFlag", 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onPause() {
		// All three tasks are cancelled with interruption allowed; their listeners' onCancelled
		// then dismisses their own dialogs.
		cancelBusPoleSearchTask();
		cancelDirectionSearchTask();
		cancelTimetableSearchTask();
		super.onPause();
	}

	@Override
	public void onStop(){
		super.onStop();
		// Dismisses the loader's progress dialog and stops the loader, so no load carries on past
		// onStop.
		dialogEnd();
		stopLoader();
	}

	private void startLoader() {
		// Destroying id 21 first forces initLoader to call onCreateLoader again, so every search
		// uses the current station name. Without it, an existing loader would be reused with old
		// input.
		activity.getLoaderManager().destroyLoader(21);
		activity.getLoaderManager().initLoader(21,
				null, this);
	}

	private void stopLoader() {
		if (loader != null) {
			loader.stopLoading();
			loader = null;
		}
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		// The departure comes from the label text at creation time, and P is reset to 0 for every
		// new search.
		data.setDeparture(getStationName());
		data.setP(0);
		loader = new AsyncTimetableUrl(context, data);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String json) {
		// The finished loader is destroyed so the next startLoader builds a new one.
		activity.getLoaderManager().destroyLoader(21);
		if (json != null) {
			// The progress dialog is handed to the parser with the node instead of being dismissed
			// here.
			new TimetableJSONParse(activity, dialog, node).jsonParse(json);
		} else {
			dialogEnd();
			//エラーのときはUIスレッドを確保してからダイアログの処理をするようにする
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					showSearchErrorDialog();
				}
			});
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}

	private void dialogEnd() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Arguments are optional. A "data" map with "station" builds a node from that name, used
		// twice. A "node" argument is handled second, so it wins when both are present, and only
		// that path saves to preferences.
		Bundle bundle = getArguments();
		if (bundle == null) {
			return;
		}

		if (bundle.getSerializable("data") != null) {
			// This local shadows the field, so the field is reached through this.data below.
			HashMap<String,String> data = (HashMap<String, String>) bundle.getSerializable("data");
			if (data.containsKey("station")) {
				String stationName = data.get("station");
				node = new Node("R",new String[]{stationName,stationName});
				this.data.setNode(node);
				stationNameTv.setText(stationName);
			}
		}

		if (bundle.getSerializable("node") != null) {
			node = (Node) bundle.getSerializable("node");
			data.setNode(node);
			stationNameTv.setText(node != null ? node.getMainName() : "");
			saveStationName();
		}
	}

	/**
	 * For each of camera and fine location not yet granted: on the first attempt (its flag
	 * defaults to true and is then cleared) it is requested. Later it is requested only if the
	 * rationale should be shown; otherwise it counts as denied. For example, camera granted and
	 * location refused with no rationale gives deniedList [location] and a message, with no
	 * request.
	 */
	private void checkMultiPermissions() {
		ArrayList<String> requestList = new ArrayList<>();
		ArrayList<String> deniedList = new ArrayList<>();

		// カメラパーミッション許諾判定
		if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (preferences.getPreferenceItem("CAMERA_FIRST_FLG", true)) {
				preferences.onSavePreference("CAMERA_FIRST_FLG", false);
				requestList.add(android.Manifest.permission.CAMERA);
			} else {
				if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
					requestList.add(android.Manifest.permission.CAMERA);
				} else {
					deniedList.add(android.Manifest.permission.CAMERA);
				}
			}
		}
		// 位置情報パーミッション許諾判定
		if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (preferences.getPreferenceItem("ACCESS_FINE_LOCATION_FIRST_FLG", true)) {
				preferences.onSavePreference("ACCESS_FINE_LOCATION_FIRST_FLG", false);
				requestList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
			} else {
				if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
					requestList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
				} else {
					deniedList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
				}
			}
		}

		// Any denied permission stops the flow with a message, even if another permission could
		// still be requested.
		if (!deniedList.isEmpty()) {
			showUnauthorizedMessageDialog(deniedList);
			return;
		}

		if (!requestList.isEmpty()) {
			requestPermissions(requestList.toArray(new String[0]), REQUEST_MULTI_PERMISSIONS);
			return;
		}

		// Reached only when both permissions are already granted.
		showCameraForBusLibActivity();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_MULTI_PERMISSIONS) {
			// Android delivers empty arrays when the request is interrupted; nothing happens then.
			if (grantResults.length > 0) {
				ArrayList<String> deniedList = new ArrayList<>();
				for (int i = 0; i < permissions.length; i++) {
					// Only camera and fine location results are checked; the camera opens only if
					// neither was refused.
					if ((permissions[i].equals(android.Manifest.permission.CAMERA))
							|| (permissions[i].equals(android.Manifest.permission.ACCESS_FINE_LOCATION))) {
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
							deniedList.add(permissions[i]);
						}
					}
				}

				if (deniedList.size() == 0) {
					showCameraForBusLibActivity();
				}else{
					showUnauthorizedMessageDialog(deniedList);
				}
			}
		}
	}

	private void showUnauthorizedMessageDialog(ArrayList<String> permissions) {
		if (activity.isFinishing()) {
			return;
		}

		// Joins lowercased names with " / ", e.g. both refused gives "camera / location
		// information" inserted into the format string.
		StringBuilder sb = new StringBuilder();
		for (String permission : permissions) {
			if (sb.length() != 0) {
				sb.append(" / ");
			}
			if (permission.equals (android.Manifest.permission.CAMERA)) {
				sb.append(getString(R.string.camera).toLowerCase());
			}else if (permission.equals (android.Manifest.permission.ACCESS_FINE_LOCATION)) {
				sb.append(getString(R.string.location_information).toLowerCase());
			}
		}
		String message = String.format(getString(R.string.__permission_is_required_for_this_function_), sb.toString());
		SimpleMessageDialog dialog = new SimpleMessageDialog().newInstance(message);
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.add(dialog, "unauthorized");
		// Allowing state loss lets the dialog be added even after the activity has saved its
		// state.
		transaction.commitAllowingStateLoss();
	}

	private void showCameraForBusLibActivity() {
		// Location must be enabled before the camera activity starts; otherwise an error is shown
		// instead.
		if (MyLocationManager.isGPSEnabled(context)) {
			startActivityForResult(CameraForBusManager.makeIntent(activity), RESULT_VISIONAPI_ACTIVITY);
		}else{
			showErrorDialog(getString(R.string.please_enable_location_information_in_system_settings_));
		}
	}

	/**
	 * Looks up bus poles for the recognized name and coordinates. One pole with one route and one
	 * direction goes straight to a timetable search. One pole and one route with several
	 * directions opens the direction list. Several routes or several poles open the pole list.
	 * Zero poles, routes or directions fall back to a direction search.
	 */
	private void startBusPoleSearchTask(final CameraForBusManager.Result result) {
		busPoleSearchTask = new JSONSearchTask(context, new JSONSearchTask.Listener() {
			// Each listener owns its progress dialog, created in onPreExecute and dismissed on
			// cancel, failure or after onSuccess.
			jp.co.draralor.japantransit.Tool.view.ProgressDialog dialog;

			@Override
			public void onPreExecute() {
				dialog = jp.co.draralor.japantransit.Tool.view.ProgressDialog.newInstance(getString(R.string.loading___));
				dialog.setListener(new ProgressDialogListener() {
					@Override
					public void onCancel() {
						// Cancelling the dialog cancels this task, which leads back to onCancelled
						// dismissing it.
						cancelBusPoleSearchTask();
					}
				});
				dialog.show(activity.getSupportFragmentManager(), "bus_pole_search");
			}

			@Override
			public void onCancelled() {
				dialog.dismiss();
			}

			@Override
			public void onFailed(int result) {
				dialog.dismiss();
				showErrorDialog(ErrorUtils.getErrorText(context, result));
			}

			@Override
			public void onSuccess(String json) {
				try {
					PoleListSearchData.Response response = PoleListSearchData.Response.fromJsonString(json);
					// A status of 0 is treated as success; anything else, or any exception while
					// parsing, shows the search error.
					if (response.getResponse_info().getStatus() == 0) {
						int results = response.numberOfResults();
						Logger.d("results = " + results);

						if (results == 1) {
							PoleListSearchData.Result resultJson = response.getResults().get(0);
							int busRoutes = resultJson.numberOfBusRoutes();
							Logger.d("bus_routes = " + busRoutes);

							if (busRoutes == 1) {
								PoleListSearchData.BusRoute busRoute = resultJson.getBus_routes().get(0);
								int directions = busRoute.numberOfDirections();
								Logger.d("directions = " + directions);

								if (directions == 1) {
									startTimetableSearchTaskFromBusPoleSearchResult(resultJson);
								} else if (directions > 1) {
									showDirectionListActivityFromBusPoleSearchResult(result.getMl_name(), resultJson);
								}else {
									startDirectionSearchTask(result);
								}
							} else if (busRoutes > 1){
								showBusPoleListActivity(result.getMl_name(), response.getResults());
							}else {
								startDirectionSearchTask(result);
							}
						} else if (results > 1){
							showBusPoleListActivity(result.getMl_name(), response.getResults());
						}else{
							startDirectionSearchTask(result);
						}
					}else{
						showSearchErrorDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showSearchErrorDialog();
				}
				// Dismissed after every branch, including the error paths.
				dialog.dismiss();
			}
		});
		// The request uses the Japanese name and the search coordinates from the camera result.
		String url = PoleListSearch.makeUrl(context,
				result.getJa_name(),
				result.getLatForSearch(),
				result.getLonForSearch());
		busPoleSearchTask.execute(url);
	}

	private void cancelBusPoleSearchTask() {
		if (busPoleSearchTask != null) {
			busPoleSearchTask.cancel(true);
		}
	}

	private void showBusPoleListActivity(String name, ArrayList<PoleListSearchData.Result> results) {
		Intent intent = new Intent(context, BusPoleListActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("list", results);
		startActivity(intent);
	}

	private void showDirectionListActivityFromBusPoleSearchResult(String name, PoleListSearchData.Result result) {
		Intent intent = new Intent(context, DirectionListActivity.class);
		// Appends the first pole entry in parentheses, e.g. name "A" and pole "B" give "A (B)".
		intent.putExtra("name", name + " (" + result.getPole()[0] + ")");
		intent.putExtra("list", result.toDirectionSearchResults());
		startActivity(intent);
	}

	/**
	 * Used when the pole search gives no usable single route; on status 0 it lists directions
	 * under the multilingual name, otherwise it shows the search error.
	 */
	private void startDirectionSearchTask(final CameraForBusManager.Result result) {
		directionSearchTask = new JSONSearchTask(context, new JSONSearchTask.Listener() {
			jp.co.draralor.japantransit.Tool.view.ProgressDialog dialog;

			@Override
			public void onPreExecute() {
				dialog = jp.co.draralor.japantransit.Tool.view.ProgressDialog.newInstance(getString(R.string.loading___));
				dialog.setListener(new ProgressDialogListener() {
					@Override
					public void onCancel() {
						cancelDirectionSearchTask();
					}
				});
				dialog.show(activity.getSupportFragmentManager(), "direction_search");
			}

			@Override
			public void onCancelled() {
				dialog.dismiss();
			}

			@Override
			public void onFailed(int result) {
				dialog.dismiss();
				showErrorDialog(ErrorUtils.getErrorText(context, result));
			}

			@Override
			public void onSuccess(String json) {
				try {
					// Parsed with a new ObjectMapper, unlike the pole response, which has its own
					// fromJsonString.
					DirectionSearchData.Response response = new ObjectMapper().readValue(json, DirectionSearchData.Response.class);
					if (response.getResponse_info().getStatus() == 0) {
						showDirectionListActivityFromDirectionSearchResult(result.getMl_name(), response.getResults());
					}else{
						showSearchErrorDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showSearchErrorDialog();
				}
				dialog.dismiss();
			}
		});
		String url = DirectionSearch.makeUrl(context,
				result.getJa_name(),
				result.getLatForSearch(),
				result.getLonForSearch());
		directionSearchTask.execute(url);
	}

	private void cancelDirectionSearchTask() {
		if (directionSearchTask != null) {
			directionSearchTask.cancel(true);
		}
	}

	private void showDirectionListActivityFromDirectionSearchResult(String name, ArrayList<DirectionSearchData.Result> results) {
		Intent intent = new Intent(context, DirectionListActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("list", results);
		startActivity(intent);
	}

	private void startTimetableSearchTaskFromBusPoleSearchResult(final PoleListSearchData.Result result) {
		// Its onSuccess passes the dialog on to TimetableJSONParse2 rather than dismissing it,
		// along with a node built from the first route and the pole array.
		timetableSearchTask = new JSONSearchTask(context, new JSONSearchTask.Listener() {
			jp.co.draralor.japantransit.Tool.view.ProgressDialog dialog;

			@Override
			public void onPreExecute() {
				dialog = jp.co.draralor.japantransit.Tool.view.ProgressDialog.newInstance(getString(R.string.loading___));
				dialog.setListener(new ProgressDialogListener() {
					@Override
					public void onCancel() {
						cancelTimetableSearchTask();
					}
				});
				dialog.show(activity.getSupportFragmentManager(), "timetable_search");
			}

			@Override
			public void onCancelled() {
				dialog.dismiss();
			}

			@Override
			public void onFailed(int result) {
				dialog.dismiss();
				showErrorDialog(ErrorUtils.getErrorText(context, result));
			}

			@Override
			public void onSuccess(String json) {
				new TimetableJSONParse2(activity,
						dialog,
						result.getBus_routes().get(0).toNode(),
						result.getPole()).jsonParse(json);
			}
		});

		// Only called after the caller saw exactly one route with exactly one direction, so these
		// get(0) calls match that check.
		PoleListSearchData.Direction direction = result.getBus_routes().get(0).getDirection().get(0);
		// From, rosen and dir each take their first element, or null when their array is empty;
		// the page argument is 0.
		String from = direction.getFrom().length > 0 ? direction.getFrom()[0] : null;
		String rosen = direction.getRosen().length > 0 ? direction.getRosen()[0] : null;
		String dir = direction.getDir().length > 0 ? direction.getDir()[0] : null;

		String url = TimetableSearch.makeUrl(context, 0, from, rosen, dir);
		timetableSearchTask.execute(url);
	}

	private void cancelTimetableSearchTask() {
		if (timetableSearchTask != null) {
			timetableSearchTask.cancel(true);
		}
	}

	private void showErrorDialog(String message) {
		// No dialog is added once the activity is finishing.
		if (activity.isFinishing()) {
			return;
		}

		ErrorDialogFragment dialog = new ErrorDialogFragment();

		Bundle args = new Bundle();
		args.putString("message", message);
		dialog.setArguments(args);

		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.add(dialog, null);
		transaction.commitAllowingStateLoss();
	}

	private void showSearchErrorDialog() {
		// Generic message shared by the empty, bad-status and parse-failure paths.
		showErrorDialog(getString(R.string.could_not_obtain_information_));
	}
}
