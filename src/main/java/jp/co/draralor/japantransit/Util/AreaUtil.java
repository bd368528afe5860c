/*
 * Builds a lookup from numeric area code to localized area label, so a stored area choice can be
 * shown as text.
 */
package jp.co.draralor.japantransit.Util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.draralor.japantransit.R;

public class AreaUtil {
    public static Map<Integer, String> getAreaMap(final Context context) {
        // LinkedHashMap keeps insertion order, so iterating yields codes 0 through 10 in order;
        // code 0 maps to the no-preference label rather than to an area.
        Map<Integer, String> map = new LinkedHashMap<>();
        map.put(0, context.getString(R.string.no_preference));
        map.put(1, context.getString(R.string.hokkaido_area));
        map.put(2, context.getString(R.string.touhoku_area));
        map.put(3, context.getString(R.string.hokuriku_area));
        map.put(4, context.getString(R.string.kanto_area));
        map.put(5, context.getString(R.string.chubu_area));
        map.put(6, context.getString(R.string.kinki_area));
        map.put(7, context.getString(R.string.chugoku_area));
        map.put(8, context.getString(R.string.shikoku_area));
        map.put(9, context.getString(R.string.kyushu_area));
        map.put(10, context.getString(R.string.okinawa_area));
        return map;
    }
}
