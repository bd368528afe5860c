/*
 * Builds the localized "stopover station" label by passing a station index through String.format
 * on a string resource.
 */
package jp.co.draralor.japantransit.Util;

import android.content.Context;

import jp.co.draralor.japantransit.R;

public class TextUtil {

    // 途中停車駅へ何番目か
    public static String getStopoverStationText(Context context, int idx) {
        String text = context.getString(R.string.stopover_station__no___);
        return String.format(text, idx);
    }
}
