/*
 * Builds a lookup from a key string to a pair of strings and caches it as JSON in preferences, as
 * a map of railway line symbols. The constructor runs setRosenResMap, which clears the cache
 * whenever the stored version differs from the app version name. It then parses the JSON back, or
 * rebuilds the map from the Shift_JIS comma-separated raw resource rosen_res and stores it again.
 * getRosenRes answers lookups from that map, and getLineSymbolResId picks a drawable by name with
 * fallbacks.
 */
package jp.co.draralor.japantransit.Route.SearchResult;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Util.Util;

// 鉄道路線路線(路線記号)を保存するMap
public class RosenResMap implements Serializable {

    public static final String PREF_ROSEN_RES_MAP = "RosenResMap";
    public static final String PREF_ROSEN_RES_MAP_VERSION = "RosenResMapVersion";
    /**
     * Null until setRosenResMap runs in the constructor; after that it holds either the parsed
     * cache or the freshly read resource.
     */
    private HashMap<String, String[]> rosenResMap = null;
    private Context context = null;
    private Preferences prefs = null;

    public RosenResMap(Context context) {
        this.context = context;
        this.prefs = new Preferences(context);
        setRosenResMap();
    }

    private void setRosenResMap() {
        String appVer = Util.getAppVersionName(context);
        // The default "1.0.0" only matters on first run; the cache is empty then anyway, so the
        // resource is read whatever the outcome of the comparison.
        String oldVer = prefs.getPreferenceItem(PREF_ROSEN_RES_MAP_VERSION, "1.0.0");
        if (!appVer.equals(oldVer)) {
            // Blanking the JSON sends the check below into the rebuild branch, so a new app
            // version re-reads the resource once and recaches it.
            prefs.onSavePreference(PREF_ROSEN_RES_MAP, "");
            prefs.onSavePreference(PREF_ROSEN_RES_MAP_VERSION, appVer);
        }
        String json = prefs.getPreferenceItem(PREF_ROSEN_RES_MAP, "");
        if (json.equals("")) {
            initRosenResMap();
            putRosenResMap();
        } else {
            Gson gson = new Gson();
            RosenResClass rrc = gson.fromJson(json, RosenResClass.class);
            rosenResMap = rrc.getHashMap();
        }
    }

    /**
     * Rebuilds the map from scratch. If reading throws part way, the entries read so far stay in
     * the map and putRosenResMap still caches them.
     */
    private void initRosenResMap() {
        rosenResMap = new HashMap<>();
        try {
            InputStream in_s = context.getResources().openRawResource(R.raw.rosen_res);
            InputStreamReader inputStreamReader = new InputStreamReader(in_s, "shift_jis");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // String.split drops trailing empty fields, so "A,B," yields two fields and is
                // skipped. "A,B,C,D" maps A to {B, C}. A repeated first field overwrites the
                // earlier entry.
                String[] arr = line.split(",");
                if (arr.length >= 3) {
                    rosenResMap.put(arr[0], new String[]{arr[1], arr[2]});
                }
            }

            bufferedReader.close();
            inputStreamReader.close();
            in_s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void putRosenResMap() {
        // Gson serializes the wrapper's hashMap field, and setRosenResMap reads the same wrapper
        // type back, so both sides must use RosenResClass.
        RosenResClass rrc = new RosenResClass();
        rrc.setHashMap(rosenResMap);

        Gson gson = new Gson();
        String json = gson.toJson(rrc);
        prefs.onSavePreference(PREF_ROSEN_RES_MAP, json);
    }

    /**
     * Unknown keys give two empty strings rather than null. For a known key the map's own array is
     * returned, so writing into it changes the in-memory entry but not the stored JSON.
     */
    public String[] getRosenRes(String eknm) {
        if (rosenResMap.containsKey(eknm)) {
            return rosenResMap.get(eknm);
        } else {
            return new String[]{"", ""};
        }
    }

    /**
     * Tries the drawable named "line_symbol_" plus the key; getIdentifier returns 0 when no such
     * drawable exists. Null, empty or unmatched keys fall back to ic_eknm_dummy when type is 1 and
     * to ic_train for every other type.
     */
    public int getLineSymbolResId(String eknm, int type) {
        if (eknm != null && eknm.length() > 0) {
            int id = context.getResources().getIdentifier("line_symbol_" + eknm, "drawable", context.getPackageName());
            if (id != 0) {
                return id;
            }
        }

        if (type == 1) {
            return R.drawable.ic_eknm_dummy;
        }

        return R.drawable.ic_train;
    }

    private class RosenResClass {
        private HashMap<String, String[]> hashMap;

        public void setHashMap(HashMap<String, String[]> hashMap) {
            this.hashMap = hashMap;
        }

        public HashMap<String, String[]> getHashMap() {
            return hashMap;
        }
    }
}
