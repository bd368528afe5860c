/*
 * Maps codes and names to drawable resources: fixed switches decode bitmaps for route kinds and
 * weather codes, while station-number and line-symbol images are found at run time by building a
 * resource name and passing it to getIdentifier. Codes with no case return null from the bitmap
 * methods, and names with no matching drawable return ic_eknm_dummy from the resource-ID methods.
 */
package jp.co.draralor.japantransit.Util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import jp.co.draralor.japantransit.R;

public class IconUtil {

    public static void setColor(Context context, int baseId, int colorId) {
        // Tints the drawable for baseId with the colorId color state list; SRC_IN keeps the
        // drawable's shape and replaces its colors with the tint.
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(context, baseId));
        DrawableCompat.setTintList(icon, ContextCompat.getColorStateList(context, colorId));
        DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);
    }

    public static Bitmap getRosenIcon(Context context, int target) {
        Bitmap bmBestEki = null;
        Resources res = context.getResources();
        // Codes 0, 1, 3, 8, 10 and 11 share the railway bitmap, and 5 and 12 share the bus bitmap;
        // a code outside 0 to 13 returns null. Each call decodes a new Bitmap.
        switch (target) {
            case 0:
                bmBestEki = BitmapFactory.decodeResource(res, R.drawable.ic_train_railway);
                break;
            case 1:
                bmBestEki = BitmapFactory.decodeResource(res, R.drawable.ic_train_railway);
                break;
            case 2:
                bmBestEki = BitmapFactory.decodeResource(res, R.drawable.ic_train_subway);
                break;
            case 3:
                bmBestEki = BitmapFactory.decodeResource(res, R.drawable.ic_train_railway);
                break;
            case 4:
                bmBestEki = BitmapFactory.decodeResource(res, R.drawable.ic_train_toho);
                break;
            case 5:
                bmBestEki = BitmapFactory.decodeResource(res, R.drawable.ic_train_bus);
                break;
            case 6:
                bmBestEki = BitmapFactory.decodeResource(res, R.drawable.ic_train_plane);
                break;
            case 7:
                bmBestEki = BitmapFactory.decodeResource(res, R.drawable.ic_train_ship);
                break;
            case 8:
                bmBestEki = BitmapFactory.decodeResource(res, R.drawable.ic_train_railway);
                break;
            case 9:
                bmBestEki = BitmapFactory.decodeResource(res, R.drawable.ic_train_shinkan);
                break;
            case 10:
                bmBestEki = BitmapFactory.decodeResource(res, R.drawable.ic_train_railway);
                break;
            case 11:
                bmBestEki = BitmapFactory.decodeResource(res, R.drawable.ic_train_railway);
                break;
            case 12:
                bmBestEki = BitmapFactory.decodeResource(res, R.drawable.ic_train_bus);
                break;
            case 13:
                bmBestEki = BitmapFactory.decodeResource(res, R.drawable.ic_train_car);
                break;
            default:
                break;
        }

        return bmBestEki;
    }

    public static Bitmap getWeatherIcon(Context context, int target) {
        Bitmap bmWeather = null;
        Resources res = context.getResources();
        // Codes 0 to 3 select the fair, cloudy, rain and snow drawables; any other value returns
        // null.
        switch (target) {
            case 0:
                bmWeather = BitmapFactory.decodeResource(res, R.drawable.ic_weather_fair);
                break;
            case 1:
                bmWeather = BitmapFactory.decodeResource(res, R.drawable.ic_weather_cloudy);
                break;
            case 2:
                bmWeather = BitmapFactory.decodeResource(res, R.drawable.ic_weather_rain);
                break;
            case 3:
                bmWeather = BitmapFactory.decodeResource(res, R.drawable.ic_weather_snow);
                break;
            default:
                break;
        }

        return bmWeather;
    }

    /**
     * 駅ナンバーのリソースIDを取得する
     *
     * @param line     路線コード
     * @param ekiNames 駅名
     * @param ekiIndex 駅のインデックス
     * @return 駅ナンバーのリソースID
     */
    public static int getEkiNumberResourceId(Context context, String line, String[] ekiNames, int ekiIndex) {
        // Index -1, a null array, an index past the end, or a null or empty station entry all fall
        // back to the placeholder before any name is built.
        if (ekiIndex == -1 || ekiNames == null || ekiNames.length <= ekiIndex || ekiNames[ekiIndex] == null
                || ekiNames[ekiIndex].equals("")) {
            return R.drawable.ic_eknm_dummy;
        }

        // E.g. line x with station Ab-1 gives eknm_x_ab_1: hyphens become underscores and the name
        // is lowercased.
        StringBuilder fileName = new StringBuilder("eknm_").append(line).append("_")
                .append(ekiNames[ekiIndex].replace("-", "_").toLowerCase());
        // Lowercasing would make ab-1 and Ab-1 produce the same name, so an entry whose first
        // letter is already lowercase gets a trailing underscore, eknm_x_ab_1_, to keep its
        // resource separate.
        if (Character.isLowerCase(ekiNames[ekiIndex].charAt(0))) {
            // 先頭が小文字
            fileName.append("_");
        }

        // getIdentifier returns 0 when this package has no drawable of that name, which leads to
        // the placeholder below.
        int resourceId = context.getResources().getIdentifier(fileName.toString(), "drawable", context.getPackageName());
        if (resourceId != 0) {
            return resourceId;
        } else {
            return R.drawable.ic_eknm_dummy;
        }
    }

    /**
     * 線形記号のリソースIDを取得する
     *
     * @return 線形記号のリソースID
     */
    public static int getLineSymbolResourceId(Context context, String locSign) {
        if (locSign == null || locSign.length() <= 0) {
            return R.drawable.ic_eknm_dummy;
        }

        // locSign is appended as given, without the lowercasing or hyphen replacement applied to
        // station names, so it must already match the drawable's name exactly.
        StringBuilder fileName = new StringBuilder("line_symbol_").append(locSign);
        int resourceId = context.getResources().getIdentifier(fileName.toString(), "drawable", context.getPackageName());
        if (resourceId != 0) {
            return resourceId;
        } else {
            return R.drawable.ic_eknm_dummy;
        }
    }
}
