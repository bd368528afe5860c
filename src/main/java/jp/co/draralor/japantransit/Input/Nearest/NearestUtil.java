/*
 * Builds the nearest-station search request, fetches the JSON response and parses it into result
 * objects. makeNearestSearchURL turns WGS84 latitude and longitude into dotted
 * degree-minute-second strings with wgs842dms before adding them to the query.
 * getJSONToNearestStationSearch does the HTTP GET on a worker thread but blocks the caller until
 * the GET finishes. parseNearestJSONData then maps the text onto
 * NearestSearchJSONObject.ResponseData with Jackson. Both the fetch and the parse return null on
 * failure, so callers must check each result.
 */
package jp.co.draralor.japantransit.Input.Nearest;

import android.content.Context;
import android.os.Build;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Util.Mlang;
import jp.co.draralor.japantransit.Util.Util;

public class NearestUtil {

    /**
     * 近くの駅Web APIを呼び出す時に使う座標をwgs84からdmsに変換する
     *
     * @param coordinate  緯度 (lat) or 経度 (lon)
     * @return dms表記の座標(度分秒)
     */
    public static String wgs842dms(double coordinate) {
        StringBuffer result = new StringBuffer();
        // A negative value becomes "-" plus the digits of its magnitude, so every part below is
        // computed from a non-negative number.
        if (coordinate < 0) {
            coordinate = coordinate * -1;
            result.append("-");
        }
        int seconds = 0;
        int decimalPlace = 0;
        // ミリ秒単位に丸めてから度分秒に分ける (35.68 が 35.40.47.1000 にならないように)
        long msec = new BigDecimal(coordinate * 3600000).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
        // 度
        int degree = (int) (msec / 3600000);
        result.append(degree).append(".");
        // 分
        int minute = (int) (msec / 60000 % 60);
        result.append((minute < 10) ? "0" + minute : minute).append(".");
        // 秒
        seconds = (int) (msec / 1000 % 60);
        result.append((seconds < 10) ? "0" + seconds : seconds).append(".");
        // 秒(少数点以下3桁)
        decimalPlace = (int) (msec % 1000);
        // Milliseconds are zero-padded to three digits, e.g. 7 becomes "007" and 45 becomes "045".
        if (decimalPlace < 100) {
            result.append((decimalPlace < 10) ? "00" + decimalPlace : "0" + decimalPlace);
        } else {
            result.append(decimalPlace);
        }
        return result.toString();
    }

    /**
     * The base URL comes from the "DeveloperCGIPath" preference, with a built-in default if it is
     * unset. Coordinates are sent in the dms form from wgs842dms, and mkubun is added only when it
     * is non-zero. The finished string is passed through Util.checkUrlFormat before it is
     * returned.
     */
    public static String makeNearestSearchURL(Context context, int mkubun, double lat, double lon) {

        StringBuilder url = new StringBuilder();
        url.append(new Preferences(context).getPreferenceItem("DeveloperCGIPath", "https://api.transit.example/mlapi/norimlapi.cgi"));
        url.append(String.format("?apv=%s", "1"));
        // The user's language is listed first, with Japanese after it.
        url.append("&rlang=").append(Mlang.getLang()).append(",ja"); // rlang 表示言語
        url.append("&c=61");
        url.append("&p=220");
        url.append(String.format("&lat=%s",wgs842dms(lat))); // lat 緯度
        url.append(String.format("&lon=%s",wgs842dms(lon))); // lon 経度
        url.append("&geo=wgs84"); // geo 緯度、経度の座標系(wgs84:世界測地系)
        if (mkubun != 0){
            url.append("&mkubun=").append(mkubun);
        }
        url.append("&count=20"); // count 最大件数
        url.append("&DeviceMode=scm=0");
        url.append(String.format("&mnm=%s", android.os.Build.MODEL)); // mnm デバイスの機種
        url.append(String.format("&osv=API%s", android.os.Build.VERSION.SDK_INT)); // osv OSのAPIレベル
        url.append(String.format("&swv=JapanTransit%s", Util.getAppVersionName(context))); // swv アプリのバージョン

        return Util.checkUrlFormat(url.toString());
    }

    /**
     * Blocks the calling thread until the worker finishes or gives up within the 20-second connect
     * and read timeouts. Returns null on any exception during the request, and also if the wait is
     * interrupted first.
     */
    public static String getJSONToNearestStationSearch(final String url){
        // 別スレッドで通信し、完了まで待つ
        final String[] jsonStr = {null};

        final CountDownLatch latch = new CountDownLatch(1);
        final ExecutorService ex = Executors.newFixedThreadPool(1);
        ex.submit(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    //接続
                    URL targetURL = new URL(url);
                    con = (HttpURLConnection) targetURL.openConnection();

                    //GETを設定
                    con.setRequestMethod("GET");

                    //タイムアウトの設定
                    con.setConnectTimeout(20000);
                    con.setReadTimeout(20000);

                    //接続
                    con.connect();


                    //受信用のBufferedReaderを取得
                    StringBuilder jsonBuf = new StringBuilder();
                    InputStream is = con.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(isr);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined with no separator, so newlines in the response are
                        // dropped.
                        jsonBuf.append(line);
                    }

                    reader.close();
                    isr.close();
                    is.close();

                    jsonStr[0] = jsonBuf.toString();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                    // Counting down in finally means await returns whether the request succeeded
                    // or threw.
                    latch.countDown();
                }
            }
        });
        // Shutting down lets the single pool thread end once its one task is done, without
        // stopping that task.
        ex.shutdown();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return jsonStr[0];
    }

    /**
     * Any exception, such as malformed JSON, is logged and turned into a null return. A successful
     * parse returns whatever getResults holds.
     */
    public static List<NearestSearchJSONObject.Result> parseNearestJSONData(final String nearestJsonStr){
        try {

            ObjectMapper mapper = new ObjectMapper();
            NearestSearchJSONObject.ResponseData jaydaJsonData
                    = mapper.readValue(nearestJsonStr,
                    NearestSearchJSONObject.ResponseData.class);

            return jaydaJsonData.getResults();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
