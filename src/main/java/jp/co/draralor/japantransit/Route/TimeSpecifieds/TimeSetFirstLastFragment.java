/*
 * Shows year, month and day NumberPickers seeded from a map passed to newInstance, and mirrors the
 * chosen date into a formatted text line. The picker listeners keep the keep* fields in step,
 * shrink the day range to the real length of the month, and reset currentFlg to 0 on any user
 * change. setValues writes to all three pickers, so it can only run once onCreateView has created
 * them. getValues reads the date back from the pickers and passes hour, minute and the flag
 * through unchanged, so a caller can rebuild the full time setting.
 */
package jp.co.draralor.japantransit.Route.TimeSpecifieds;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Util.FormatUtil;
import jp.co.draralor.japantransit.Util.Mlang;

/**
 * 「始発」「終電」の日付を選択するFragment
 */
public class TimeSetFirstLastFragment extends Fragment {
	/**
	 * Application context, used only to recolour the picker dividers.
	 */
	private Context context;
	private NumberPicker mYearPicker, mMonthPicker, mDayPicker;
	/**
	 * Mirror of the picker values; updateDateText formats from these fields, not from the pickers.
	 */
	private int keepYear, keepMonth, keepDay;
	private TextView mDateTv;
	/**
	 * Not edited in this screen: loaded from the incoming map and returned untouched by getValues.
	 */
	private int keepHour, keepMinute;
	/**
	 * Copied from the "current" entry; any picker change sets it to 0.
	 */
	private int currentFlg;

