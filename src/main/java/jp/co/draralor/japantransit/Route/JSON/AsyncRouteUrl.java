/*
 * Loader that builds a route-search request URL from InputData and user preferences, fetches the
 * response on a background thread and delivers it as one string. The response is cached in a
 * static field shared by every instance. Each constructor clears that cache, so onStartLoading
 * then forces a fresh load. deliverResult stores each result, onStartLoading redelivers a cached
 * result when there is one, and onStopLoading and onReset cancel any running load.
 */
package jp.co.draralor.japantransit.Route.JSON;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import jp.co.draralor.japantransit.JSON.Node;
import jp.co.draralor.japantransit.RailPassMode;
import jp.co.draralor.japantransit.Tool.JapanTransitPlannerUtils;
import jp.co.draralor.japantransit.Tool.Logger;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Util.LocationUtil;
import jp.co.draralor.japantransit.Util.Mlang;
import jp.co.draralor.japantransit.Util.Util;

public class AsyncRouteUrl extends AsyncTaskLoader<String> {

    private Context context = null;
    private Preferences prefs;
    /**
     * Static, so every instance reads and writes the same cached response.
     */
    private static String result;
    /**
     * Passed through unchanged as the xpd query parameter.
     */
    private int xpd;
    private Node nodes[];

    public AsyncRouteUrl(Context context, int xpd) {
        super(context);
        this.context = context;
        this.xpd = xpd;
        init();
    }

