/*
 * Static helpers used across the app: an HTTP GET connection factory, a spinner progress dialog,
 * emptiness checks, converters from org.json arrays to Java arrays and lists, and an hour
 * remapper. The JSON converters return null for a null input. They replace an element that cannot
 * be read with a placeholder ("" or -1) instead of failing, so the result keeps one entry per
 * input element.
 */
package jp.co.draralor.japantransit.Tool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;

import jp.co.draralor.japantransit.R;

import org.json.JSONArray;

public class JapanTransitPlannerUtils {
    public static HttpURLConnection getConnection(String address, Proxy proxy) {

        HttpURLConnection urlConnection = null;

        // openConnection only prepares the connection, and nothing is sent until the caller
        // connects or reads. Any exception is swallowed, so a URL that cannot be parsed or opened
        // gives null.
        try {
            URL url = new URL(address);
            if (proxy != null) {
                urlConnection = (HttpURLConnection) url.openConnection(proxy);
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            urlConnection.setRequestMethod("GET");
            // Both timeouts are 20000 ms: 20 seconds to connect and 20 seconds of read inactivity.
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);

        } catch (Exception e) {
        }

        return urlConnection;
    }

    /**
     * Returns the dialog configured but not shown. The activity owns the window, and the context
     * only supplies the title and message strings.
     */
    public static ProgressDialog getProgressDialog(Activity activity, Context context) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(context.getString(R.string.app_name));
        progressDialog.setMessage(context.getString(R.string.loading___));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
    }

    /*
       引数で渡された文字列配列が NULL でなく、かつ要素数が1以上あるかどうかチェック

       @param arrayString String[] 文字列配列
       @return boolean true:NULL以外かつ要素数１以上 false:NULLまたは要素数を持たない
   */
    public static boolean isNotNullAndNotLen0FollowFromStrings(String[] arrayString) {
        if (arrayString == null || arrayString.length <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /*
        引数で渡された文字列が NULL でなく、かつ長さが1以上あるかどうかチェック

        @param str String 文字列
        @return boolean true:NULL以外かつ長さ１以上 false:NULLまたは長さ0
    */
    public static boolean isNotNullAndNotLen0FollowFromString(String str) {
        if (str == null || str.length() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /*
        JSONArray から String[] を取得して返す

        @param jsonArray JSONArray　jsonデータのオブジェクト配列
        @return String[] 文字配列
    */
    public static String[] getStringArgsFromJSONArray(JSONArray jsonArray) {

        if (jsonArray == null) return null;
        int len = jsonArray.length();
        String[] array;
        if (len > 0) {
            array = new String[len];
            for (int i = 0; i < len; i++) {
                try {
                    // Each element becomes its string form, so the number 5 gives "5" and a nested
                    // array gives its JSON text.
                    array[i] = jsonArray.get(i).toString();
                } catch (Exception e) {
                    array[i] = "";
                }
            }
        } else {
            // An empty array yields two empty strings rather than a zero-length array: [] gives
            // {"", ""}, while ["a"] gives {"a"} of length 1.
            array = new String[2];
            array[0] = "";
            array[1] = "";
        }
        return array;
    }

    /*
        JSONArray から String[] のリストを取得して返す
        @param jsonArray JSONArray　jsonデータのオブジェクト配列
        @return ArrayList<String[]> 文字配列のリスト
    */
    public static ArrayList<String[]> getArrayStringArgsFromJSONArray(JSONArray jsonArray) {

        if (jsonArray == null) return null;
        int len = jsonArray.length();
        ArrayList<String[]> arrayStringArgs = new ArrayList<>(len);

        for (int i = 0; i < len; i++) {
            try {
                // getJSONArray throws when the element is not an array, which lands in the catch.
                // For example, [["a"],5] gives [{"a"},{"",""}].
                JSONArray jsonArray2 = jsonArray.getJSONArray(i);
                // Each pass adds exactly one entry, so add(i, ...) appends and keeps positions
                // aligned with the input.
                arrayStringArgs.add(i, getStringArgsFromJSONArray(jsonArray2));
            } catch (Exception e) {
                e.printStackTrace();
                arrayStringArgs.add(i, new String[]{"", ""});
            }
        }
        return arrayStringArgs;
    }

    /*
     * JSONArray から ArrayList を取得して返す
     * @param jsonArray JSONArray　jsonデータのオブジェクト配列
     * @return ArrayList<String> 文字列リスト
     */
    public static ArrayList getArrayStringFromJSONArray(JSONArray jsonArray) {

        if (jsonArray == null) return null;
        int len = jsonArray.length();
        ArrayList<String> arrayString = new ArrayList<>();

        for (int i = 0; i < len; i++) {
            try {
                arrayString.add(i, jsonArray.get(i).toString());
            } catch (Exception e) {
                e.printStackTrace();
                arrayString.add(i, "");
            }
        }

        return arrayString;
    }

    /*
        JSONArray から int[] を取得して返す 空の場合は -1 を2つ持つ配列を返す。
        @param jsonArray JSONArray　jsonデータのオブジェクト配列
        @return int[] 整数配列
    */
    public static int[] getIntArgsFromJSONArray(JSONArray jsonArray) {

        if (jsonArray == null) return null;
        int len = jsonArray.length();
        int[] integer;

        if (len > 0) {
            integer = new int[len];
            for (int i = 0; i < len; i++) {
                try {
                    // getInt accepts numbers and numeric strings and truncates fractions; anything
                    // else, such as "x", becomes -1. Example: [3,"x"] gives {3,-1}, and [] gives
                    // {-1,-1}.
                    integer[i] = jsonArray.getInt(i);
                } catch (Exception e) {
                    integer[i] = -1;
                }
            }
        } else {
            integer = new int[2];
            integer[0] = -1;
            integer[1] = -1;
        }

        return integer;

    }

    /**
     * Hours 0 to 3 become 24 to 27, so early-morning hours count as late in the previous day: 2
     * gives 26, while 4 gives 4. Any other value, including out-of-range ones, is returned
     * unchanged.
     */
    public static int format27HourFrom24Hour(int hour) {

        switch (hour) {
            case 0:
            case 1:
            case 2:
            case 3:
                return hour + 24;
            default:
                return hour;
        }

    }
}
