/*
 * Shows the train lines and directions that run from one departure station, then fetches the
 * timetable for the direction the user taps. onCreate reads the station node, an optional platform
 * array and a timetable search response from the Intent extras as JSON. It then draws a header row
 * for each line candidate and a row for each of that line's directions into the content layout. A
 * tap fills the shared TimetableInputData, shows the progress dialog and restarts loader 23.
 * onLoadFinished hands the response to TimetableJSONParse or shows an error dialog, and onStop
 * dismisses the dialog and stops any loader still held.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import jp.co.draralor.japantransit.JSON.Color;
import jp.co.draralor.japantransit.JSON.Direction;
import jp.co.draralor.japantransit.JSON.Node;
import jp.co.draralor.japantransit.JSON.Rosen;
import jp.co.draralor.japantransit.JSON.TimetableSearchResponseData;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Route.SearchResult.RosenResMap;
import jp.co.draralor.japantransit.Timetable.JSON.AsyncTimetableUrl;
import jp.co.draralor.japantransit.Timetable.JSON.TimetableInputData;
import jp.co.draralor.japantransit.Timetable.JSON.TimetableJSONParse;
import jp.co.draralor.japantransit.Tool.AutoTextSizeView;
import jp.co.draralor.japantransit.Tool.JapanTransitPlannerUtils;
import jp.co.draralor.japantransit.Tool.error.ErrorDialogFragment;

/**
 * The fields node, inputData, dialog and loader are shared between the click listeners built in
 * setDirectionList and the loader callbacks, so each tap works on the same input object and
 * dialog.
 */
@SuppressWarnings("CanBeFinal")
public class RoutePossibleActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<String> {

    /** このアクティビティの参照 */
    private AppCompatActivity activity;
    /** Context */
    private Context context;
    /** 時刻表API共通クラス */
    private AsyncTimetableUrl loader;
    /** JSONデータ */
    private TimetableSearchResponseData data;
    /** 駅データ */
    private Node node;
    /** 乗り場 */
    private String[] platform;
    /** ロケール毎の出発駅名 */
    private String mlDepartStation;
    /** Viewオブジェクト取得 */
    private LayoutInflater inflater;
    /** ポップアップダイアログ */
    private ProgressDialog dialog;
    /** Inputクラス */
    private TimetableInputData inputData;
    /** 路線リソースマップ */
    private RosenResMap rosenResMap;

