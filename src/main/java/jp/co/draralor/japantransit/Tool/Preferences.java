/*
 * Thin wrapper over the app's single private SharedPreferences file, named by
 * NorikaeEnglishDefines.PREFERENCES_FILENAME, with typed save and read overloads for int, String
 * and boolean. setupDefaultPreferences seeds a fixed set of keys, and the other methods each touch
 * one key.
 */
package jp.co.draralor.japantransit.Tool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private SharedPreferences sp;

    public Preferences(Context context) {
        sp = context.getSharedPreferences(NorikaeEnglishDefines.PREFERENCES_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * An Activity is a Context, so both constructors open the same file; Java picks this overload
     * when the argument's static type is an Activity.
     */
    public Preferences(Activity activity) {
        sp = activity.getSharedPreferences(NorikaeEnglishDefines.PREFERENCES_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Exposes the underlying store for operations the wrapper lacks, such as listeners or contains
     * checks.
     */
    public SharedPreferences getSp() {
        return sp;
    }

    /**
     * Writes every listed key unconditionally, so calling it again resets any values the user has
     * already changed.
     */
    public void setupDefaultPreferences() {
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("MainBackFlag", 0);
        editor.putInt("TimeSpecifiedFlag", 0);
        editor.putString("RouteDate", "date");

        editor.putInt("RouteType", 0);
        editor.putInt("SettingJapanRailPass", 0);
        editor.putInt("SettingTokyoSubwayTicket", 0);
        editor.putInt("SettingsExpress", 0);
        editor.putInt("SettingsAirplane", 0);
        editor.putInt("SettingsPriorityTrain", 0);
        editor.putInt("SettingsSeat", 0);
        editor.putInt("SettingsStopViaStation", 1);
        editor.putInt("SettingsRouteOrder", 0);
        editor.putInt("SettingsRouteHistory", 0);
        editor.putInt("SettingsTimetableHistory", 0);
        editor.putString("SettingsTicketDate", "2018/01/08 23:59:59");
        editor.putInt("SettingFareDisplay", 1);
        editor.putInt("PreferredArea", 0);
        editor.putInt("RemainingTime", 0);

        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * 指定したキーを削除
     */
    public void removeKey(String key) {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * Private Intの保存
     */
    public void onSavePreference(String key, int data) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, data);
        editor.apply();
    }

    /**
     * Private Intの取得
     */
    public int getPreferenceItem(String key, int defValue) {
        // SharedPreferences throws ClassCastException when the key holds a value of another type,
        // for example a String read back as an int.
        return sp.getInt(key, defValue);
    }

    /**
     * Private Stringの保存
     */
    public void onSavePreference(String key, String data) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, data);
        editor.apply();
    }

    /**
     * Private Stringの取得
     */
    public String getPreferenceItem(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    /**
     * Private boolの保存
     */
    public void onSavePreference(String key, boolean data) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, data);
        editor.apply();
    }

    /**
     * Private boolの取得
     */
    public boolean getPreferenceItem(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
