/*
 * Lists the candidate departure stations from a timetable search response and fetches the
 * timetable for the station the user picks. init reads an optional station node, an optional
 * platform array and the response JSON from the Intent extras, and takes the E candidate list.
 * setStationList sorts that list and shows it in a sticky-header list through
 * NodesStickyListAdapter. A tap stores the chosen node, fills the shared TimetableInputData, shows
 * the progress dialog and restarts loader 22. onLoadFinished passes the response to
 * TimetableJSONParse or shows an error dialog, and onStop dismisses the dialog and stops the
 * loader.
 */
package jp.co.draralor.japantransit.Timetable.Possible;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import jp.co.draralor.japantransit.JSON.JTPJSONObject;
import jp.co.draralor.japantransit.JSON.Node;
import jp.co.draralor.japantransit.JSON.TimetableSearchResponseData;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Route.Possible.NodesStickyListAdapter;
import jp.co.draralor.japantransit.Timetable.JSON.AsyncTimetableUrl;
import jp.co.draralor.japantransit.Timetable.JSON.TimetableInputData;
import jp.co.draralor.japantransit.Timetable.JSON.TimetableJSONParse;
import jp.co.draralor.japantransit.Tool.JapanTransitPlannerUtils;
import jp.co.draralor.japantransit.Tool.NorikaeEnglishDefines;
import jp.co.draralor.japantransit.Tool.error.ErrorDialogFragment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@SuppressWarnings("CanBeFinal")
public class StationPossibleActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<String> {

    // 汎用のユーティリティ
    private final static JapanTransitPlannerUtils utils = new JapanTransitPlannerUtils();
    // 英語版対応の定義
    private final static NorikaeEnglishDefines norikaeDefines = new NorikaeEnglishDefines();

    /** このアクティビティの参照 */
    private AppCompatActivity activity;
    /** Context */
    private Context context;
    /**
     * Set in onCreateLoader and cleared by stopLoader, so it refers to the current load only while
     * one is running.
     */
    private AsyncTimetableUrl loader;
    /** JSONデータ */
    private TimetableSearchResponseData data;
    /** 駅データ */
    private Node node;
    /** 乗り場 */
    private String[] platform;
    /** 出発駅候補リスト */
    private List<Node> possibleStations;
    /** ポップアップダイアログ */
    private ProgressDialog dialog;
    /** Inputクラス */
    private TimetableInputData inputData;

    /** ツールバー */
    private Toolbar toolbar;
    /** 出発駅候補リストView */
    private StickyListHeadersListView possibleStationsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable_possible_stations);
        findViews();
        initToolbar();
        // init must run before setStationList, because it fills possibleStations and creates the
        // dialog and inputData that the item listener uses.
        init();
        setStationList();
    }

    /**
     * 画面を表示したときの処理
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * レジュームしたときの処理
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 終了したときの処理
     */
    @Override
    protected void onStop() {
        super.onStop();
        dialogEnd();
        stopLoader();
    }

    /**
     * リスタートしたときの処理
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 破棄したときの処理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Viewの取得
     */
    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        possibleStationsListView = findViewById(R.id.possible_stations_list);
    }

    /**
     * ツールバーセットアップ
     */
    private void initToolbar() {
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.possible_departing_stations));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * 初期化
     */
    private void init() {
        activity = this;
        Context appContext = getApplicationContext();
        context = appContext;

        // Bundle受け取り
        if (getIntent().hasExtra("node")) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                node = mapper.readValue(getIntent().getStringExtra("node"), Node.class);
            } catch (Exception e) {
                // Do nothing
            }
        }
        if (getIntent().hasExtra("platform")) {
            platform = getIntent().getStringArrayExtra("platform");
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            data = mapper.readValue(getIntent().getStringExtra("json"), TimetableSearchResponseData.class);
        } catch (Exception e) {
            // Do nothing
        }
        // The "json" extra must parse: a failure above leaves data null, and this line then has
        // nothing to read from.
        possibleStations = data.getCandidates().getE();

        // Inputクラス
        inputData = new TimetableInputData();

        // ポップアップダイアログ
        dialog = utils.getProgressDialog(activity, appContext);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                stopLoader();
            }

        });
    }

    /**
     * 駅リストセットアップ
     */
    private void setStationList() {
        NodesStickyListAdapter adapter = new NodesStickyListAdapter(context);
        // The tap reads the same sorted list that the adapter shows.
        possibleStations = JTPJSONObject.sortNodes(possibleStations, 6);
        adapter.setNodes(possibleStations);
        possibleStationsListView.setAdapter(adapter);
        possibleStationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 選択された駅取得
                node = possibleStations.get(position);

                // Inputセット
                inputData.setNode(node);
                // The departure text includes the company name, which tells apart stations with
                // the same main name.
                inputData.setDeparture(node.getMainNameWithCompany(context));

                // 処理実行
                dialog.show();
                onStartLoader();
            }

        });
    }

    /**
     * ローダースタート
     */
    private void onStartLoader() {
        // Destroying loader 22 before initLoader forces a new loader built from the current
        // inputData on every tap.
        getLoaderManager().destroyLoader(22);
        getLoaderManager().initLoader(22, null, this);
    }

    /**
     * ローダーストップ
     */
    private void stopLoader() {
        if (loader != null) {
            loader.stopLoading();
            loader = null;
        }
    }

    /**
     * ローダー作成
     */
    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // P is reset to 0 before every load, and the loader is kept so that stopLoader can stop
        // it.
        inputData.setP(0);
        loader = new AsyncTimetableUrl(context, inputData);
        return loader;
    }

    /**
     * ローダー終了時処理
     */
    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // The loader is destroyed straight away so that the next tap starts a new one; a null
        // result string means the fetch failed.
        getLoaderManager().destroyLoader(22);
        if (data != null) {
            // 取得したデータからリスト作成
            TimetableJSONParse jsonParseTask = new TimetableJSONParse(activity, dialog, node, platform);
            jsonParseTask.jsonParse(data);
        } else {
            // データ取得失敗
            dialogEnd();
            // Posting defers the fragment transaction until after this callback, and
            // commitAllowingStateLoss does not throw when the state has already been saved.
            Handler handler = new Handler();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ErrorDialogFragment newFragment = new ErrorDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("message", getString(R.string.could_not_obtain_information_));
                    newFragment.setArguments(args);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(newFragment, null);
                    ft.commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Nothing to release here, because stopLoader already clears the loader reference.
     */
    @Override
    public void onLoaderReset(Loader<String> arg0) {
    }

    /**
     * 駅リストView
     */
    private static class PossibleStationsListAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private List<Node> possibleStations;

        public PossibleStationsListAdapter(Context context, List<Node> possibleStations) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.possibleStations = possibleStations;
        }

        @Override
        public int getCount() {
            return possibleStations.size();
        }

        @Override
        public Object getItem(int position) {
            return possibleStations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, so the name TextView is
            // looked up only when a row is first inflated.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.layout_possible_simple_list_row, parent, false);

                holder = new ViewHolder();
                holder.stationNameTv = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Node item = possibleStations.get(position);

            holder.stationNameTv.setText(item.getMainName());

            return convertView;
        }

        private class ViewHolder {
            private TextView stationNameTv;
        }
    }

    /** メニューアイテム選択時の動作 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The toolbar up button closes this screen; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * ダイアログ終了
     */
    private void dialogEnd() {
        // Null check covers an onStop that runs before init has created the dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
