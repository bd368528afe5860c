/*
 * Runs a date-and-time dialog whose ViewPager holds four tabs (FIRST, DEPART, ARRIVE, LAST), each
 * a child fragment seeded with the same initial values. searchType tracks the selected tab; it
 * starts from preferences, and every page change copies the previous tab's values into the new
 * one. Done writes the selected tab's values to preferences and passes them to the target
 * fragment's onActivityResult. The current-time button forces DEPART, fills it with the present
 * time flagged as current, and then saves the same way. Fragment references live in the Tab enum,
 * which is shared by every dialog instance, so onDestroyView clears them.
 */
package jp.co.draralor.japantransit.Route.TimeSpecifieds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.Logger;
import jp.co.draralor.japantransit.Tool.Preferences;

/**
 * 時間指定検索の日時選択モーダル
 */
public class TimeSetDialogFragment extends DialogFragment {

    /**
     * These fields point at the live child fragments. They start as the new instances and are
     * repointed in instantiateItem when the FragmentManager supplies an existing one.
     */
    private TimeSetFirstLastFragment firstFragment;
    private TimeSetDepartArriveFragment departFragment;
    private TimeSetDepartArriveFragment arriveFragment;
    private TimeSetFirstLastFragment lastFragment;

    /**
     * Page position of the selected tab, 0 to 3, as defined by Tab.
     */
    private int searchType;

    private Preferences prefs;

    public static TimeSetDialogFragment newInstance(HashMap<String, Integer> constValues) {
        TimeSetDialogFragment instance = new TimeSetDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("const values", constValues);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Makes the dialog nearly full width: the screen width minus 20 pixels.
        params.width = getResources().getDisplayMetrics().widthPixels - 20;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Window features must be requested before the dialog's content is set, so this has to run
        // here rather than later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(true);

        View view = inflater.inflate(R.layout.time_set_dialog, container, false);

        ViewPager viewPager = view.findViewById(R.id.view_pager);
        TimeSetFragmentPagerAdapter pagerAdapter = new TimeSetFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);
        // A limit of 4 keeps all four pages instantiated together, so getValues and setValues can
        // reach any tab's pickers, not just the neighbours of the visible one.
        viewPager.setOffscreenPageLimit(4);

        prefs = new Preferences(getContext());
        // Defaults to 1, the DEPART tab, when no search type has been saved yet.
        searchType = prefs.getPreferenceItem("TimeSpecifiedSearchType", 1);
        viewPager.setCurrentItem(searchType);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // The adapter supplies no page titles, so the tabs made by setupWithViewPager are labelled
        // here by position.
        tabLayout.getTabAt(Tab.FIRST.getPosition()).setText(getString(R.string.first));
        tabLayout.getTabAt(Tab.DEPART.getPosition()).setText(getString(R.string.depart));
        tabLayout.getTabAt(Tab.ARRIVE.getPosition()).setText(getString(R.string.arrive));
        tabLayout.getTabAt(Tab.LAST.getPosition()).setText(getString(R.string.last));

        HashMap<String, Integer> constValues = (HashMap<String, Integer>) getArguments().getSerializable("const values");
        // All four tabs start from the same initial values. Tab keeps each instance so that
        // getItem can hand it to the pager.
        firstFragment = TimeSetFirstLastFragment.newInstance(constValues);
        Tab.FIRST.setFragment(firstFragment);
        departFragment = TimeSetDepartArriveFragment.newInstance(constValues);
        Tab.DEPART.setFragment(departFragment);
        arriveFragment = TimeSetDepartArriveFragment.newInstance(constValues);
        Tab.ARRIVE.setFragment(arriveFragment);
        lastFragment = TimeSetFirstLastFragment.newInstance(constValues);
        Tab.LAST.setFragment(lastFragment);

        view.findViewById(R.id.current_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forces the DEPART tab before filling in the present time, so the value and the
                // saved search type both refer to departure.
                searchType = Tab.DEPART.getPosition();
                setCurrentTime();
                setResult();
                dismiss();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult();
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Enum constants outlive this dialog, so leaving fragments in them would hold old
        // instances into the next dialog.
        for (Tab tab : Tab.values()) {
            tab.setFragment(null);
        }
        super.onDestroyView();
    }