	/**
	 * The map is stored under "const values" and read back in onCreateView. It must hold year,
	 * month, day, hour, minute and current, because setValues unboxes each one.
	 */
	public static TimeSetFirstLastFragment newInstance(HashMap<String, Integer> constValues) {
		TimeSetFirstLastFragment fragment = new TimeSetFirstLastFragment();

		Bundle args = new Bundle();
		args.putSerializable("const values", constValues);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View layout;

		// Chinese, Taiwanese and Korean get the ymd layout, Arabic its own layout, and every other
		// language the default; all three layouts must define the same view IDs.
		if (Mlang.isChina() || Mlang.isTaiwan() || Mlang.isKorean()) {
			layout = inflater.inflate(R.layout.time_set_first_last_fragment_ymd, container, false);
		} else if (Mlang.isArabic()){
			layout = inflater.inflate(R.layout.time_set_first_last_fragment_ar, container, false);
		} else {
			layout = inflater.inflate(R.layout.time_set_first_last_fragment, container, false);
		}

		context = getActivity().getApplicationContext();
		layout.findViewById(R.id.view).requestFocus();
		mDateTv = layout.findViewById(R.id.date);

		// Forces plain ASCII digits in the year and day pickers whatever the device locale.
		NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format(Locale.ENGLISH, "%d", value);
			}
		};

		// 年
		mYearPicker = layout.findViewById(R.id.year_picker);
		// Only three years can be picked, relative to the device clock: in 2025 the range is 2024
		// to 2026.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		mYearPicker.setMinValue(year - 1);
		mYearPicker.setMaxValue(year + 1);
		mYearPicker.setFormatter(formatter);
		mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				keepYear = newVal;
				// Leap years change February's length: going from 2024 to 2025 with February
				// selected drops the maximum from 29 to 28. NumberPicker lowers its value to fit
				// the new maximum, so the day is read back afterwards.
				mDayPicker.setMaxValue(TimeSetUtil.getThisMonthMaxDay(keepYear, keepMonth));
				keepDay = mDayPicker.getValue();
				updateDateText();
				currentFlg = 0;
			}
		});

		TimeSetUtil.setNumberPickerDividerColour(mYearPicker, context);

		// 月
		mMonthPicker = layout.findViewById(R.id.month_picker);

		// Picker values run 1 to 12 while the labels are localized month names, label index value
		// - 1.
		String[] nums = {getString(R.string.january), getString(R.string.february), getString(R.string.march),
				getString(R.string.april), getString(R.string.may), getString(R.string.june),
				getString(R.string.july), getString(R.string.august), getString(R.string.september),
				getString(R.string.october), getString(R.string.november), getString(R.string.december)};

		mMonthPicker.setMinValue(1);
		mMonthPicker.setMaxValue(nums.length);
		mMonthPicker.setDisplayedValues(nums);
		mMonthPicker.setFocusable(true);
		mMonthPicker.setFocusableInTouchMode(true);
		mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				keepMonth = newVal;
				// Example: moving from month 1 to month 4 sets the maximum to 30, so a selected 31
				// becomes 30 before keepDay is read.
				int maxDay = TimeSetUtil.getThisMonthMaxDay(keepYear, keepMonth);
				mDayPicker.setMaxValue(maxDay);
				keepDay = mDayPicker.getValue();
				updateDateText();
				currentFlg = 0;
			}
		});

		TimeSetUtil.setNumberPickerDividerColour(mMonthPicker, context);

		// 日
		mDayPicker = layout.findViewById(R.id.day_picker);
		mDayPicker.setMinValue(1);
		// Starts at 31; setValues and the listeners narrow it to the real month length.
		mDayPicker.setMaxValue(31);
		mDayPicker.setFormatter(formatter);
		mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				keepDay = newVal;
				updateDateText();
				currentFlg = 0;
			}
		});

		TimeSetUtil.setNumberPickerDividerColour(mDayPicker, context);

		// Must come after all three pickers are assigned, since setValues writes to each of them.
		Bundle bundle = getArguments();
		HashMap<String, Integer> constValues = (HashMap<String, Integer>) bundle.getSerializable("const values");
		setValues(constValues);

		return layout;
	}

	private void updateDateText() {
		// Zero-padding keeps the fixed-width pattern parseable: 2025, 3, 7 becomes "20250307",
		// which is parsed back into a Date for display.
		String birthYear = String.format("%d%02d%02d", keepYear, keepMonth, keepDay);
		SimpleDateFormat defaultFormatter = new SimpleDateFormat("yyyyMMdd");
		// The display pattern comes from a string resource, so each language can order the fields
		// its own way.
		String sdfSample2 = getString(R.string.eee__mmm_d__yyyy);
		try {
			Date tmp = defaultFormatter.parse(birthYear);
			if (Mlang.isArabic()) {
				birthYear = FormatUtil.formatArabicDate(tmp);
			} else {
				SimpleDateFormat sdfSample = new SimpleDateFormat(sdfSample2);
				birthYear = sdfSample.format(tmp);
			}
		} catch (Exception e) {
			// On failure the raw yyyyMMdd digits are shown instead.
			e.printStackTrace();
		}
		mDateTv.setText(birthYear);
	}

	/**
	 * 前画面で設定されたものを表示する
	 *
	 * @param values 設定された値
	 */
	public void setValues(HashMap<String, Integer> values) {
		// Each value is unboxed to int, so a missing key throws NullPointerException.
		keepYear = values.get("year");
		keepMonth = values.get("month");
		keepDay = values.get("day");
		keepHour = values.get("hour");
		keepMinute = values.get("minute");
		currentFlg = values.get("current");

		mYearPicker.setValue(keepYear);
		mMonthPicker.setValue(keepMonth);
		// The day range is set for the loaded month before the day itself, so the picker only
		// offers days that exist.
		mDayPicker.setMaxValue(TimeSetUtil.getThisMonthMaxDay(keepYear, keepMonth));
		mDayPicker.setValue(keepDay);
		// Programmatic setValue does not fire the change listeners, so the text is refreshed here
		// and currentFlg keeps its loaded value.
		updateDateText();
	}

	/**
	 * 設定された値を返す
	 *
	 * @return 設定された値
	 */
	public HashMap<String, Integer> getValues() {
		// LinkedHashMap keeps the keys in insertion order for anyone iterating them.
		HashMap<String, Integer> values = new LinkedHashMap<>();
		values.put("year", mYearPicker.getValue());
		values.put("month", mMonthPicker.getValue());
		values.put("day", mDayPicker.getValue());

		values.put("hour", keepHour);
		values.put("minute", keepMinute);
		values.put("current", currentFlg);
		return values;
	}
}
