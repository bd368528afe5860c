/*
 * Collects static helpers for version checks, toolbar Up setup, the store review Intent, unit and
 * colour conversion, URL encoding, the premium lock flag and time differences. None of them keep
 * state, so they can be called in any order.
 */
package jp.co.draralor.japantransit.Util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import jp.co.draralor.japantransit.account.AccountManagerKtKt;

/**
 * アプリ共通の static ヘルパー
 */
public class Util {

    /**
     * アプリのバージョン名 (versionName)。取得できないときは空文字
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName also becomes the empty string.
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * "x.y.z" 形式のバージョン version が target より古いか。数字でない部分・空文字は 0 とみなす
     */
    public static boolean checkIfOlderThanTargetVersion(String version, String target) {
        String[] v = version.split("\\.");
        String[] t = target.split("\\.");
        // Compares part by part, padding the shorter version with zeros. "1.2" vs "1.10" compares
        // 2 with 10 and returns true, while "1.2.0" vs "1.2" is equal and returns false.
        for (int i = 0; i < Math.max(v.length, t.length); i++) {
            int a = i < v.length ? toInt(v[i]) : 0;
            int b = i < t.length ? toInt(t[i]) : 0;
            if (a != b) return a < b;
        }
        return false;
    }

    private static int toInt(String s) {
        try {
            // Surrounding spaces are trimmed first, so " 3" reads as 3.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * ツールバーの戻る(Up)ボタンの表示切替
     */
    public static void setToolbarBackButtonVisible(boolean visible, AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Without a support action bar the call does nothing.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visible);
            actionBar.setHomeButtonEnabled(visible);
        }
    }

    /**
     * ストアのレビュー画面を開くIntent
     */
    public static Intent getReviewIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(S.MARKET_URL + context.getPackageName()));
    }

    /**
     * dp の値を画面の px に変換
     */
    public static int cnvDp2Px(int dp, Context context) {
        // Adding 0.5 before the cast rounds halves up for positive values: 3dp at density 1.5 is
        // 4.5, and adding 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * "RRGGBB" 形式の色文字列を int の色に変換
     */
    public static int cnvStrColor2IntColor(String color) {
        // Both "FF0000" and "#FF0000" become "#FF0000" before parsing. Color.parseColor throws
        // IllegalArgumentException for text it cannot read.
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }

    /**
     * URLエンコード (UTF-8)
     */
    public static String encode(String str) {
        try {
            // This is form-style encoding, so a space becomes "+", not "%20".
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * リクエストURLの整形 (機種名などに含まれる空白をエンコード)
     */
    public static String checkUrlFormat(String url) {
        // Only spaces are replaced; every other character is left as it is.
        return url.replace(" ", "%20");
    }

    /**
     * プレミアム機能のロック (無料モード) なら true
     */
    public static boolean getLockFlg(Context context) {
        return !AccountManagerKtKt.isPremiumMode(context);
    }

    public static Date getNowDate() {
        return new Date();
    }

    /**
     * from から to までの秒数 (to が未来なら正)
     */
    public static long getDiffSecond(Date from, Date to) {
        // Integer division truncates toward zero, so 1999 ms gives 1 and -1999 ms gives -1.
        return (to.getTime() - from.getTime()) / 1000;
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static Drawable getDrawable(int resId, Context context) {
        return ContextCompat.getDrawable(context, resId);
    }
}
