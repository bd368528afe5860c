/*
 * Activity that walks the user through picking one station each for departure (F), up to four
 * stopovers (K1–K4) and arrival (T), from candidate lists read out of the "json" intent extra. The
 * processFlg state machine picks which list is shown: each click stores the chosen Node in the
 * slot of the nodes array for that step and in _InputData, then changeProcessFlg moves to the next
 * step whose list is non-null. A list with exactly one candidate is chosen automatically, with no
 * click. Once arrival is set, loader 10 runs and its result goes to RouteJSONParse, or to an error
 * dialog when it is null. The back key steps back to the nearest earlier list with more than one
 * candidate.
 */
package jp.co.draralor.japantransit.Route.Possible;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import jp.co.draralor.japantransit.JSON.Node;
import jp.co.draralor.japantransit.JSON.NodesCandidates;
import jp.co.draralor.japantransit.JSON.RouteSearchResponseData;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Route.JSON.AsyncRouteUrl;
import jp.co.draralor.japantransit.Route.JSON.InputData;
import jp.co.draralor.japantransit.Route.JSON.RouteJSONParse;
import jp.co.draralor.japantransit.Tool.JapanTransitPlannerUtils;
import jp.co.draralor.japantransit.Tool.error.ErrorDialogFragment;
import jp.co.draralor.japantransit.Util.TextUtil;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 駅名選択リストです
 */