    /** ツールバー */
    private Toolbar toolbar;
    /** 出発駅名 */
    private TextView departStationTv;
    /** 結果 */
    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable_possible_routes);
        // Views must be found before initToolbar and setDirectionList use them, and init must run
        // before setDepartStation and setDirectionList because it fills node and data.
        findViews();
        initToolbar();
        init();
        setDepartStation();
        setDirectionList();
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

    /**
     * ポーズしたときの処理
     */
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
        // Dismisses the progress dialog and stops the current load so that no request keeps
        // running while the screen is hidden; stopLoader also clears the loader reference.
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
        departStationTv = findViewById(R.id.depart_station);
        content = findViewById(R.id.content);
    }

    /**
     * ツールバーセットアップ
     */
    private void initToolbar() {
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.possible_routes));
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
        // The application context, not the activity, is kept for the loader and RosenResMap, so
        // they do not hold a reference to this screen.
        context = appContext;

        // Bundle受け取り
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Parse errors are swallowed and leave node null, while setDepartStation reads node
            // without a check, so the "node" extra must hold valid Node JSON.
            node = mapper.readValue(getIntent().getStringExtra("node"), Node.class);
        } catch (Exception e) {
            // Do nothing
        }
        // Platform is optional and stays null when the extra is absent; it is passed unchanged to
        // TimetableJSONParse after a load.
        if (getIntent().hasExtra("platform")) {
            platform = getIntent().getStringArrayExtra("platform");
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            // The "json" extra must parse, because setDirectionList reads data's candidates with
            // no null check.
            data = mapper.readValue(getIntent().getStringExtra("json"), TimetableSearchResponseData.class);
        } catch (Exception e) {
            // Do nothing
        }

        // Viewオブジェクト取得
        inflater = getLayoutInflater();

        // Inputクラス
        inputData = new TimetableInputData();

        // ポップアップダイアログ
        dialog = JapanTransitPlannerUtils.getProgressDialog(activity, appContext);
        // Cancelling the progress dialog, for example with the back key, stops the running load.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                stopLoader();
            }

        });

        // 路線リソースマップ
        rosenResMap = new RosenResMap(context);
    }

    private void setDepartStation() {
        // The main name is also kept in mlDepartStation, because the direction click listeners
        // later send it as the departure.
        mlDepartStation = node.getMainName();
        departStationTv.setText(mlDepartStation);
    }

    /**
     * 方面リストセットアップ
     */
    private void setDirectionList() {

        // Each Rosen in the R candidate list becomes one header row followed by one row per
        // direction, appended to the content layout in list order.
        ArrayList<Rosen> roseCandidateList = data.getCandidates().getR();
        int roseCandidateSize = roseCandidateList.size();
        for (int i = 0; i < roseCandidateSize; i++) {

            final Rosen line = roseCandidateList.get(i);

            int lineBackgroundCol;
            Color colorObj = line.getColor();
            String colorStr;
            // Uses the first RGB entry as a hex string without '#', for example "DDDDDD" becomes
            // "#DDDDDD"; with no entry the colour falls back to black, "000000".
            if (colorObj.getRgb().length > 0) {
                colorStr = colorObj.getRgb()[0];
            } else {
                colorStr = "000000";
            }
            lineBackgroundCol = android.graphics.Color.parseColor("#" + colorStr);

            // マルチリンガル対応
            final String[] lineNameNodes = line.getName();
            // Element 0 of the name array is the shown line name, and element 1 is the key passed
            // to RosenResMap below.
            final String mlLineName = lineNameNodes[0];

            // 路線名セットアップ
            final RelativeLayout lineNameRL = (RelativeLayout) inflater
                    .inflate(R.layout.timetable_route_possible_child_header, null);
            ((AutoTextSizeView) ((RelativeLayout) lineNameRL).findViewById(R.id.line_name)).setText(mlLineName);
            String[] lineKeyList = rosenResMap.getRosenRes(lineNameNodes[1]);
            // When the symbol lookup returns the generic train icon, the icon frame is tinted with
            // the line colour instead of showing a line-specific image.
            final int resId = rosenResMap.getLineSymbolResId(lineKeyList[0], 2);
            if (resId == R.drawable.ic_train) {
                lineNameRL.findViewById(R.id.line_icon_frame).setBackgroundColor(lineBackgroundCol);
            } else {
                ImageView imageView = lineNameRL.findViewById(R.id.line_icon);
                imageView.setImageResource(resId);
            }
            content.addView(lineNameRL);

            // 方面セットアップ
            ArrayList<Direction> directionList = line.getDirections();
            int directionSize = directionList.size();
            for (int j = 0; j < directionSize; j++) {
                final Direction direction = directionList.get(j);

                // 方面セットアップ
                final RelativeLayout directionRL = (RelativeLayout) inflater
                        .inflate(R.layout.timetable_route_possible_child_direction, null);
                String directionName = direction.getName()[0];
                ((AutoTextSizeView) ((RelativeLayout) directionRL).findViewById(R.id.direction))
                        .setText(directionName);
                // A light grey line colour, "DDDDDD", is drawn as white on direction rows and
                // borders; once replaced, the white value stays for the rest of this line's
                // directions.
                if (colorStr.equals("DDDDDD")) {
                    lineBackgroundCol = android.graphics.Color.parseColor("#" + "FFFFFF");
                }
                ((RelativeLayout) directionRL).findViewById(R.id.line_color).setBackgroundColor(lineBackgroundCol);
                content.addView(directionRL);

                if (j >= (directionSize - 1) && (i + 1) != roseCandidateSize) {
                } else {
                    // 方面の下線セットアップ
                    RelativeLayout borderRL = (RelativeLayout) inflater
                            .inflate(R.layout.timetable_route_possible_child_border, null);
                    ((RelativeLayout) borderRL).findViewById(R.id.line_color).setBackgroundColor(lineBackgroundCol);
                    content.addView(borderRL);
                }

                // リスナーセット
                directionRL.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // Inputセット
                        inputData.setNode(node);
                        inputData.setDeparture(mlDepartStation);
                        inputData.setLine(mlLineName);
                        String[] dirStr = direction.getNode();
                        // The first node of the direction is used as the arrival station.
                        String arrival = dirStr[0];
                        inputData.setArrival(arrival);

                        // 処理実行
                        dialog.show();
                        // The dialog is shown before the load starts; on failure onLoadFinished
                        // dismisses it, and on success it is handed to TimetableJSONParse.
                        onStartLoader();
                    }

                });

            }
        }

    }

    /**
     * ローダースタート
     */
    private void onStartLoader() {
        // Destroying loader 23 before initLoader forces onCreateLoader to build a new loader from
        // the current inputData instead of returning a previous result.
        getLoaderManager().destroyLoader(23);
        getLoaderManager().initLoader(23, null, this);
    }

    /**
     * ローダーストップ
     */
    private void stopLoader() {
        // Does nothing when no loader is held, so onStop and the dialog cancel can both call it.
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
        // P is reset to 0 before every load, then the new loader is kept so that stopLoader can
        // stop it.
        inputData.setP(0);
        loader = new AsyncTimetableUrl(context, inputData);
        return loader;
    }

    /**
     * ローダー終了時処理
     */
    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // The loader is destroyed at once so that the next tap creates a new one; a null result
        // string means the fetch failed.
        getLoaderManager().destroyLoader(23);
        if (data != null) {
            // 取得したデータからリスト作成
            TimetableJSONParse jsonParseTask = new TimetableJSONParse(activity, dialog, node, platform);
            jsonParseTask.jsonParse(data);
        } else {
            // データ取得失敗
            dialogEnd();
            // The error dialog is posted to a Handler so that the fragment transaction runs after
            // this callback, and commitAllowingStateLoss does not throw if the activity state has
            // already been saved.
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
     * ローダーリセット
     */
    @Override
    public void onLoaderReset(Loader<String> arg0) {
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
        if (dialog != null) {
            // Null check covers an onStop before init has created the dialog.
            dialog.dismiss();
        }
    }

}
