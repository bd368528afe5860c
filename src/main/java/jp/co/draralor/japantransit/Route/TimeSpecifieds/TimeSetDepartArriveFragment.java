/*
 * Shows a date and time as five NumberPickers (year, month 1-12, day, hour, minute) plus a text
 * line with the formatted result. The initial values travel through the fragment arguments from
 * newInstance; onCreateView builds the pickers and then applies those values with setValues. The
 * keep fields mirror the pickers and feed updateDateText. Any user change to a picker sets
 * currentFlg to 0. getValues reads the pickers back, so the hosting dialog can copy values between
 * tabs and save the final choice.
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
 * 出発時刻・到着時刻設定
 */
public class TimeSetDepartArriveFragment extends Fragment {

    /**
     * Application context set in onCreateView; used only to style the picker dividers.
     */
    private Context context;

    private TextView mDateTv;
    private NumberPicker mYearPicker, mMonthPicker, mDayPicker, mHourPicker, mMinutePicker;

    /**
     * Mirrors of the picker values, with month 1-based. The listeners update them by hand because
     * updateDateText reads these fields, not the pickers.
     */
    private int keepYear;
    private int keepMonth;
    private int keepDay;
    private int keepHour;
    private int keepMinute;
    /**
     * Taken from the "current" entry of the incoming map; the dialog passes 1 when it fills in the
     * present time. Every manual picker change resets it to 0.
     */
    private int currentFlg;