public class StationNameSelectionListActivity extends AppCompatActivity implements
		LoaderManager.LoaderCallbacks<String> {

	/** 処理フラグ */
	private static final int END = 0;
	/**
	 * Step flags. F, K1–K4 and T map to nodes slots 0, 1–4 and 5 in setStationName; END marks that
	 * the route request has been started.
	 */
	private static final int F = 1;
	private static final int T = 2;
	private static final int K1 = 3;
	private static final int K2 = 4;
	private static final int K3 = 5;
	private static final int K4 = 6;

	/** 選択されたノード */
	private Node[] nodes = new Node[6];

	/** 各ノードのリスト */
	private List<Node> fList, tList, k1List, k2List, k3List, k4List;

	/** 入力データ */
	private InputData _InputData;

	/** 処理フラグ */
	private int processFlg, keepFlg;

	/** ツールバー */
	private Toolbar toolbar;

	/** タイトルをセットするテキストビュー */
	private TextView toolbarTitle;

	/** リストビュー */
	private StickyListHeadersListView _ListView;

	/** リストビューアダプター */
	private NodesStickyListAdapter _NodesStickyListAdapter;

	/** コンテキスト */
	private Context _Context;

	/** アクティビティ */
	private AppCompatActivity _Activity;

	/** ユーティリティ */
	private final static JapanTransitPlannerUtils utils = new JapanTransitPlannerUtils();
	/**
	 * Progress dialog shown while the route request runs; init makes cancelling it stop the
	 * loader.
	 */
	private ProgressDialog _ProgressDialog;

	/** 処理 */
	private AsyncRouteUrl _Loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of the calls below matters: the candidate lists must be built by
		// setStationNameList before setListAdapter reads them, and the views must be found before
		// the adapter is attached.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_name_select_list);

		// 変数の初期化
		init();

		// Viewの宣言
		findViews();

		// ツールバーをヘッダー部分にセット
		setToolbar();

		// 駅名のリストを作成
		setStationNameList();

		// ListViewにListAdapterを設定
		setListAdapter();
	}

	/**
	 * 変数の初期化
	 */
	protected void init() {
		_Activity = this;
		_Context = getApplicationContext();
		_InputData = new InputData();
		// Stopover names start as empty strings, so stopovers that the flow skips still hold a
		// value.
		_InputData.setStopoverStation1("");
		_InputData.setStopoverStation2("");
		_InputData.setStopoverStation3("");
		_InputData.setStopoverStation4("");
		_ProgressDialog = utils.getProgressDialog(_Activity, _Context);

		_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// ローダーを止める
				onStopLoader();
			}
		});
		// The flow starts at departure; keepFlg of -1 means no step has been left yet.
		processFlg = F;
		keepFlg = -1;
	}

	/**
	 * Viewの宣言
	 */
	protected void findViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		_ListView = (StickyListHeadersListView) findViewById(R.id.list_view);
		_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 範囲外の場合はなにもしない
				if (_NodesStickyListAdapter.getNodes().size() <= position) {
					return;
				}

				// 選択された項目が無い場合はなにもしない
				Node node = _NodesStickyListAdapter.getNodes().get(position);
				if (node == null) {
					return;
				}

				//通常の処理に戻っている場合は一つ戻す
				if(processFlg == END){
					processFlg = keepFlg;
				}

				// 選択された駅名をセット
				setStationName(node);

				// 処理フラグを一つ進める
				changeProcessFlg();
				// Intermediate steps only swap the list. Reaching END shows the dialog and starts
				// the request.
				switch (processFlg) {
				case T:
				case K1:
				case K2:
				case K3:
				case K4:
					setListAdapter();
					break;
				case END:
					_ProgressDialog.show();
					onStartLoader();
					break;
				}
			}
		});
	}

	/**
	 * ツールバーをヘッダー部分にセット
	 */
	protected void setToolbar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * 駅名のリストを作成
	 */
	protected void setStationNameList() {
		// Intentを取得
		Intent input = getIntent();
		ObjectMapper mapper = new ObjectMapper();

		try {
			// The "nodes" extra fills the six slots; on an IOException the empty six-slot array is
			// kept.
			nodes = mapper.readValue(
					input.getStringExtra("nodes"), Node[].class);
		} catch (IOException e) {
		}
		/**
		 * 候補ノードの作成
		 */
		try {
			// Any failure here leaves all six candidate lists null.
			NodesCandidates nodes_candidates = new ObjectMapper().readValue(input.getStringExtra("json"),RouteSearchResponseData.class).getNodes_candidates();
			// A list stays null when has() returns false. changeProcessFlg relies on null to skip
			// that stopover.
			fList = (nodes_candidates.getF().has()) ? nodes_candidates.getF().sort(0) : null;
			k1List = (nodes_candidates.getK1().has()) ? nodes_candidates.getK1().sort(1) : null;
			k2List = (nodes_candidates.getK2().has()) ? nodes_candidates.getK2().sort(2) : null;
			k3List = (nodes_candidates.getK3().has()) ? nodes_candidates.getK3().sort(3) : null;
			k4List = (nodes_candidates.getK4().has()) ? nodes_candidates.getK4().sort(4) : null;
			tList = (nodes_candidates.getT().has()) ? nodes_candidates.getT().sort(5) : null;
		} catch (Exception e) {
		}
	}

	/**
	 * リストビューにリストアダプターを設定
	 */
	private void setListAdapter() {
		// 出発・経由地・到着のどのリストを更新するか
		switch (processFlg) {
		case F:
			// A single candidate is taken automatically, and the method recurses for the next
			// step. Example: fList of size 1, k1List null and tList of size 3 give F auto-picked,
			// then the step becomes T and the arrival list is shown.
			if (fList.size() == 1) {
				_InputData.setNodes(nodes);
				nodes[0] = fList.get(0);
				_InputData.setDepartureStation(fList.get(0).getMainName());
				changeProcessFlg();
				try {
					setListAdapter();
				} finally {
				}
			} else {
				toolbarTitle.setText(getString(R.string.departing_station));
				_NodesStickyListAdapter = new NodesStickyListAdapter(this);
				_NodesStickyListAdapter.setNodes(fList);
				_ListView.setAdapter(_NodesStickyListAdapter);
			}
			break;
		case T:
			// A single arrival candidate sets END directly, without going through
			// changeProcessFlg, and starts the request at once. keepFlg therefore still holds the
			// step before T.
			if (tList.size() == 1) {
				_InputData.setNodes(nodes);
				nodes[5] = tList.get(0);
				_InputData.setArrivalStation(tList.get(0).getMainName());
				processFlg = END;
				_ProgressDialog.show();
				onStartLoader();
			} else {
				toolbarTitle.setText(getString(R.string.arriving_station));
				_NodesStickyListAdapter = new NodesStickyListAdapter(this);
				_NodesStickyListAdapter.setNodes(tList);
				_ListView.setAdapter(_NodesStickyListAdapter);
			}
			break;
		case K1:
			// Each stopover step behaves like the departure step: one candidate is auto-picked and
			// recursion continues, otherwise the list is shown under a numbered title.
			if (k1List != null && k1List.size() == 1) {
				_InputData.setNodes(nodes);
				nodes[1] = k1List.get(0);
				_InputData
						.setStopoverStation1(k1List.get(0).getMainName());
				changeProcessFlg();
				setListAdapter();
			} else {
				toolbarTitle.setText(TextUtil.getStopoverStationText(_Context, 1));
				_NodesStickyListAdapter = new NodesStickyListAdapter(this);
				_NodesStickyListAdapter.setNodes(k1List);
				_ListView.setAdapter(_NodesStickyListAdapter);
			}
			break;
		case K2:
			if (k2List != null && k2List.size() == 1) {
				_InputData.setNodes(nodes);
				nodes[2] = k2List.get(0);
				_InputData
						.setStopoverStation2(k2List.get(0).getMainName());
				changeProcessFlg();
				setListAdapter();
			} else {
				toolbarTitle.setText(TextUtil.getStopoverStationText(_Context, 2));
				_NodesStickyListAdapter = new NodesStickyListAdapter(this);
				_NodesStickyListAdapter.setNodes(k2List);
				_ListView.setAdapter(_NodesStickyListAdapter);
			}
			break;
		case K3:
			if (k3List != null && k3List.size() == 1) {
				_InputData.setNodes(nodes);
				nodes[3] = k3List.get(0);
				_InputData
						.setStopoverStation3(k3List.get(0).getMainName());
				changeProcessFlg();
				setListAdapter();
			} else {
				toolbarTitle.setText(TextUtil.getStopoverStationText(_Context, 3));
				_NodesStickyListAdapter = new NodesStickyListAdapter(this);
				_NodesStickyListAdapter.setNodes(k3List);
				_ListView.setAdapter(_NodesStickyListAdapter);
			}
			break;
		case K4:
			if (k4List != null && k4List.size() == 1) {
				_InputData.setNodes(nodes);
				nodes[4] = k4List.get(0);
				_InputData
						.setStopoverStation4(k4List.get(0).getMainName());
				changeProcessFlg();
				setListAdapter();
			} else {
				toolbarTitle.setText(TextUtil.getStopoverStationText(_Context, 4));
				_NodesStickyListAdapter = new NodesStickyListAdapter(this);
				_NodesStickyListAdapter.setNodes(k4List);
				_ListView.setAdapter(_NodesStickyListAdapter);
			}
			break;
		}
	}

	/**
	 * 処理フラグを変更する
	 */
	private void changeProcessFlg() {
		/**
		 * 処理フラグを変更
		 */
		keepFlg = processFlg;
		// keepFlg records the step being left, so END can later be undone. Stopovers are visited
		// in order, and the first null list jumps straight to T. Example: from F, with k1List
		// non-null and k2List null, the steps go F to K1, then K1 to T.
		switch (processFlg) {
		case F:
			if (k1List != null) {
				processFlg = K1;
			} else {
				processFlg = T;
			}
			break;
		case K1:
			if (k2List != null) {
				processFlg = K2;
			} else {
				processFlg = T;
			}
			break;
		case K2:
			if (k3List != null) {
				processFlg = K3;
			} else {
				processFlg = T;
			}
			break;
		case K3:
			if (k4List != null) {
				processFlg = K4;
			} else {
				processFlg = T;
			}
			break;
		case K4:
			processFlg = T;
			break;
		case T:
			processFlg = END;
			break;
		} // End Switch
	}

	/**
	 * 選択された駅名をセット
	 * 
	 * @param node
	 */
	private void setStationName(final Node node) {

		// Writes the chosen node into the slot for the current step. It must run before
		// changeProcessFlg advances the flag.
		switch (processFlg) {
		case F:
			nodes[0] = node;
			_InputData.setDepartureStation(node.getMainName());
			break;
		case T:
			nodes[5] = node;
			_InputData.setArrivalStation(node.getMainName());
			break;
		case K1:
			nodes[1] = node;
			_InputData
					.setStopoverStation1(node.getMainName());
			break;
		case K2:
			nodes[2] = node;
			_InputData
					.setStopoverStation2(node.getMainName());
			break;
		case K3:
			nodes[3] = node;
			_InputData
					.setStopoverStation3(node.getMainName());
			break;
		case K4:
			nodes[4] = node;
			_InputData
					.setStopoverStation4(node.getMainName());
			break;
		} // End Switch
		_InputData.setNodes(nodes);
	}

	/** 戻るボタンが押された時の処理 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes the activity from any step.
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns to the closest earlier step whose list has more than one candidate.
		// Steps that were auto-picked are passed over.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 通常の処理に戻っている場合は一つ戻す
			if(processFlg == END){
				processFlg = keepFlg;
			}
			switch (processFlg) {
			// 出発駅選択画面の場合
			case F:
				// Back on departure leaves the activity.
				finish();
				break;
			// 経由地選択画面で一つ目の経由地の場合
			case K1:
				if (fList != null && fList.size() > 1) {
					processFlg = F;
				}
				// If no earlier step had a real choice, the flag is unchanged and the activity
				// finishes instead.
				if(processFlg != K1){
					setListAdapter();
				}else{
					finish();
				}
				break;
			// 経由地選択画面で二つ目の経由地の場合
			case K2:
				if (k1List != null && k1List.size() > 1) {
					processFlg = K1;
				} else if (fList != null && fList.size() > 1) {
					processFlg = F;
				}
				if(processFlg != K2){
					setListAdapter();
				}else{
					finish();
				}
				break;
			// 経由地選択画面で三つ目の経由地の場合
			case K3:
				if (k2List != null && k2List.size() > 1) {
					processFlg = K2;
				} else if (k1List != null && k1List.size() > 1) {
					processFlg = K1;
				} else if (fList != null && fList.size() > 1) {
					processFlg = F;
				}
				if(processFlg != K3){
					setListAdapter();
				}else{
					finish();
				}
				break;
			// 経由地選択画面で四つ目の経由地の場合
			case K4:
				if (k3List != null && k3List.size() > 1) {
					processFlg = K3;
				} else if (k2List != null && k2List.size() > 1) {
					processFlg = K2;
				} else if (k1List != null && k1List.size() > 1) {
					processFlg = K1;
				} else if (fList != null && fList.size() > 1) {
					processFlg = F;
				}
				if(processFlg != K4){
					setListAdapter();
				}else{
					finish();
				}
				break;
			// 到着駅選択画面の場合
			case T:
				// Example: at T with k4List null, k3List of size 1 and k2List of size 3, the flow
				// returns to K2.
				if (k4List != null && k4List.size() > 1) {
					processFlg = K4;
				} else if (k3List != null && k3List.size() > 1) {
					processFlg = K3;
				} else if (k2List != null && k2List.size() > 1) {
					processFlg = K2;
				} else if (k1List != null && k1List.size() > 1) {
					processFlg = K1;
				} else if (fList != null && fList.size() > 1) {
					processFlg = F;
				}
				if(processFlg != T){
					setListAdapter();
				}else{
					finish();
				}
				break;
			} // End Switch
			// The back key is always consumed. Other keys return false so they get default
			// handling.
			return true;
		} // End Switch
		return false;
	}

	/**
	 * 
	 * Loader関連 〜処理開始や終了〜
	 * 
	 */
	/** 処理を開始 */
	private void onStartLoader() {
		// initLoader reuses an existing loader with the same id. Destroying id 10 first forces
		// onCreateLoader to build a fresh AsyncRouteUrl for every request.
		getLoaderManager().destroyLoader(10);
		getLoaderManager().initLoader(10, null, this);

	}

	/** ローダーを止める */
	private void onStopLoader() {
		// Stops the running AsyncRouteUrl and drops the reference. It is called from dialog
		// cancel, onResume and onStop.
		if (_Loader != null) {
			_Loader.stopLoading();
			_Loader = null;
		}

	}

	@Override
	public Loader<String> onCreateLoader(final int id, Bundle args) {
		// The loader is kept in _Loader so onStopLoader can stop it.
		_Loader = new AsyncRouteUrl(_Context, 0);
		return _Loader;
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String result) {

		/**
		 * 結果を受け取った時の処理
		 */
		// レスポンスがネットから受信できた
		if (result != null) {
			// A non-null result goes to RouteJSONParse together with the progress dialog and the
			// chosen nodes.
			RouteJSONParse routeJSONParse = new RouteJSONParse(
					_Activity, _ProgressDialog, nodes);
			routeJSONParse.jsonParse(result);

		} else {
			/**
			 * エラーダイアログ
			 */
			onEndDialog();

			// The error dialog is added in a posted Runnable, so the fragment transaction runs
			// after this callback returns. commitAllowingStateLoss avoids the exception thrown
			// when the state has already been saved.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					final ErrorDialogFragment fragment = new ErrorDialogFragment();
					final Bundle bundle = new Bundle();
					bundle.putString("message",
							getString(R.string.could_not_obtain_information_));
					fragment.setArguments(bundle);

					final FragmentManager manager = getSupportFragmentManager();
					final FragmentTransaction transaction = manager
							.beginTransaction();
					transaction.add(fragment, null);
					transaction.commitAllowingStateLoss();
				}
			});
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On return to the activity, END is undone and any pending request and dialog are cleared.
		// This leaves the user back on the last selection step.
		if(processFlg == END){
			processFlg = keepFlg;
		}
		onStopLoader();
		onEndDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the request and dismisses the dialog while the activity is no longer visible.
		onStopLoader();
		onEndDialog();

	}

	private void onEndDialog() {
		// The null check lets this run even before init has created the dialog.
		if (_ProgressDialog != null) {
			_ProgressDialog.dismiss();
		}

	}

	/**
	 * 処理フラグの文字列を取得
	 * 
	 * @param flg
	 *            処理フラグ
	 * 
	 * @return 処理フラグの文字列
	 */
	private String getProcessName(final int flg) {
		// Returns the constant's name for a flag, or an empty string for any other value.
		String result = "";
		switch (flg) {
		case F:
			result = "F";
			break;
		case K1:
			result = "K1";
			break;
		case K2:
			result = "K2";
			break;
		case K3:
			result = "K3";
			break;
		case K4:
			result = "K4";
			break;
		case T:
			result = "T";
			break;
		case END:
			result = "END";
			break;
		}
		return result;
	}
}
