/*
 * Fetches station-name suggestions in the background and hands the parsed result to a callback on
 * the UI thread. doInBackground builds the request URL from the first argument, opens a connection
 * via JapanTransitPlannerUtils, reads the body and parses it with PoiSuggestJSONParser.
 * onPostExecute then passes the result, which may be null, to the CallBackTask set through
 * setOnCallBack.
 */
package jp.co.draralor.japantransit.Input.PoiSuggest;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import jp.co.draralor.japantransit.Tool.JapanTransitPlannerUtils;
import jp.co.draralor.japantransit.Tool.Logger;
import jp.co.draralor.japantransit.Util.Mlang;

/**
 * 駅名入力情報を取得するタスク
 */
public class PoiSuggestTask extends AsyncTask<String, Void, PoiSuggestJSONResponseObject> {
    private CallBackTask callBackTask;

    /**
     * Defaults used when only the path and area are given: all three kinds R, B and S.
     */
    private String kinds = "RBS";
    private int area = 0;
    private String poiPath;

    /**
     * The default CallBack does nothing; callers subclass it and override CallBack to receive the
     * result.
     */
    public static class CallBackTask {
        public void CallBack(PoiSuggestJSONResponseObject result){
            //リスナー差し替え用（実処理はオーバーライドし前もって処理させる）
        }
    }

    /**
     * @param poiPath 駅名入力のURL
     */
    public PoiSuggestTask(String poiPath, int locationAreaFilter) {
        this.poiPath = poiPath;
        area = locationAreaFilter;
    }
    public PoiSuggestTask(String poiPath, String kinds, int locationAreaFilter) {
        this.poiPath = poiPath;
        this.kinds = kinds;
        area = locationAreaFilter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected PoiSuggestJSONResponseObject doInBackground(String... text) {
        PoiSuggestJSONResponseObject result  = null;

        // Only the first argument to execute is used as the query text.
        String url = makeRequestURL(text[0]);
        Logger.d("\u99c5\u540d\u5165\u529b", url);
        HttpURLConnection connection = JapanTransitPlannerUtils.getConnection(url, null);
        String json = getPoiSuggestJSON(connection);
        // A null body, from no connection or a failed read, skips parsing and gives a null result.
        if (json != null) {
            PoiSuggestJSONParser parser = new PoiSuggestJSONParser(json);
            result = parser.parse();
        }

        return result;
    }

    @Override
    protected void onPostExecute(PoiSuggestJSONResponseObject result) {
        super.onPostExecute(result);
        // Called unconditionally, so setOnCallBack must be called before the task finishes.
        callBackTask.CallBack(result);
    }

    public void setOnCallBack(CallBackTask _cbj) {
        callBackTask = _cbj;
    }

    /**
     * 駅名入力APIのURL(クエリ付き)を生成する
     */
    private String makeRequestURL(String text) {
        // The query text is appended exactly as received; this method adds no URL encoding.
        String url = this.poiPath + "?langs=" + Mlang.getLang() + ",ja&max=20&kinds=" + kinds + "&area=" + area + "&query=" + text;
        return url;
    }

    /**
     * 入力駅名入力APIからJSONを取得する
     * @param connection HttpURLConnection
     * @return 入力駅名入力APIのレスポンス(JSON)
     */
    private String getPoiSuggestJSON(HttpURLConnection connection){
        String json = null;
        // 受け取ったレスポンスを格納
        StringBuilder jsonBuf = null;
        // A null connection gives a null body without attempting a request.
        if(connection == null){return json;}

        try {
            //接続
            connection.connect();
            jsonBuf = new StringBuilder();
            InputStream is = connection.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                jsonBuf.append(line);
            }

            json = jsonBuf.toString();
        } catch (Exception e) {
            // Any failure while connecting or reading gives null. The connection is still
            // disconnected below, because that call is outside the try.
            json = null;
        }
        connection.disconnect();
        return json;
    }
}
