/*
 * Wraps the platform connectivity check and hands out the shared progress dialog for a given
 * activity.
 */
package jp.co.draralor.japantransit.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.co.draralor.japantransit.Tool.JapanTransitPlannerUtils;

/**
 * 通信状態の確認と通信中ダイアログ
 */
public class NetworkUtil {

    /**
     * ネットワークに接続中なら true
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static ProgressDialog getProgressDialog(Activity activity) {
        // The activity fills both parameters of the shared helper.
        return JapanTransitPlannerUtils.getProgressDialog(activity, activity);
    }
}