    /**
     * The map must hold year, month, day, hour, minute and current; setValues unboxes each one, so
     * a missing key throws when the view is created.
     */
    public static TimeSetDepartArriveFragment newInstance(HashMap<String, Integer> constValues) {
        TimeSetDepartArriveFragment instance = new TimeSetDepartArriveFragment();
        Bundle args = new Bundle();
        args.putSerializable("const values", constValues);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view;
        if (Mlang.isArabic()) {
            view = inflater.inflate(R.layout.time_set_depart_arrive_fragment_ar, container, false);
        } else {
            view = inflater.inflate(R.layout.time_set_depart_arrive_fragment, container, false);
        }

        context = getActivity().getApplicationContext();

        view.findViewById(R.id.view).requestFocus();

        mDateTv = view.findViewById(R.id.date);

        //Initialize the date picker
        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, "%d", value);
            }
        };

        // The year picker spans only the current year minus one to plus one, and the month
        // wrap-around below is bounded by the same limits.
        final int nowYear = Calendar.getInstance().get(Calendar.YEAR);
        mYearPicker = view.findViewById(R.id.year_picker);
        mYearPicker.setMinValue(nowYear - 1);
        mYearPicker.setMaxValue(nowYear + 1);
        mYearPicker.setFormatter(formatter);
        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                keepYear = newVal;
                // Changing the year can shorten the month. If the day shown is above the new
                // maximum, NumberPicker lowers it, which is why keepDay is read back from the
                // picker.
                mDayPicker.setMaxValue(TimeSetUtil.getThisMonthMaxDay(keepYear, keepMonth));
                keepDay = mDayPicker.getValue();
                updateDateText();
                currentFlg = 0;
            }
        });
        TimeSetUtil.setNumberPickerDividerColour(mYearPicker, context);

        mMonthPicker = view.findViewById(R.id.month_picker);
        // The wheel shows localized month names, but its values stay 1 to 12, matching keepMonth.
        String[] months = {getString(R.string.january), getString(R.string.february), getString(R.string.march),
                getString(R.string.april), getString(R.string.may), getString(R.string.june),
                getString(R.string.july), getString(R.string.august), getString(R.string.september),
                getString(R.string.october), getString(R.string.november), getString(R.string.december)};
        mMonthPicker.setMinValue(1);
        mMonthPicker.setMaxValue(months.length);
        mMonthPicker.setDisplayedValues(months);
        mMonthPicker.setFocusable(true);
        mMonthPicker.setFocusableInTouchMode(true);
        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Wrapping from December to January moves the year forward, and from January to
                // December moves it back, except at the picker's edge years. setValue does not
                // fire the year listener, so keepYear is updated here directly.
                if (oldVal == 12 && newVal == 1) {
                    if (keepYear < nowYear + 1) {
                        keepYear += 1;
                    }
                    mYearPicker.setValue(keepYear);
                }
                if (oldVal == 1 && newVal == 12) {
                    if (keepYear > nowYear - 1) {
                        keepYear -= 1;
                    }
                    mYearPicker.setValue(keepYear);
                }
                keepMonth = newVal;
                mDayPicker.setMaxValue(TimeSetUtil.getThisMonthMaxDay(keepYear, keepMonth));
                keepDay = mDayPicker.getValue();
                updateDateText();
                currentFlg = 0;
            }
        });

        TimeSetUtil.setNumberPickerDividerColour(mMonthPicker, context);

        mDayPicker = view.findViewById(R.id.day_picker);
        mDayPicker.setMinValue(1);
        // Starts at 31 so any day fits; setValues and the year and month listeners then narrow it
        // to the chosen month.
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

        mHourPicker = view.findViewById(R.id.hour_picker);
        mHourPicker.setMinValue(0);
        mHourPicker.setMaxValue(23);
        mHourPicker.setFormatter(formatter);
        mHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                keepHour = newVal;
                updateDateText();
                currentFlg = 0;
            }
        });
        TimeSetUtil.setNumberPickerDividerColour(mHourPicker, context);

        mMinutePicker = view.findViewById(R.id.minute_picker);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);
        mMinutePicker.setFormatter(formatter);
        mMinutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                keepMinute = newVal;
                updateDateText();
                currentFlg = 0;
            }
        });
        TimeSetUtil.setNumberPickerDividerColour(mMinutePicker, context);

        HashMap<String, Integer> constValues = (HashMap<String, Integer>) getArguments().getSerializable("const values");
        setValues(constValues);

        return view;
    }

    /**
     * Packs the fields into a yyyyMMddHHmm string, padding for example month 3, day 7, hour 9,
     * minute 5 to 03, 07, 09, 05. It then parses that string and reformats it with the pattern
     * from string resources, or with the Arabic formatter. If parsing or formatting fails, the
     * bare digit string is shown.
     */
    private void updateDateText() {
        String date = String.format("%d%02d%02d%02d%02d", keepYear, keepMonth, keepDay, keepHour, keepMinute);

        SimpleDateFormat input = new SimpleDateFormat("yyyyMMddHHmm");
        String output_str = getString(R.string.eee__mmm_d__yyyy) + "  " + getString(R.string.hh_mm);
        try {
            Date p_date = input.parse(date);
            if (Mlang.isArabic()) {
                date = FormatUtil.formatArabicDatetime(p_date);
            } else {
                SimpleDateFormat output = new SimpleDateFormat(output_str);
                date = output.format(p_date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDateTv.setText(date);
    }

    /**
     * The day maximum is set before the day value so that, for example, day 31 is not cut to a
     * smaller maximum left over from a previous month. Programmatic setValue does not trigger the
     * listeners, so the supplied current flag survives. The pickers must already exist, so this
     * only works once onCreateView has run.
     */
    public void setValues(HashMap<String, Integer> timeSetHashMap) {
        keepYear = timeSetHashMap.get("year");
        keepMonth = timeSetHashMap.get("month");
        keepDay = timeSetHashMap.get("day");
        keepHour = timeSetHashMap.get("hour");
        keepMinute = timeSetHashMap.get("minute");
        currentFlg = timeSetHashMap.get("current");

        mYearPicker.setValue(keepYear);
        mMonthPicker.setValue(keepMonth);
        mDayPicker.setMaxValue(TimeSetUtil.getThisMonthMaxDay(keepYear, keepMonth));
        mDayPicker.setValue(keepDay);
        mHourPicker.setValue(keepHour);
        mMinutePicker.setValue(keepMinute);

        updateDateText();
    }

    /**
     * Reads the pickers rather than the keep fields. The LinkedHashMap keeps the keys in insertion
     * order for logging. Month stays 1-based here.
     */
    public HashMap<String, Integer> getValues() {
        HashMap<String, Integer> timeSetHashMap = new LinkedHashMap<>();
        timeSetHashMap.put("year", mYearPicker.getValue());
        timeSetHashMap.put("month", mMonthPicker.getValue());
        timeSetHashMap.put("day", mDayPicker.getValue());
        timeSetHashMap.put("hour", mHourPicker.getValue());
        timeSetHashMap.put("minute", mMinutePicker.getValue());
        timeSetHashMap.put("current", currentFlg);
        return timeSetHashMap;
    }

}
