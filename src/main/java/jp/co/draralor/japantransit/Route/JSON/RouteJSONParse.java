/*
 * Parses a route-search response string and acts on the status found in "response_info". A
 * successful response becomes a results object, is saved into route and input-point histories, and
 * is handed to the result screen. A no-route response forwards the raw string to the
 * station-choice screen, and any other status or parse failure shows an error dialog. jsonParse is
 * the single entry point; it stores the raw string in a field that the no-route path and the
 * history insert read later. Every screen is started from the application context, so each intent
 * carries FLAG_ACTIVITY_NEW_TASK.
 */
package jp.co.draralor.japantransit.Route.JSON;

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

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import jp.co.draralor.japantransit.DB.DatabaseController;
import jp.co.draralor.japantransit.DB.HistoryOpenHelper;
import jp.co.draralor.japantransit.JSON.JapanTransitPlannerJSONObject;
import jp.co.draralor.japantransit.JSON.JapanTransitPlannerJSONUtils;
import jp.co.draralor.japantransit.JSON.Node;
import jp.co.draralor.japantransit.JSON.RouteJSONObject;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Route.Possible.StationNameSelectionListActivity;
import jp.co.draralor.japantransit.Route.SearchResult.RouteSearchResultActivity;
import jp.co.draralor.japantransit.Tool.JapanTransitPlannerUtils;
import jp.co.draralor.japantransit.Tool.error.ErrorDialogFragment;
import jp.co.draralor.japantransit.Util.LocationUtil;
import jp.co.draralor.japantransit.Util.Util;
import jp.co.draralor.japantransit.api.route.RouteSearchData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteJSONParse {

    /**
     * Used only for its fragment manager when the error dialog is shown; the application context
     * taken from it serves strings, preferences, databases and startActivity.
     */
    private AppCompatActivity activity = null;
    private Context context = null;
    /**
     * May be null; every use checks before dismissing it.
     */
    private ProgressDialog dialog = null;
    /**
     * Raw response kept by jsonParse so stationCandidate() can forward it and searchEnd can store
     * it as result_json in the route history.
     */
    private String json;
    /**
     * These helpers are static, so one instance of each is shared by every RouteJSONParse.
     */
    private static final JapanTransitPlannerUtils jtpUtils = new JapanTransitPlannerUtils();
    private static final JapanTransitPlannerJSONUtils jtpJutils = new JapanTransitPlannerJSONUtils();
    private static final DatabaseController dc = new DatabaseController();
    /**
     * Input points as the caller entered them, in the slot order f, k1, k2, k3, k4, t that the
     * index switch in searchEnd relies on. They are serialized with Jackson for the station-choice
     * screen and saved to input history after a successful search.
     */
    private Node[] nodes;

    /**
     * act must not be null, because its application context is read at once; dlg and nodes may be
     * null.
     */
    public RouteJSONParse(AppCompatActivity act, ProgressDialog dlg, Node[] nodes) {

        activity = act;
        context = activity.getApplicationContext();
        dialog = dlg;
        this.nodes = nodes;
    }

    public void jsonParse(String jsonStr) {

        json = jsonStr;

        try {

            // JSONElementをrootとする
            JSONObject rootObj1 = new JSONObject(json);

            // response_infoを取得
            JSONObject rootObj2 = rootObj1.getJSONObject("response_info");

            // The status arrives as a string and is parsed to int; a non-numeric value throws
            // NumberFormatException, which the catch below turns into the generic error dialog.
            int status = Integer.parseInt(rootObj2.getString("status"));
            switch (status) {
                case 0:
                    // Only status 0 reaches the full parse, history saving and the result screen.
                    searchEnd(rootObj1);
                    break;

                // The no-argument overload is used here, so the raw response goes to the next
                // screen rather than candidate lists parsed in this class.
                case -30:
                    // ルートなし.
                    stationCandidate();
                    break;

                // This group and the next behave the same: both pass response_info so that its
                // "messages" array replaces the default error text.
                case -31:
                case -32:
                case -33:
                case -34:
                    searchError(rootObj2);
                    break;

                case -1:
                case -2:
                case -3:
                case -4:
                case -5:
                case -10:
                case -20:
                    searchError(rootObj2);
                    break;

                // Unlisted status codes get only the default message, since no object is passed.
                default:
                    searchError(null);
                    break;
            }

        } catch (Exception e) {

            // This catch also receives whatever searchEnd lets through besides JSONException, such
            // as a NullPointerException or a database error, and shows the generic error dialog
            // for it.
            e.printStackTrace();
            searchError(null);
        }
    }

    /**
     * Builds the error text and shows ErrorDialogFragment on a later pass of the Handler's looper.
     * The no-argument Handler constructor binds to the calling thread's Looper, so jsonParse must
     * run on a thread that has one.
     */
    private void searchError(final JSONObject obj) {

        new Handler().post(new Runnable() {
            @Override
            public void run() {

                ErrorDialogFragment dlg = new ErrorDialogFragment();

                // Default text; it stays when obj is null, or when "messages" is missing or empty.
                String strMsg= context.getString(R.string.could_not_obtain_information_);

                if( obj != null ){

                    try {

                        JSONArray arrayJson = obj.getJSONArray("messages" ) ;

                        // Messages are joined with newlines, so ["A","B","C"] gives "A\nB\nC". If
                        // reading fails partway, the text built so far is kept because the catch
                        // only logs.
                        for (int i = 0; i < arrayJson.length(); i++) {

                            if (i == 0) {

                                strMsg = arrayJson.getString(i);

                            } else {

                                strMsg = String.format("%s\n%s", strMsg, arrayJson.getString(i));
                            }
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

                Bundle param = new Bundle();
                param.putString("message", strMsg);
                dlg.setArguments(param);

                // The progress dialog is dismissed before the error dialog is added, so the two
                // are not shown together.
                if( dialog != null ) {
                    dialog.dismiss();
                }

                FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
                trans.add(dlg, null);
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state; in that case the dialog is not restored with that state.
                trans.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Starts the station-choice screen with candidate names for each point read from
     * "nodes_candidates". f and t must exist, while k1 to k4 are sent as null extras when absent.
     * Any failure, including a missing f or t, is only logged and no screen opens.
     */
    private void stationCandidate(JSONObject rootObj) {

        Intent intent;
        intent = new Intent(context, StationNameSelectionListActivity.class);

        try {

            // nodes_candidatesキー ルートなしの代替候補情報
            JSONObject nodeCandidates = rootObj.getJSONObject("nodes_candidates");

            ObjectMapper mapper = new ObjectMapper();
            intent.putExtra("nodes", mapper.writeValueAsString(nodes));

            // getCandidateListFromJSONObject returns null when a list cannot be read, so an extra
            // can be null even when its key exists.
            intent.putStringArrayListExtra("f", getCandidateListFromJSONObject(nodeCandidates.getJSONObject("f")));
            intent.putStringArrayListExtra("k1",
                    (nodeCandidates.has("k1")) ? getCandidateListFromJSONObject(nodeCandidates.getJSONObject("k1")) : null);
            intent.putStringArrayListExtra("k2",
                    (nodeCandidates.has("k2")) ? getCandidateListFromJSONObject(nodeCandidates.getJSONObject("k2")) : null);
            intent.putStringArrayListExtra("k3",
                    (nodeCandidates.has("k3")) ? getCandidateListFromJSONObject(nodeCandidates.getJSONObject("k3")) : null);
            intent.putStringArrayListExtra("k4",
                    (nodeCandidates.has("k4")) ? getCandidateListFromJSONObject(nodeCandidates.getJSONObject("k4")) : null);
            intent.putStringArrayListExtra("t", getCandidateListFromJSONObject(nodeCandidates.getJSONObject("t")));

            // Needed because context is the application context, not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Sends the entered nodes as a Jackson JSON string together with the full raw response,
     * leaving candidate parsing to the next screen. A serialization or start failure is only
     * logged.
     */
    private void stationCandidate() {

        Intent intent;
        intent = new Intent(context, StationNameSelectionListActivity.class);

        try {

            ObjectMapper mapper = new ObjectMapper();
            intent.putExtra("nodes", mapper.writeValueAsString(nodes));
            intent.putExtra("json", json);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Converts a status-0 response into RouteJSONResults, saves history unless the user has just
     * come back from the result screen, and then starts the result screen. Required keys are read
     * with getX, so a missing one throws JSONException and shows the generic error instead of
     * results. Optional keys are checked with has() and default to null, -1 or false.
     */
    private void searchEnd(JSONObject rootObj) {

        // 結果格納クラス
        RouteJSONObject.RouteJSONResults result_data = new RouteJSONObject.RouteJSONResults();

        try {
            // ============
            // response_info
            // ============
            // response_infoを取得
            JSONObject obj = rootObj.getJSONObject("response_info");
            JapanTransitPlannerJSONObject.ResponseInfo response_info = new JapanTransitPlannerJSONObject.ResponseInfo();
            // rlang配列
            JSONArray jsonArray1 = obj.getJSONArray("rlang");
            // The rlang array is copied into a String[] by the shared helper.
            String rlang[] = jtpUtils.getStringArgsFromJSONArray(jsonArray1);
            response_info.setRlang(rlang);
            result_data.setResponse_info(response_info);

            // ============
            // search_param
            // ============
            obj = rootObj.getJSONObject("search_param");
            RouteJSONObject.SearchParam search_param = new RouteJSONObject.SearchParam();
            // nodes
            JSONObject obj2 = obj.getJSONObject("nodes");
            // This local shadows the nodes field: below, nodes means these server-side points and
            // this.nodes means the caller's input points.
            RouteJSONObject.Nodes nodes = new RouteJSONObject.Nodes();
            // f and t are required keys, and k1 to k4 are set to null when absent.
            // cnvNodeFromJSONObject returns null instead of throwing for a malformed node, so any
            // slot may end up null.
            nodes.setF(cnvNodeFromJSONObject(obj2.getJSONObject("f")));
            if (obj2.has("k1")) {
                nodes.setK1(cnvNodeFromJSONObject(obj2.getJSONObject("k1")));
            } else {
                nodes.setK1(null);
            }
            if (obj2.has("k2")) {
                nodes.setK2(cnvNodeFromJSONObject(obj2.getJSONObject("k2")));
            } else {
                nodes.setK2(null);
            }
            if (obj2.has("k3")) {
                nodes.setK3(cnvNodeFromJSONObject(obj2.getJSONObject("k3")));
            } else {
                nodes.setK3(null);
            }
            if (obj2.has("k4")) {
                nodes.setK4(cnvNodeFromJSONObject(obj2.getJSONObject("k4")));
            } else {
                nodes.setK4(null);
            }
            nodes.setT(cnvNodeFromJSONObject(obj2.getJSONObject("t")));
            search_param.setNodes(nodes);
            // search_date, search_time and ftsw are kept in locals because the history section
            // compares and stores them.
            String search_date_str = obj.getString("search_date");
            search_param.setSearch_date(search_date_str);
            String search_time_str = obj.getString("search_time");
            search_param.setSearch_time(search_time_str);
            int ftsw_int = obj.getInt("ftsw");
            search_param.setFtsw(ftsw_int);

            result_data.setSearch_param(search_param);

            // ==========
            // results
            // ==========
            JSONArray jsonArray2 = rootObj.getJSONArray("results");
            ArrayList<RouteJSONObject.Result> al_result = new ArrayList<RouteJSONObject.Result>();

            // 1件目からn件目まで
            for (int i = 0; i < jsonArray2.length(); i++) {

                // Each entry in "results" becomes one Result, added in array order.
                JSONObject result_obj = jsonArray2.getJSONObject(i);
                RouteJSONObject.Result result = new RouteJSONObject.Result();
                result.setRoute_no(result_obj.getInt("route_no"));

                // hyouka
                JSONObject hyouka_obj = result_obj.getJSONObject("hyouka");
                RouteJSONObject.Hyouka hyouka = new RouteJSONObject.Hyouka();
                hyouka.setNpath(hyouka_obj.getInt("npath"));
                hyouka.setFlags(hyouka_obj.getString("flags"));
                hyouka.setJikan(hyouka_obj.getInt("jikan"));
                hyouka.setHiyou(hyouka_obj.getInt("hiyou"));
                hyouka.setIc_hiyou(hyouka_obj.getInt("ic_hiyou"));
                // dates
                JSONArray json_array3 = hyouka_obj.getJSONArray("dates");
                // Only the first two entries of "dates" are read; an array with fewer than two
                // throws JSONException and the whole search shows an error.
                String dates[] = {json_array3.getString(0), json_array3.getString(1)};
                hyouka.setDates(dates);
                hyouka.setIc_umu(hyouka_obj.getBoolean("ic_umu"));
                hyouka.setCo2(hyouka_obj.getInt("co2"));
                hyouka.setDistance(hyouka_obj.getInt("distance"));

                result.setHyouka(hyouka);

                // Optional; the setter is not called when the key is absent.
                if (result_obj.has("hotel_link2_query")) {
                    result.setHotel_link2_query(result_obj.getString("hotel_link2_query"));
                }

                // rail_infos
                JSONObject rail_infos_obj = result_obj.getJSONObject("rail_infos");
                RouteJSONObject.RailInfos rail_infos = new RouteJSONObject.RailInfos();
                // unkou
                JSONArray unkou_array = rail_infos_obj.getJSONArray("unkou");
                // All four arrays are required keys. An element that cannot be read makes the
                // helper return null for that one list rather than fail the search.
                rail_infos.setUnkou(cnvRailInfoArrayListFromJSONArray(unkou_array));
                // rosen
                JSONArray rosen_array = rail_infos_obj.getJSONArray("rosen");
                rail_infos.setRosen(cnvRailInfoArrayListFromJSONArray(rosen_array));
                // kouji
                JSONArray kouji_array = rail_infos_obj.getJSONArray("kouji");
                rail_infos.setKouji(cnvRailInfoArrayListFromJSONArray(kouji_array));
                // live
                JSONArray live_array = rail_infos_obj.getJSONArray("live");
                rail_infos.setLive(cnvRailInfoArrayListFromJSONArray(live_array));

                result.setRail_infos(rail_infos);

                // exits
                JSONArray exit_array = result_obj.getJSONArray("exits");
                // Exactly the first two entries of "exits" are read; a shorter array throws
                // JSONException.
                RouteJSONObject.Exit[] exits = new RouteJSONObject.Exit[2];

                // 1から2件目まで
                for (int j = 0; j < 2; j++) {

                    JSONObject exit_obj = exit_array.getJSONObject(j);
                    RouteJSONObject.Exit exit = new RouteJSONObject.Exit();
                    // status
                    boolean status = exit_obj.getBoolean("status");
                    exit.setStatus(status);
                    String station[] = null;
                    if (exit_obj.has("station")) {
                        station = jtpUtils.getStringArgsFromJSONArray(exit_obj.getJSONArray("station"));
                    }
                    exit.setStation(station);
                    String exit_str[] = null;
                    if (exit_obj.has("exit")) {
                        exit_str = jtpUtils.getStringArgsFromJSONArray(exit_obj.getJSONArray("exit"));
                    }
                    exit.setExit(exit_str);
                    // lat and lon fall back to -1 when absent, and station and exit fall back to
                    // null, so readers must check for those values.
                    int lat = -1;
                    if (exit_obj.has("lat")) {
                        lat = exit_obj.getInt("lat");
                    }
                    exit.setLat(lat);
                    int lon = -1;
                    if (exit_obj.has("lon")) {
                        lon = exit_obj.getInt("lon");
                    }
                    exit.setLon(lon);
                    exits[j] = exit;
                }
                result.setExits(exits);

                // paths
                JSONArray jsonArray4 = result_obj.getJSONArray("paths");
                // Every path field read with getX below is required; a missing one fails the whole
                // search with the generic error.
                ArrayList<RouteJSONObject.Path> al_paths = new ArrayList<RouteJSONObject.Path>();

                for (int j = 0; j < jsonArray4.length(); j++) {

                    JSONObject path_obj = jsonArray4.getJSONObject(j);
                    RouteJSONObject.Path path = new RouteJSONObject.Path();
                    path.setPath_no(path_obj.getInt("path_no"));
                    path.setRosen_name(jtpUtils.getStringArgsFromJSONArray(path_obj.getJSONArray("rosen_name")));
                    path.setRosen_kubun(path_obj.getInt("rosen_kubun"));
                    // The color object is converted by the shared JSON helper.
                    path.setColor(jtpJutils.cnvColorFromJSONObject(path_obj.getJSONObject("color")));
                    path.setLine_name(jtpUtils.getStringArgsFromJSONArray(path_obj.getJSONArray("line_name")));
                    path.setJosyaichi(jtpUtils.getStringArgsFromJSONArray(path_obj.getJSONArray("josyaichi")));
                    path.setJikan(path_obj.getInt("jikan"));
                    path.setUse_teiki(path_obj.getBoolean("use_teiki"));
                    path.setSeat(path_obj.getInt("seat"));
                    path.setAir_ukubun(path_obj.getString("air_ukubun"));
                    path.setSeat_text(jtpUtils.getStringArgsFromJSONArray(path_obj.getJSONArray("seat_text")));
                    path.setIc_umu(path_obj.getBoolean("ic_umu"));
                    path.setRyoukin(path_obj.getInt("ryoukin"));
                    path.setIc_ryoukin(path_obj.getInt("ic_ryoukin"));
                    path.setR_seat(path_obj.getInt("r_seat"));
                    path.setIc_r_seat(path_obj.getInt("ic_r_seat"));
                    path.setR_add(jtpUtils.getStringArgsFromJSONArray(path_obj.getJSONArray("r_add")));
                    path.setE_add(jtpUtils.getStringArgsFromJSONArray(path_obj.getJSONArray("e_add")));
                    path.setW_oufuku(path_obj.getBoolean("w_oufuku"));
                    // trans_time is read as an int array, unlike the string arrays around it.
                    path.setTrans_time(jtpUtils.getIntArgsFromJSONArray(path_obj.getJSONArray("trans_time")));
                    path.setWait_time(path_obj.getInt("wait_time"));
                    path.setTokurei(path_obj.getInt("tokurei"));
                    path.setIc_tokurei(path_obj.getInt("ic_tokurei"));
                    path.setU_tuusan(path_obj.getInt("u_tuusan"));
                    path.setR_tuusan(path_obj.getInt("r_tuusan"));
                    path.setIc_u_tuusan(path_obj.getInt("ic_u_tuusan"));
                    path.setIc_r_tuusan(path_obj.getInt("ic_r_tuusan"));
                    path.setHint(path_obj.getInt("hint"));

                    path.setDistance(path_obj.getInt("distance"));

                    path.setSelect_line(path_obj.getString("select_line"));
                    path.setIndex(path_obj.getInt("index"));
                    path.setEki_count(path_obj.getInt("eki_count"));

                    // nodes
                    JSONArray jsonArray8 = path_obj.getJSONArray("nodes");

                    // As with exits, only the first two node entries are read, and a shorter array
                    // fails the search.
                    RouteJSONObject.Node[] pnodes = new RouteJSONObject.Node[2];

                    // 1から2件目まで
                    for (int k = 0; k < 2; k++) {

                        JSONObject node_obj = jsonArray8.getJSONObject(k);
                        RouteJSONObject.Node node = new RouteJSONObject.Node();
                        node.setName(jtpUtils.getStringArgsFromJSONArray(node_obj.getJSONArray("name")));
                        node.setLat(node_obj.getInt("lat"));
                        node.setLon(node_obj.getInt("lon"));
                        node.setJikoku(jtpJutils.cnvJikokuFromJSONObject(node_obj.getJSONObject("jikoku")));
                        // Weather is optional, and -1 marks its absence.
                        node.setWeather((node_obj.has("weather")) ? node_obj.getInt("weather") : -1);
                        node.setPlatform(jtpUtils.getStringArgsFromJSONArray(node_obj.getJSONArray("platform")));

                        pnodes[k] = node;
                    }
                    path.setNodes(pnodes);

                    // line_diagram
                    if (path_obj.has("line_diagram")) {
                        // An absent line_diagram is stored as null, not as an empty list.
                        JSONArray jsonArray9 = path_obj.getJSONArray("line_diagram");

                        ArrayList<RouteJSONObject.LineDiagram> lda = new ArrayList<RouteJSONObject.LineDiagram>();

                        // 1件目からn件目まで
                        for (int l = 0; l < jsonArray9.length(); l++) {

                            JSONObject dia_obj = jsonArray9.getJSONObject(l);
                            RouteJSONObject.LineDiagram ld = new RouteJSONObject.LineDiagram();

                            ld.setName(jtpUtils.getStringArgsFromJSONArray(dia_obj.getJSONArray("name")));
                            // cnvJikokuArgsFromJSONArray yields null if "jikoku" has more than two
                            // entries, and trailing null slots if it has fewer.
                            ld.setJikoku(cnvJikokuArgsFromJSONArray(dia_obj.getJSONArray("jikoku")));
                            lda.add(ld);
                        }

                        path.setLine_diagram(lda);
                    } else {
                        path.setLine_diagram(null);
                    }

                    // railpass
                    if (path_obj.has("railpass")) {
                        JSONArray jsonArray11 = path_obj.getJSONArray("railpass");

                        // The railpass values are copied into an int array of the same length; an
                        // absent key stores null.
                        int[] ia = new int[jsonArray11.length()];

                        for (int l = 0; l < ia.length; l++) {
                            ia[l] = jsonArray11.getInt(l);
                        }

                        path.setRailpass(ia);
                    } else {
                        path.setRailpass(null);
                    }

                    // ticket_banner
                    if (path_obj.has("ticket_banner")) {
                        JSONObject ticketBanner = path_obj.getJSONObject("ticket_banner");
                        // optString returns "" for a missing url or banner_img, so the banner
                        // still exists with empty fields; when ticket_banner is absent the setter
                        // is never called.
                        RouteSearchData.TicketBanner banner = new RouteSearchData.TicketBanner(
                                ticketBanner.optString("url"),
                                ticketBanner.optString("banner_img")
                        );
                        path.setTicket_banner(banner);
                    }

                    al_paths.add(path);
                }

                result.setPaths(al_paths);

                al_result.add(result);
            }

            result_data.setResults(al_result);

            // Both flags below come from the private preferences file jtPreFile:
            // RouteResultBackFlag gates all history saving, and SettingsRouteHistory picks the
            // route-history limit.
            SharedPreferences sharedPref = context.getSharedPreferences("jtPreFile", Context.MODE_PRIVATE);

            //ルート結果画面から戻っていない
            if (sharedPref.getInt("RouteResultBackFlag", 0) == 0) {

                //ロック解除済み
                if (!Util.getLockFlg(context)) {

                    //履歴保存件数設定
                    int save_count = 0;
                    // Setting 0 gives 50, 1 gives 20 and 2 gives 5. Any other value leaves 0,
                    // which skips route history entirely.
                    switch (sharedPref.getInt("SettingsRouteHistory", 0)) {
                        case 0:
                            save_count = 50;
                            break;
                        case 1:
                            save_count = 20;
                            break;
                        case 2:
                            save_count = 5;
                            break;
                    }

                    //保存件数が正
                    if (save_count > 0) {
                        // 履歴に追加
                        // 以下情報追加：結果json、発、着、種別、日付、時間
                        int departure_flg = 0;
                        // 一致する履歴が見つからない限り追加
                        int arrival_flg = 1;
                        // Derived from ftsw and search_time: ftsw 0 with "0400" gives 1, ftsw 0
                        // otherwise gives 2, ftsw 1 with "2759" gives 4, ftsw 1 otherwise gives 3,
                        // and any other ftsw keeps 0. For example, ftsw 1 with time "1830" stores
                        // type 3. departure_flg later holds the _id of a matching row.
                        int history_type = 0;

                        if (ftsw_int == 0) {

                            if (search_time_str.equals("0400")) {

                                history_type = 1;

                            } else {

                                history_type = 2;
                            }
                        } else if (ftsw_int == 1) {

                            if (search_time_str.equals("2759")) {

                                history_type = 4;

                            } else {

                                history_type = 3;
                            }
                        }

                        // Only the first name of each endpoint is stored. A null f or t node
                        // throws NullPointerException here, which jsonParse's catch turns into the
                        // error dialog.
                        String departure = nodes.getF().getName()[0];
                        String arrival = nodes.getT().getName()[0];
                        String date = search_date_str;
                        String time = search_time_str;

                        HistoryOpenHelper helper = new HistoryOpenHelper(context);

                        SQLiteDatabase readDb = helper.getReadableDatabase();

                        try {
                            // Rows are scanned in _id order, comparing all five fields; the first
                            // full match stops the scan and keeps its _id. A failure while
                            // scanning is only logged, leaving arrival_flg at 1 so the search is
                            // inserted as new.
                            Cursor c = readDb.query("route_history", null, null, null, null, null, "_id ASC");
                            boolean hasRow = c.moveToFirst();

                            while (hasRow) {

                                String dep = c.getString(c.getColumnIndex("departure"));
                                String arr = c.getString(c.getColumnIndex("arrival"));
                                int type = c.getInt(c.getColumnIndex("search_type"));
                                String dat = c.getString(c.getColumnIndex("search_date"));
                                String tim = c.getString(c.getColumnIndex("search_time"));

                                //発着地・時刻一致
                                if (dep.equals(departure) && arr.equals(arrival)
                                        && type == history_type && dat.equals(date) && tim.equals(time)) {

                                    //追加しないが返す
                                    arrival_flg = 0;
                                    departure_flg = c.getInt(c.getColumnIndex("_id"));
                                    break;
                                }

                                //相違あり
                                hasRow = c.moveToNext();
                            }

                            c.close();

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        //履歴保存、挿入
                        if (arrival_flg == 1) {
                            // The new row stores the whole raw response as result_json next to the
                            // five fields used for matching.
                            SQLiteDatabase db = helper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("departure", departure);
                            values.put("arrival", arrival);
                            values.put("search_type", history_type);
                            values.put("search_date", date);
                            values.put("search_time", time);
                            values.put("result_json", json);

                            db.beginTransaction();
                            try {
                                db.insert("route_history", null, values);
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }

                            //保存件数超過
                            long excess = DatabaseUtils.queryNumEntries(db, "route_history") - save_count;
                            if (excess > 0) {
                                // Delete and renumber run in one transaction, so a failure rolls
                                // both back together.
                                db.beginTransaction();
                                try {
                                    db.delete("route_history", "_id<=?", new String[] {String.valueOf(excess)});
                                    int sum = 1;

                                    while (sum <= save_count) {

                                        db.execSQL("UPDATE route_history SET _id=" + sum + " WHERE _id=" + (sum + excess) + ";");
                                        sum++;
                                    }
                                    db.setTransactionSuccessful();
                                } finally {
                                    db.endTransaction();
                                }
                            }

                            //未追加
                        } else {
                            // A matching search is moved to the end instead of being inserted
                            // twice. It is parked at count+1, the rows after it shift down by one,
                            // and it lands on count. Example with 5 rows and a match at 2: 2→6,
                            // 3→2, 4→3, 5→4, 6→5.
                            SQLiteDatabase db = readDb;

                            //Db件数
                            long db_count = DatabaseUtils.queryNumEntries(db, "route_history");

                            //rowid、_id調整
                            db.beginTransaction();
                            try {
                                db.execSQL("UPDATE route_history SET _id=" + (db_count + 1) + " WHERE _id=" + departure_flg + ";");

                                while (departure_flg <= db_count) {

                                    // The post-increment is evaluated before the WHERE value is
                                    // appended, so with departure_flg 3 the statement is SET _id=3
                                    // WHERE _id=4.
                                    db.execSQL("UPDATE route_history SET _id=" + departure_flg++ + " WHERE _id=" + departure_flg + ";");
                                }
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                        }
                        // Closed only on the path where save_count is positive; it is opened only
                        // inside this block.
                        helper.close();
                    }
                }

                // 入力地点履歴保存
                if (this.nodes != null) { // 保険
                    for (int i = 0; i < this.nodes.length; i++) {
                        Node node = this.nodes[i];
                        if (node == null) {
                            continue;
                        }
                        // Points that are the current location are not saved.
                        if (LocationUtil.isCurrentLocation(context, node.getMainName())) {
                            continue;
                        }
                        // When main and sub name are equal, the name is replaced by the server's
                        // main and sub name for the same slot: index 0 is f, 1 to 4 are k1 to k4,
                        // and 5 is t. A higher index or an absent server node leaves the name as
                        // entered.
                        if(node.getMainName().equals(node.getSubName())){
                            Node reNode = null;
                            switch(i) {
                                case 0: reNode = nodes.getF(); break;
                                case 1: reNode = nodes.getK1(); break;
                                case 2: reNode = nodes.getK2(); break;
                                case 3: reNode = nodes.getK3(); break;
                                case 4: reNode = nodes.getK4(); break;
                                case 5: reNode = nodes.getT(); break;
                            }
                            if(reNode != null){
                                node.setName( new String[]{ reNode.getMainName(), reNode.getSubName() } );
                            }
                        }
                        // getCompany() must not return null, since its length is read directly.
                        if(node.getCompany().length > 0){
                            node.setNameFromCompany(context);
                        }
                        // Each remaining point is saved through the shared static
                        // DatabaseController.
                        dc.onSaveInputHistory(context, node);
                    }
                }
            }

            Intent intent;
            intent = new Intent(context, RouteSearchResultActivity.class);
            // The whole parsed result travels to the result screen as a single extra.
            intent.putExtra("result_data", result_data);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);

            // Dismissed only after the result screen has been started, and only if it is still
            // showing.
            if (dialog != null) {

                if (dialog.isShowing()) {

                    dialog.dismiss();
                }
            }

        } catch (JSONException e) {

            // Only JSONException is caught here; other exceptions propagate to jsonParse's broader
            // catch, which also shows the generic error.
            e.printStackTrace();
            searchError(null);
        }
    }

    /**
     * Collects the first entry of each candidate's "name" array. An empty "candidates" array gives
     * an empty list, while any read failure discards the partial list and returns null.
     */
    private ArrayList<String> getCandidateListFromJSONObject(JSONObject obj) {

        ArrayList<String> names = null;

        try {

            names = new ArrayList<String>();

            // candidates
            JSONArray jsonArray1 = obj.getJSONArray("candidates");

            for (int i = 0; i < jsonArray1.length(); i++) {

                JSONObject obj1 = jsonArray1.getJSONObject(i);
                JSONArray name_ary = obj1.getJSONArray("name");
                names.add(name_ary.getString(0));
            }

        } catch (Exception e) {

            e.printStackTrace();
            names = null;
        }

        return names;
    }


    // Nodeをクラス化
    private Node cnvNodeFromJSONObject(JSONObject obj) {

        // Requires kubun, name, lat and lon. If any is missing or of the wrong type, the method
        // returns null instead of throwing, so callers can receive null nodes.
        String kubun = "";
        String[] name = null;
        double lat = 0;
        double lon = 0;
        Node node = null;

        try {

            node = new Node();
            kubun = obj.getString("kubun");
            node.setKubun(kubun);
            // name配列
            JSONArray jsonArray = obj.getJSONArray("name");
            name = jtpUtils.getStringArgsFromJSONArray(jsonArray);
            node.setName(name);
            // スポットコード
            if (kubun.equals("S") && obj.has("spot_kubun") && obj.has("spot_code")) {
                // A spot code is built only for kubun "S" when both keys exist, by concatenating
                // the two strings; for example, "A" and "123" give "A123".
                String code = obj.getString("spot_kubun");
                code += obj.getString("spot_code");
                node.setSpotCode(code);
            }
            // 座標値
            lat = LocationUtil.msecond2dms(obj.getInt("lat"));
            // lat and lon arrive as integers and pass through LocationUtil.msecond2dms before
            // being stored as doubles.
            node.setLat(lat);
            lon = LocationUtil.msecond2dms(obj.getInt("lon"));
            node.setLon(lon);

        } catch (Exception e) {

            e.printStackTrace();
            node = null;
        }

        return node;
    }

    // RailInfoをArrayListでクラス化
    private ArrayList<RouteJSONObject.RailInfo> cnvRailInfoArrayListFromJSONArray(JSONArray array) {


        // Missing keys fall back to null rosen and title, false reroute, and -1 id and status. An
        // unreadable element returns null for the whole list, and an empty array gives an empty
        // list.
        ArrayList<RouteJSONObject.RailInfo> rail_infos = null;

        try {

            rail_infos = new ArrayList<RouteJSONObject.RailInfo>();

            for (int i = 0; i < array.length(); i++) {

                JSONObject obj2 = array.getJSONObject(i);
                String rosen[] = null;
                if (obj2.has("rosen")) {
                    JSONArray jsonArray3 = obj2.getJSONArray("rosen");
                    rosen = jtpUtils.getStringArgsFromJSONArray(jsonArray3);
                }
                boolean reroute = false;
                if (obj2.has("reroute")) {
                    reroute = obj2.getBoolean("reroute");
                }
                int id = -1;
                if (obj2.has("id")) {
                    id = obj2.getInt("id");
                }
                String title[] = null;
                if (obj2.has("title")) {
                    JSONArray jsonArray3 = obj2.getJSONArray("title");
                    title = jtpUtils.getStringArgsFromJSONArray(jsonArray3);
                }
                int status = -1;
                if (obj2.has("status")) {
                    status = obj2.getInt("status");
                }

                RouteJSONObject.RailInfo railInfo = new RouteJSONObject.RailInfo();
                railInfo.setRosen(rosen);
                railInfo.setReroute(reroute);
                railInfo.setId(id);
                railInfo.setTitle(title);
                railInfo.setStatus(status);
                rail_infos.add(railInfo);
            }

        } catch (Exception e) {

            e.printStackTrace();
            rail_infos = null;
        }
        return rail_infos;
    }

    // Jikokuをクラス化
    private JapanTransitPlannerJSONObject.Jikoku[] cnvJikokuArgsFromJSONArray(JSONArray array) {

        // Fixed size of two: fewer entries leave trailing null slots, and more than two throw
        // ArrayIndexOutOfBoundsException, which is caught and yields null. The return inside
        // finally means the method never throws.
        JapanTransitPlannerJSONObject.Jikoku[] objlist = new JapanTransitPlannerJSONObject.Jikoku[2];

        try {
            for (int idx = 0; idx < array.length(); idx++) {

                JSONObject jikoku_obj = array.getJSONObject(idx);
                JapanTransitPlannerJSONObject.Jikoku jikoku = new JapanTransitPlannerJSONObject.Jikoku();


                jikoku.setDate(jikoku_obj.getString("date"));
                jikoku.setTime(jikoku_obj.getString("time"));
                jikoku.setType(jikoku_obj.getInt("type"));

                objlist[idx] = jikoku;
            }
        } catch (Exception e) {
            e.printStackTrace();
            objlist = null;
        } finally {
            return objlist;
        }
    }
}
