/*
 * Static helpers for the date pickers: one returns the number of days in a given month, the other
 * recolours a NumberPicker's selection divider with the accent colour.
 */
package jp.co.draralor.japantransit.Route.TimeSpecifieds;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.NumberPicker;

import java.lang.reflect.Field;
import java.util.Calendar;

import jp.co.draralor.japantransit.R;

/**
 * 時刻設定のUtilクラス
 *
 */
public class TimeSetUtil {

	/**
	 * 特定の年月の日数を返す
	 *
	 * @param year 年
	 * @param month 月
	 */
	public static int getThisMonthMaxDay(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// clear() drops the current time fields; the month is 1-based here and shifted to
		// Calendar's 0-based value, so (2024, 2) gives 29 and (2025, 2) gives 28.
		cal.clear();
		cal.set(year, month - 1, 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 年月日時分の各分類間に設定されるlineのcolorをaccentcolorに変更する
	 *
	 * @param numberPicker	NumberPicker
	 * @param activity		Context
	 */
	public static void setNumberPickerDividerColour(NumberPicker numberPicker, Context activity) {
		final int count = numberPicker.getChildCount();
		for (int i = 0; i < count; i++) {
			try {
				// Uses reflection on a private field; if it is absent, the exception is printed
				// and the default divider stays.
				Field f = numberPicker.getClass().getDeclaredField("mSelectionDivider");
				f.setAccessible(true);
				f.set(numberPicker, new ColorDrawable(activity.getResources().getColor(R.color.colorAccent)));
				numberPicker.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