    /**
     * Serves the fragments stored in Tab as pages and also listens to page changes, which carry
     * values between tabs.
     */
    private class TimeSetFragmentPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        public TimeSetFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return Tab.getTab(position).getFragment();
        }

        @Override
        public int getCount() {
            return Tab.values().length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the FragmentManager returns its existing fragment for the page
            // rather than calling getItem. The matching field is updated so that later reads reach
            // the fragment that is actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (Tab.getTab(position)) {
                case FIRST:
                    firstFragment = (TimeSetFirstLastFragment) fragment;
                    break;
                case DEPART:
                    departFragment = (TimeSetDepartArriveFragment) fragment;
                    break;
                case ARRIVE:
                    arriveFragment = (TimeSetDepartArriveFragment) fragment;
                    break;
                case LAST:
                    lastFragment = (TimeSetFirstLastFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Carries the previous tab's values, including the current flag, into the newly selected
         * tab, then records that tab as searchType. A selection made while the dialog is not
         * resumed (the saved tab as it opens, the restored one after a rotation) copies nothing
         * and only records the position.
         */
        @Override
        public void onPageSelected(int position) {
            if (isResumed()) {
                HashMap<String, Integer> timeSetHashMap = new HashMap<>();
                switch (Tab.getTab(searchType)) {
                    case FIRST:
                        timeSetHashMap = firstFragment.getValues();
                        break;
                    case DEPART:
                        timeSetHashMap = departFragment.getValues();
                        break;
                    case ARRIVE:
                        timeSetHashMap = arriveFragment.getValues();
                        break;
                    case LAST:
                        timeSetHashMap = lastFragment.getValues();
                        break;
                }
                switch (Tab.getTab(position)) {
                    case FIRST:
                        firstFragment.setValues(timeSetHashMap);
                        break;
                    case DEPART:
                        departFragment.setValues(timeSetHashMap);
                        break;
                    case ARRIVE:
                        arriveFragment.setValues(timeSetHashMap);
                        break;
                    case LAST:
                        lastFragment.setValues(timeSetHashMap);
                        break;
                }
            }
            searchType = Tab.getTab(position).getPosition();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Each constant's position is its ViewPager page index. The fragment field is static state
     * shared by all dialog instances.
     */
    private enum Tab {
        FIRST(0), DEPART(1), ARRIVE(2), LAST(3);

        private final int position;
        private Fragment fragment;
        private String title;

        Tab(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Linear search over the constants; any position outside 0 to 3 yields null, and the
         * switches that use the result would then throw.
         */
        public static Tab getTab(int position) {
            for (Tab tab : Tab.values()) {
                if (tab.getPosition() == position) {
                    return tab;
                }
            }
            return null;
        }
    }

    /**
     * Calendar.MONTH is 0-based, so 1 is added to match the pickers; January, 0, becomes 1. The
     * current flag is set to 1, and it only survives until the user touches a picker.
     */
    private void setCurrentTime() {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int current = 1;

        HashMap<String, Integer> timeSetHashMap = new LinkedHashMap<>();
        timeSetHashMap.put("year", year);
        timeSetHashMap.put("month", month);
        timeSetHashMap.put("day", day);
        timeSetHashMap.put("hour", hour);
        timeSetHashMap.put("minute", minute);
        timeSetHashMap.put("current", current);

        switch (Tab.getTab(searchType)) {
            case FIRST:
                firstFragment.setValues(timeSetHashMap);
                break;
            case DEPART:
                departFragment.setValues(timeSetHashMap);
                break;
            case ARRIVE:
                arriveFragment.setValues(timeSetHashMap);
                break;
            case LAST:
                lastFragment.setValues(timeSetHashMap);
                break;
        }
    }

    /**
     * Takes the selected tab's values and stores them. Month goes back to 0-based for preferences
     * and the intent, so picker 12 becomes 11.
     */
    private void setResult() {

        HashMap<String, Integer> timeSetHashMap = new LinkedHashMap<>();

        switch (Tab.getTab(searchType)) {
            case FIRST:
                timeSetHashMap = firstFragment.getValues();
                break;
            case DEPART:
                timeSetHashMap = departFragment.getValues();
                break;
            case ARRIVE:
                timeSetHashMap = arriveFragment.getValues();
                break;
            case LAST:
                timeSetHashMap = lastFragment.getValues();
                break;
        }

        Logger.d("result ", timeSetHashMap.toString());

        // Every confirmation marks the time as specified, whichever tab or button led here.
        prefs.onSavePreference("TimeSpecifiedFlag", 1);
        prefs.onSavePreference("TimeSpecifiedSearchType", searchType);
        // Unboxing is safe here because getValues always fills all six keys.
        int current = timeSetHashMap.get("current");
        prefs.onSavePreference("TimeSpecifiedCurrentFlag", current);
        int year = timeSetHashMap.get("year");
        prefs.onSavePreference("TimeSpecifiedYear", year);
        int month = timeSetHashMap.get("month") - 1;
        prefs.onSavePreference("TimeSpecifiedMonth", month);
        int day = timeSetHashMap.get("day");
        prefs.onSavePreference("TimeSpecifiedToday", day);
        int hour = timeSetHashMap.get("hour");
        prefs.onSavePreference("TimeSpecifiedHour", hour);
        int minute = timeSetHashMap.get("minute");
        prefs.onSavePreference("TimeSpecifiedMinute", minute);

        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set; the remaining fields keep the present time, which does
        // not change the day of the week. DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        calendar.set(year, month, day);
        int week = calendar.get(Calendar.DAY_OF_WEEK);

        // With no target fragment, the values are saved to preferences only. Otherwise they are
        // passed directly to the target's onActivityResult with its request code and RESULT_OK.
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra("type", searchType);
            intent.putExtra("current", current);
            intent.putExtra("week", week);
            intent.putExtra("year", year);
            intent.putExtra("month", month);
            intent.putExtra("day", day);
            intent.putExtra("hour", hour);
            intent.putExtra("minute", minute);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }

}