    @Override
    public String loadInBackground() {

        // getURL runs outside the try, so an exception while building the URL is not caught here.
        String url = getURL();
        Logger.d("経路検索", url);
        HttpURLConnection connection = JapanTransitPlannerUtils.getConnection(url, null);
        if (connection != null) {
            BufferedReader in = null;
            try {
                connection.connect();
                StringBuilder strBuff = new StringBuilder();
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) strBuff.append(line);
                result = strBuff.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                connection.disconnect();
            }
        }
        // If the request fails, or there is no connection, this returns whatever the cache held,
        // which is null right after construction.
        return result;
    }

    //結果の初期化
    private void init(){
        result = null;
    }

    //経路検索用のURLを取得
    private String getURL(){
        StringBuilder builder = new StringBuilder();//JSON実行用URL
        prefs = new Preferences(context);

        //URL作成
        builder.append(prefs.getPreferenceItem("DeveloperCGIPath", "https://api.transit.example/mlapi/norimlapi.cgi"));
        builder.append("?apv=");
        builder.append("1");

        String langs[] = Mlang.getInputAndResultLang();
        builder.append(langs[0]);//入力言語
        builder.append(langs[1]);//結果言語

        String c = "10";
        builder.append("&c=");
        builder.append(c);

        String p = "0";
        builder.append("&p=");
        builder.append(p);

        InputData iData = new InputData();//入力データクラスインスタンス
        // The array is indexed 0 to 5, so it needs at least six entries; nodes[0] and nodes[5]
        // must not be null because isSameBusCompany dereferences them.
        nodes = iData.getNodes();
        builder.append("&f=");
        builder.append(getNodeName(0));// 出発地

        builder.append("&t=");
        builder.append(getNodeName(5));// 到着地

        builder.append("&k1=");
        builder.append(getNodeName(1));// 経由地1

        builder.append("&k2=");
        builder.append(getNodeName(2));// 経由地2

        builder.append("&k3=");
        builder.append(getNodeName(3));// 経由地3

        builder.append("&k4=");
        builder.append(getNodeName(4));// 経由地4

        int searchType = iData.getSearchType();
        int HH = 0, MM = 0, ft = 0;

        // With the current-time flag set and search type 1, only bg=1 and ft=0 are sent, with no
        // date or time.
        if(iData.getCurrentFlg() == 1 && searchType == 1){
            builder.append("&bg=1");
            builder.append("&ft=0");
        }else {
            HH = iData.getHH();
            MM = iData.getMM();
            // Type 0 sends 04:00 with ft=0, type 3 sends 27:59 with ft=1, type 2 sends the chosen
            // time with ft=1, and type 1 or any other value sends the chosen time with ft=0.
            switch (searchType) {
                case 0:
                    HH = 4;
                    MM = 0;
                    ft = 0;
                    break;
                case 3:
                    HH = 27;
                    MM = 59;
                    ft = 1;
                    break;
                case 2:
                    ft = 1;
                    break;
                case 1:
                default:
                    ft = 0;
                    break;
            }
            builder.append("&d=");
            // parseInt throws on a non-numeric date string, and leading zeros would be dropped.
            builder.append(Integer.parseInt(iData.getYYYYMMDD()));
            builder.append("&tm=");
            // Hours and minutes are zero-padded to two digits each, so 9:05 becomes "0905" and
            // type 3 becomes "2759".
            builder.append(HH < 10 ? "0" + HH : HH);
            builder.append(MM < 10 ? "0" + MM : MM);
            builder.append("&ft=");
            builder.append(ft);
        }

        builder.append("&ob=");
        // ob is 1 only when both the departure and arrival are bus nodes from the same company.
        builder.append(isSameBusCompany(nodes[0], nodes[5]) ? 1 : 0);

        Preferences pref = new Preferences(context);
        int[] ints = new int[2];
        ints[0] = pref.getPreferenceItem("SettingJapanRailPass", 0);
        ints[1] = pref.getPreferenceItem("SettingTokyoSubwayTicket", 0);
        builder.append(RailPassMode.getSearchParam(ints));


        // When the lock flag is set, ut, up and nzm are forced to 0 and stp to 1; us and sort
        // still follow the user's settings.
        boolean lockFlg = Util.getLockFlg(context);
        builder.append("&ut=");// 新幹線・特急利用
        if(lockFlg)// 設定無効化
            builder.append(0);
        else
            builder.append(pref.getPreferenceItem("SettingsExpress", 0));

        builder.append("&up=");// 飛行機
        if(lockFlg)
            builder.append(0);
        else
            builder.append(pref.getPreferenceItem("SettingsAirplane", 0));

        builder.append("&nzm=");// 優等列車優先
        if(lockFlg)
            builder.append(0);
        else
            builder.append(pref.getPreferenceItem("SettingsPriorityTrain", 0));

        builder.append("&us=");// 座席指定優先
        builder.append(pref.getPreferenceItem("SettingsSeat", 0));

        builder.append("&stp=");// 途中下車
        if(lockFlg)
            builder.append(1);
        else
            builder.append(pref.getPreferenceItem("SettingsStopViaStation", 1));

        builder.append("&location=");
        builder.append("1");

        builder.append("&sort=");//表示順
        builder.append(pref.getPreferenceItem("SettingsRouteOrder", 0));

        builder.append("&xpd=");
        builder.append(xpd);

        builder.append("&plusmode=");
        builder.append("0");

        builder.append("&getld=");
        builder.append("1");

        // ic=1 is added only when fare display is 1, which is also the default.
        int tranPrice = pref.getPreferenceItem("SettingFareDisplay", 1);//運賃表示
        if(tranPrice == 1)
            builder.append("&ic=1");

        builder.append("&DeviceMode=");//動作モード
        builder.append("scm=0");

        builder.append("&mnm=");// 機種名
        builder.append(Build.MODEL);

        builder.append("&osv=");// OSバージョン
        builder.append("API" + Build.VERSION.SDK_INT);

        builder.append("&swv=");// アプリ名/バージョン
        builder.append("JapanTransit" + Util.getAppVersionName(context));

        String url = Util.checkUrlFormat(builder.toString());//URL作成完了

        return url;
    }

    //経路検索用文字列作成
    private String getNodeName(int n){

        // A null node gives an empty parameter value.
        String s = "";
        Node node = nodes[n];
        if(node == null)
            return s;

        // Only the departure slot is checked for a current-location node.
        if(n == 0 && node.getKubun().equals("x") && node.getSubName().equals("現在地")){
            Double lat = LocationUtil.dms2msecond(node.getLat());
            Double lon = LocationUtil.dms2msecond(node.getLon());
            // Each coordinate is converted, its decimal point is removed and its first nine
            // characters are kept. Both strings must have at least nine characters after that, or
            // substring throws.
            int LEN = 9;
            String latStr = String.valueOf(lat).replace(".", "");
            String lonStr = String.valueOf(lon).replace(".", "");
            latStr = latStr.substring(0, LEN);
            lonStr = lonStr.substring(0, LEN);
            return "x-" + Util.encode(node.getMainName()) + "@POS" + latStr + lonStr;
        }
        // Spot nodes send their spot code instead of a name.
        if(node.getKubun().equals("S"))
            return "S-" + node.getSpotCode();

        return Util.encode(node.getMainNameWithCompany(context));

    }

    private Boolean isSameBusCompany(Node node1, Node node2){
        // Returns false unless both nodes are bus nodes, and then compares the company names taken
        // from each node.
        if(!node1.isBusNode() || !node2.isBusNode())
            return false;
        return node1.getCompanyFromName().equals(node2.getCompanyFromName());
    }

    @Override
    public void deliverResult(String data) {
        // After a reset the result is dropped and nothing is delivered.
        if (isReset()) {
            if (result != null) {
                result = null;
            }
            return;
        }

        // Caching here lets a later onStartLoading redeliver without fetching again.
        result = data;

        // Results are only passed to the callbacks while the loader is started.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        // A load is forced if the content changed or nothing is cached yet.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Reset cancels any running load in the same way as stopping.
        onStopLoading();
    }

}
