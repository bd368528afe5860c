/*
 * Shows the departure timetable returned by a station search, split into weekday, Saturday and
 * holiday pages, each viewable either as one row per departure or as an hour-by-minutes table.
 * onCreate reads the serialized result from the intent, stores titles, colours, dates and prebuilt
 * rows in the three Tab enum constants, then builds two ViewPagers of PageFragments, one for list
 * mode and one for table mode, that share one TabLayout. The Tab constants and the static
 * keepPagePosition, keepTime and rshubetsuColorFlg are the state shared between the activity, its
 * static fragments and adapters. setTimetableData must fill the Tab rows before any fragment
 * creates its view, and keepTime carries the time last scrolled to, so that changing page or mode
 * reopens at the same hour.
 */
package jp.co.draralor.japantransit.Timetable.SearchResult;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.draralor.adlib.DraralorAdView;
import jp.co.draralor.japantransit.JSON.JapanTransitPlannerJSONObject;
import jp.co.draralor.japantransit.JSON.TimetableJSONObject;
import jp.co.draralor.japantransit.MainActivity;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.AutoTextSizeView;
import jp.co.draralor.japantransit.Tool.JapanTransitPlannerUtils;
import jp.co.draralor.japantransit.Tool.NorikaeEnglishDefines;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Util.Mlang;
import jp.co.draralor.japantransit.Util.RTLKt;
import jp.co.draralor.japantransit.Util.Util;
import jp.co.draralor.japantransit.lib.FATracker;
import jp.elvilio.adlib.cAdLayout;
import jp.elvilio.adlib.cAdListener;

// 時刻表検索結果画面
public class TimetableSearchResultActivity extends AppCompatActivity {

    private static final NorikaeEnglishDefines def = new NorikaeEnglishDefines(); // プリファレンス・リクエスト関連

    private Context context;

    // 広告関連
    private LinearLayout localAdViewLayout;
    /**
     * Stays null unless Util.getLockFlg returns true in onCreate, which is why every lifecycle
     * callback checks it before forwarding.
     */
    private cAdLayout adLayout;

    private FATracker mTracker;

    private Preferences prefs;

    /**
     * Used in init to convert the current clock hour with format27HourFrom24Hour before it is
     * stored in keepTime.
     */
    private static final JapanTransitPlannerUtils utils = new JapanTransitPlannerUtils();


    /**
     * Deserialized from the "data" intent extra in init; supplies the search parameters for the
     * titles and the raw times that setTimetableData turns into rows.
     */
    private TimetableJSONObject.TimetableJSONResults data;
    /**
     * Set only when the intent carries a "platform" extra; while null the titles are built without
     * a platform field. Index 0 feeds the main title and index 1 the subtitle.
     */
    private String[] platform;
    /**
     * Direction names; index 0 goes into the main title, and index 1 is compared with each
     * destination's sub text to decide whether the destination suffix is added.
     */
    private String[] dirname;

    /**
     * True (LIST) while the list pager is shown and false (TABLE) for the table pager; it decides
     * whether a page's ListView is looked up by id position or position + 10.
     */
    private boolean modeChangeFlg;
    private static final boolean LIST = true;
    private static final boolean TABLE = false;

    /**
     * Tab position of the page now shown. Static because the static positioning helpers and
     * fragments share it with the activity; set first in setSearchParamToLayout and updated on
     * every page selection.
     */
    private static int keepPagePosition;
    /**
     * Four-character "HHMM" time that pages scroll to. Seeded from the clock in init, then
     * overwritten by scrolling and by the positioning helpers: list mode stores a departure time,
     * table mode stores an hour header such as "0800".
     */
    private static String keepTime;
    /**
     * Read by the static list adapter, which has no activity reference; loaded from preferences in
     * setRshubetsuColorFlg.
     */
    private static boolean rshubetsuColorFlg = true;

    private int mDisplayWidth;

    private Toolbar toolbar;
    private AutoTextSizeView mainTitleTv;
    private TextView subTitleTv;
    private TabLayout tabLayout;
    private View tabUnderLine;
    private ViewPager listPager;
    /**
     * Three list-mode fragments held in Tab position order, so a pager index equals a Tab
     * position.
     */
    private List<Fragment> listFragments;
    private ViewPager tablePager;
    /**
     * Three table-mode fragments, ordered and reversed exactly like listFragments.
     */
    private List<Fragment> tableFragments;
    private TextView searchDateTv;

    /**
     * Stays true until the first onPageScrolled callback; while true, onPageSelected only updates
     * the header and does not reposition a ListView, leaving that to the fragment's own
     * onCreateView.
     */
    private boolean firstFlg = true;

    /**
     * The order of steps matters: init assigns context, which the lock check and the preference
     * read use; setSearchParamToLayout needs data and the views; setTimetableData must fill the
     * Tab rows before setFragments and setViewPager create fragments that read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable_search_result_2);
        mTracker = new FATracker(this);

        findViews();

        initToolbar();

        init();

        // Draralor Compassスペースの初期化.
        if (Util.getLockFlg(context)) {
            // context was assigned inside init, so this check has to come after init().
            setDraralorCompassAdView();
        }

        setRshubetsuColorFlg();

        setSearchParamToLayout();

        setTimetableData();

        setFragments();

        setViewPager();
    }

    /**
     * Each lifecycle callback forwards to adLayout only when ads were set up; start and resume
     * forward after super, while pause, stop and destroy forward before super.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (adLayout != null) {
            adLayout.onActivityStarted(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adLayout != null) {
            adLayout.onActivityResumed(this);
        }
    }

    @Override
    public void onPause() {
        if (adLayout != null) {
            adLayout.onActivityPaused(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (adLayout != null) {
            adLayout.onActivityStopped(this);
        }
        super.onStop();
    }

    /**
     * Before teardown the list pager is moved to the weekday position, which is 0 in the normal
     * order and 2 in the Arabic order set in init.
     */
    @Override
    public void onDestroy() {

        // 平日タブを表示させる.
        listPager.setCurrentItem(Tab.WEEKDAYS.getPosition());

        if (adLayout != null) {
            adLayout.onActivityDestroyed(this);
        }

        super.onDestroy();
    }

    /**
     * Must run before any method that touches these fields; every lookup is by id in the
     * activity's content view.
     */
    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        mainTitleTv = findViewById(R.id.main_title);
        subTitleTv = findViewById(R.id.sub_title);
        tabLayout = findViewById(R.id.tab_layout);
        tabUnderLine = findViewById(R.id.tab_under_line);
        listPager = findViewById(R.id.list_pager);
        tablePager = findViewById(R.id.table_pager);
        searchDateTv = findViewById(R.id.search_date);
    }

    /**
     * The built-in title is turned off and the text goes into a separate TextView; the up button
     * reports android.R.id.home, which onOptionsItemSelected handles.
     */
    private void initToolbar() {

        TextView titleTv = findViewById(R.id.toolbar_title);
        titleTv.setText(getString(R.string.search_result));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // タイトル表示を無効に（独自のTextViewタイトルを表示するため）
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Reads the intent extras and configures the three Tab constants. Because enum constants live
     * for the whole process, every field they hold is rewritten here on each launch rather than
     * relying on earlier values.
     */
    private void init() {

        // The application context is used for resources and preferences, and it outlives this
        // activity.
        context = getApplicationContext();

        Intent intent = getIntent();
        // Later steps dereference data without a null check, so the "data" extra is a precondition
        // of this screen.
        data = (TimetableJSONObject.TimetableJSONResults) intent.getSerializableExtra("data");
        if (getIntent().hasExtra("platform")) {
            platform = getIntent().getStringArrayExtra("platform");
        }

        // The screen always opens in list mode.
        modeChangeFlg = LIST;

        Tab.WEEKDAYS.setTitle(getString(R.string.weekdays));
        Tab.SATURDAYS.setTitle(getString(R.string.saturdays));
        Tab.HOLIDAYS.setTitle(getString(R.string.holidays));

        Tab.WEEKDAYS.setColor(ContextCompat.getColor(context, R.color.weekdays));
        Tab.SATURDAYS.setColor(ContextCompat.getColor(context, R.color.saturdays));
        Tab.HOLIDAYS.setColor(ContextCompat.getColor(context, R.color.holidays));

        Tab.WEEKDAYS.setTextSelector(ContextCompat.getColorStateList(context, R.color.timetable_weekdays_text_color_selector));
        Tab.SATURDAYS.setTextSelector(ContextCompat.getColorStateList(context, R.color.timetable_saturdays_text_color_selector));
        Tab.HOLIDAYS.setTextSelector(ContextCompat.getColorStateList(context, R.color.timetable_holidays_text_color_selector));

        Tab.WEEKDAYS.setBackgroundSelector(R.drawable.timetable_weekdays_background_selector);
        Tab.SATURDAYS.setBackgroundSelector(R.drawable.timetable_saturdays_background_selector);
        Tab.HOLIDAYS.setBackgroundSelector(R.drawable.timetable_holidays_background_selector);

        // In Arabic the positions are mirrored, so holidays sit at position 0 and weekdays at 2,
        // matching the reversed fragment lists in setFragments and the mirrored TabLayout.
        if (Mlang.isArabic()) {
            Tab.WEEKDAYS.setPosition(2);
            Tab.SATURDAYS.setPosition(1);
            Tab.HOLIDAYS.setPosition(0);
        }
        else {
            Tab.WEEKDAYS.setPosition(0);
            Tab.SATURDAYS.setPosition(1);
            Tab.HOLIDAYS.setPosition(2);
        }

        Calendar calendar = Calendar.getInstance();
        // The hour goes through the utility's 27-hour conversion so it is on the same scale as the
        // timetable's times; hour 9 and minute 5 then give "0905" after the two-digit formatting
        // below.
        int hour = utils.format27HourFrom24Hour(calendar.get(Calendar.HOUR_OF_DAY));
        int minute = calendar.get(Calendar.MINUTE);
        keepTime = String.format(Locale.US, "%02d%02d", hour, minute); // ASCII digits, as in the times it is compared with

        // 画面の幅を取得する.
        Display dis = getWindowManager().getDefaultDisplay();
        // Window width in pixels from Display.getSize.
        Point point = new Point();
        dis.getSize(point);
        mDisplayWidth = point.x;
    }

    // 広告オブジェクトの初期化処理を行う.
    private void setDraralorCompassAdView() {

        // 広告オブジェクト指定
        localAdViewLayout = findViewById(R.id.ad_view);
        // The ad container is shown before loading; the listener hides it again with INVISIBLE,
        // which keeps its space, if loading fails.
        localAdViewLayout.setVisibility(View.VISIBLE);

        // 広告スペースの初期化.
        adLayout = new cAdLayout(this);
        // On success any earlier child is removed before the ad layout is added, so the container
        // never holds it twice.
        adLayout.setAdListener(new cAdListener() {
            @Override
            public boolean onClickDraralorAd(DraralorAdView view, String arg1) {
                return false;
            }

            @Override
            public void onAdSuccess(cAdLayout layout, int arg1, String arg2) {
                localAdViewLayout.removeAllViews();
                localAdViewLayout.addView(adLayout);

                localAdViewLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailure(cAdLayout layout, int errCode, String arg2) {
                localAdViewLayout.setVisibility(View.INVISIBLE);
            }
        });
        adLayout.setAdTestMode(false);
        adLayout.load("ad_jtp_android.xml", "TimetableResult", false);
    }

    // 種別文字表のテキストカラーの表示フラグを設定する
    private void setRshubetsuColorFlg() {
        // Kept in the prefs field; true is passed as the fallback value for the colour flag.
        prefs = new Preferences(context);
        rshubetsuColorFlg = prefs.getPreferenceItem("TimetableRShubetsuColor", true);
    }

    /**
     * Sets the per-tab search dates, the two title lines, the initial page position and the
     * visible date text.
     */
    private void setSearchParamToLayout() {

        String mainTitle;
        String subTitle;

        // 検索パラメータ
        TimetableJSONObject.SearchParam search_param = data.getSearch_param();
        String searchDate = search_param.getSearch_date();
        String[] searchDates = search_param.getSearch_dates();

        // With three dates they are assigned in weekday, Saturday, holiday order; otherwise every
        // tab gets the single search date, so the loop below matches at position 0 straight away.
        if (searchDates.length == 3) {
            Tab.WEEKDAYS.setSearchDate(searchDates[0]);
            Tab.SATURDAYS.setSearchDate(searchDates[1]);
            Tab.HOLIDAYS.setSearchDate(searchDates[2]);
        }
        else {
            Tab.WEEKDAYS.setSearchDate(searchDate);
            Tab.SATURDAYS.setSearchDate(searchDate);
            Tab.HOLIDAYS.setSearchDate(searchDate);
        }

        String[] names = search_param.getE().getName();
        String[] rids = search_param.getR();
        TimetableJSONObject.Direction direction = search_param.getDirection();
        dirname = direction.getName();
        direction.getNode();

        // メインタイトル：names[0] rids[0] dirname[0] platform[0]
        // サブタイトル：names[1] rids[1] dirname[1] platform[1]
        if (platform != null) {
            // Main title fields are joined by one space and the subtitle's by two spaces; the
            // platform array must have two entries when present.
            mainTitle = String.format("%s %s %s %s", names[0], rids[0], dirname[0], platform[0]);
            subTitle = String.format("%s  %s  %s  %s", names[1], rids[1], dirname[1], platform[1]);
        }
        else {
            mainTitle = String.format("%s %s %s", names[0], rids[0], dirname[0]);
            subTitle = String.format("%s  %s  %s", names[1], rids[1], dirname[1]);
        }

        mainTitleTv.setText(mainTitle);
        subTitleTv.setText(subTitle);

        // The loop index is a Tab position, not an ordinal, because getTab looks up by position.
        // If the dates are {A, B, C} and searchDate equals B, the Saturday tab matches and
        // keepPagePosition becomes 1; if none match it ends at -1 and the weekday of the date
        // decides below.
        for (int i = 0; i < Tab.values().length; i++) {
            String searchDateFromTab = Tab.getTab(i).getSearchDate();
            if (searchDate.equals(searchDateFromTab)) {
                keepPagePosition = i;
                break;
            }
            else {
                keepPagePosition = -1;
            }
        }
        if (keepPagePosition == -1) {
            keepPagePosition = getCurrentPagePosition(searchDate);
        }

        // keepPagePosition is now 0 to 2, so getTab always finds a constant here.
        String formatedSearchDate = formatSearchDate(Tab.getTab(keepPagePosition).getSearchDate());
        searchDateTv.setText(formatedSearchDate);
    }

    /**
     * Parses "yyyyMMdd" and reformats it for display; if parsing throws, the input string is
     * returned unchanged.
     */
    private String formatSearchDate(String searchDate) {

        String formatedSearchDate = searchDate;

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        try {
            Date date = sdf1.parse(searchDate);
            SimpleDateFormat sdf2 = new SimpleDateFormat(getString(R.string.mmm_d__yyyy));
            if (Mlang.isArabic()) {
                // Under Arabic the date is assembled in three pieces: day and year are formatted
                // with Locale.US so the digits stay ASCII, while the month name uses the default
                // locale.
                formatedSearchDate = new SimpleDateFormat("d", Locale.US).format(date);
                formatedSearchDate = formatedSearchDate + new SimpleDateFormat(" MMMM, ").format(date);
                formatedSearchDate = formatedSearchDate + new SimpleDateFormat("yyyy", Locale.US).format(date);
            }
            else {
                formatedSearchDate = sdf2.format(date);
            }
        }
        catch (Exception e) {
            // 解析できない場合はそのままの文字列を返す.
        }

        return formatedSearchDate;
    }

    /**
     * Chooses the page for a date from its weekday: Sunday always maps to holidays, Monday to
     * Saturday move to holidays when isHoliday is true, and a date that cannot be parsed falls
     * back to the weekday page.
     */
    private int getCurrentPagePosition(String searchDate) {

        int currentPagePosition = Tab.WEEKDAYS.getPosition();
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
            Date date = sdf1.parse(searchDate);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, while isHoliday expects months 1 to 12.
            int month = calendar.get(Calendar.MONTH) + 1;
            int mday = calendar.get(Calendar.DAY_OF_MONTH);
            int wday = calendar.get(Calendar.DAY_OF_WEEK);

            switch (wday) {
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
                if (isHoliday(year, month, mday)) {
                    currentPagePosition = Tab.HOLIDAYS.getPosition();
                }
                else {
                    currentPagePosition = Tab.WEEKDAYS.getPosition();
                }
                break;
            case Calendar.SATURDAY:
                if (isHoliday(year, month, mday)) {
                    currentPagePosition = Tab.HOLIDAYS.getPosition();
                }
                else {
                    currentPagePosition = Tab.SATURDAYS.getPosition();
                }
                break;
            case Calendar.SUNDAY:
                currentPagePosition = Tab.HOLIDAYS.getPosition();
                break;
            default:
                if (isHoliday(year, month, mday)) {
                    currentPagePosition = Tab.HOLIDAYS.getPosition();
                }
                else {
                    currentPagePosition = Tab.WEEKDAYS.getPosition();
                }
                break;
            }
        }
        catch (Exception e) {
            currentPagePosition = Tab.WEEKDAYS.getPosition();
        }

        return currentPagePosition;
    }


    // 国民の祝日
    private boolean isHoliday(int year, int month, int mday) {

        boolean isHoliday = false;

        switch(month) {
            case 1:    // JANUARY
                // 1月1日「元日」、1月の第2月曜日「成人の日」
                if (mday == 1
                        || mday == nMonday(year, 1, 2)) {
                    isHoliday = true;
                }
                break;
            case 2:
                // 2月11日「建国記念の日」
                if ( mday == 11 ) {
                    isHoliday = true;
                }
                break;
            case 3:
                // 3月20(21)日「春分の日」（近似式で算出）
                int j = 0;
                // j counts the leap-day corrections since 1980 by integer division. With the
                // offset year - 1980 equal to 8, j is 2 and the day is (int)(1.937552 + 20.8431) -
                // 2 = 22 - 2 = 20.
                j = (year - 1980);
                j  = (j / 4);
                int shunbun = (int)(( (year - 1980) * 0.242194) + 20.8431) - j;
                if (mday == shunbun) {
                    isHoliday = true;
                }
                break;
            case 4:
                // 4月29日「昭和の日」
                if (mday == 29) {
                    isHoliday = true;
                }
                break;
            case 5:
                // 5月3日「憲法記念日」
                // 5月4日「みどりの日」
                // 5月5日「こどもの日」
                if (mday == 3 || mday == 4 || mday == 5) {
                    isHoliday = true;
                }
                break;
            case 7:
                // 7月の第3月曜日「海の日」
                if (mday == nMonday(year, 7, 3)) {
                    isHoliday = true;
                }
                break;
            case 8:
                // 8月11日「山の日」
                if (mday == 11) {
                    isHoliday = true;
                }
                break;
            case 9:
                // 9月の第3月曜日「敬老の日」
                // 9月23(24)日「秋分の日」（近似式で算出）
                j = (year - 1980) / 4;
                int autumnDay = (int)(( (year - 1980) * 0.242194) + 23.2488) - j;
                if (mday == autumnDay || mday == nMonday(year, 9, 3)) {
                    isHoliday = true;
                }
                break;
            case 10:
                // 10月の第2月曜日「体育の日」
                if (mday == nMonday(year, 10, 2)) {
                    isHoliday = true;
                }
                break;
            case 11:
                // 11月3日「文化の日」
                // 11月23日「勤労感謝の日」
                if (mday == 3 || mday == 23){
                    isHoliday = true;
                }
                break;
            case 12:
                // 12月23日「天皇誕生日」
                if (mday == 23 ) {
                    isHoliday = true;
                }
                break;
            default:
                break;
        }
        return isHoliday;
    }


    // 第○月曜日が第何日なのかを算出
    private int nMonday(int year, int month, int nWeek) {

        Calendar calendar = Calendar.getInstance();
        // The month is shifted to zero-based; only the date fields matter, so the time of day kept
        // from getInstance has no effect on DAY_OF_WEEK.
        calendar.set(year, month - 1, 1);

        int weekDayOfFirstDay = calendar.get(Calendar.DAY_OF_WEEK);

        int nMonday = 0;
        if (weekDayOfFirstDay > 2) {
            nMonday = (nWeek * 7 + 1) - (weekDayOfFirstDay - 2);
        } else {
            nMonday = ((nWeek - 1) * 7 + 1) + (2 - weekDayOfFirstDay);
        }
        return nMonday;
    }

    /**
     * Turns the raw times into per-tab list rows, then into table rows. The kind, line,
     * destination and train-number fields of each time are 1-based indexes into the results
     * arrays, with 0 meaning absent.
     */
    private void setTimetableData() {

        // 時刻表データ
        TimetableJSONObject.Results results = data.getResults();
        ArrayList<String[]> kinds = results.getKinds(); // 種別
        String[] kindColors = results.getKind_colors(); // 種別カラー
        ArrayList<String[]> arrivals = results.getArrivals(); // 行先
        ArrayList<String[]> lineNames = results.getLine_names(); // 路線名
        ArrayList<String[]> expnums = results.getExpnums(); // 列車番号
        List<TimetableJSONObject.Times> times = results.getTimes(); // 時刻

        List<ListMode.TimetableSearchResultListData> weekdaysList = new ArrayList<>();
        List<ListMode.TimetableSearchResultListData> saturdaysList = new ArrayList<>();
        List<ListMode.TimetableSearchResultListData> holidaysList = new ArrayList<>();
        int nTimesSize = times.size();

        // Previous hour for each tab's list, tracked separately because one departure can belong
        // to several lists whose neighbours differ.
        String lastHour1 = "";
        String lastHour2 = "";
        String lastHour3 = "";
        for (int i = 0; i < nTimesSize; i++) {

            TimetableJSONObject.Times time = times.get(i);
            JapanTransitPlannerJSONObject.Jikoku sttime = time.getSttime();
            int kind = time.getKind();
            int arriv = time.getArriv();
            int lname = time.getLname();
            String flag = time.getFlag();
            int expnum = time.getExpnum();

            ListMode.TimetableSearchResultListData listData = new ListMode.TimetableSearchResultListData();

            // 出発時刻
            listData.setStTime(sttime);

            // 種別
            String[] kindsParams = new String[2];
            String kindsParam = "";
            String kindsParamRuby = "";
            // Label precedence: a train number gives the line name plus the number, otherwise the
            // line name alone, otherwise the kind, otherwise two empty strings. For example expnum
            // 3 with lname 2 reads lineNames.get(1) and expnums.get(2); element 0 is the main text
            // and element 1 the sub text.
            if (expnum != 0) { // 列車番号
                expnum--;
                lname--;
                kindsParam = String.format("%s %s",
                        lineNames.get(lname)[0], expnums.get(expnum)[0]);
                kindsParamRuby = String.format("%s %s",
                        lineNames.get(lname)[1], expnums.get(expnum)[1]);
            }
            else if (lname != 0) { // 路線名
                lname--;
                kindsParam = lineNames.get(lname)[0];
                kindsParamRuby = lineNames.get(lname)[1];
            }
            else if (kind != 0) { // 種別
                kindsParam = kinds.get(kind - 1)[0];
                kindsParamRuby = kinds.get(kind - 1)[1];
            }

            kindsParams[0] = kindsParam;
            kindsParams[1] = kindsParamRuby;
            listData.setKinds(kindsParams);

            // 種別カラー
            String kindColor = "";
            // A missing kind or an empty colour becomes "000000", bare hex digits that the list
            // adapter prefixes with '#'.
            if (kind > 0) {
                kindColor = kindColors[kind - 1];
            }
            if (kindColor == null || kindColor.equals("")) {
                kindColor = "000000";
            }
            listData.setKind_color(kindColor);

            // 行先
            String[] arrivalsParams = new String[2];
            String arrivalsParam = "";
            String arrivalsParamRuby = "";
            // The destination index is used without a zero check, so every time must name an
            // existing destination (arriv of 1 or more).
            arriv--;
            arrivalsParam = arrivals.get(arriv)[0];
            // The main destination text replaces the "%@" placeholder in the for__ string
            // resource.
            arrivalsParam = getString(R.string.for__).replace("%@", arrivalsParam);
            arrivalsParamRuby = arrivals.get(arriv)[1];
            // The sub text gets the 行 suffix only when it differs from the direction's sub name
            // and contains no "・"; "X" with direction "Y" becomes "X行", while a text equal to the
            // direction name stays as it is.
            if (!arrivalsParamRuby.equals(dirname[1])) {
                // 方面名と異なり「・」を含まない場合に、「行」を付加する.
                Pattern p = Pattern.compile("^.*・.*$");
                Matcher m = p.matcher(arrivalsParamRuby);
                if (m.find() == false) {
                    arrivalsParamRuby = "%@行".replace("%@", arrivalsParamRuby);
                }
            }

            arrivalsParams[0] = arrivalsParam;
            arrivalsParams[1] = arrivalsParamRuby;
            listData.setArrivals(arrivalsParams);

            // 出発アイコンの表示フラグ
            String deptFlg= String.valueOf(flag.charAt(3));
            if (deptFlg.equals("1")) {
                listData.setDeptFlg(true);
            }
            else {
                listData.setDeptFlg(false);
            }

            // Times are "HHMM" strings, so the first two characters are the hour.
            String hour = sttime.getTime().substring(0,2);

            // 平日ダイヤ
            if (String.valueOf(flag.charAt(0)).equals("1")) {
                if (!hour.equals(lastHour1)) {
                    listData.setHeaderFlg(true);
                    lastHour1 = hour;
                }
                else {
                    listData.setHeaderFlg(false);
                }
                weekdaysList.add(listData);
            }
            // 土曜日ダイヤ
            if (String.valueOf(flag.charAt(1)).equals("1")) {
                if (!hour.equals(lastHour2)) {
                    listData.setHeaderFlg(true);
                    lastHour2 = hour;
                }
                else {
                    listData.setHeaderFlg(false);
                }
                saturdaysList.add(listData);
            }
            // 休日ダイヤ
            if (String.valueOf(flag.charAt(2)).equals("1")) {
                if (!hour.equals(lastHour3)) {
                    listData.setHeaderFlg(true);
                    lastHour3 = hour;
                }
                else {
                    listData.setHeaderFlg(false);
                }
                holidaysList.add(listData);
            }
        }

        Tab.WEEKDAYS.setListDatas(weekdaysList);
        Tab.SATURDAYS.setListDatas(saturdaysList);
        Tab.HOLIDAYS.setListDatas(holidaysList);

        // フォントサイズと画面幅から表レイアウトの一行に表示する分の最大数を算出する.
        // 画面幅720pxを基準にしてフォントサイズとマージンを換算する.

        final float DEFINED_DISPLAY_WIDTH_SIZE = 720;       // 基準の画面幅.
        final float FIXED_FONT_SIZE = 32;                   // 分表示のフォントサイズ.
        final int FIXED_MARGIN_SIZE = (int)FIXED_FONT_SIZE; // 左右マージン.

        float FONT_SIZE = FIXED_FONT_SIZE;
        float MARGIN_SIZE = 0;
        float MARGIN_SIZE_SP = FIXED_MARGIN_SIZE;
        int nWidth = 0;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        nWidth = dm.widthPixels; // 画面幅.
        // Font and margin both scale with the width by the same factor, so the column count works
        // out to 720 / 64 - 1 = 10.25 for any positive width: 720 px gives (720 - 64) / 64 and
        // 1080 px gives (1080 - 96) / 96, both truncating to 10.
        FONT_SIZE = nWidth / DEFINED_DISPLAY_WIDTH_SIZE * FIXED_FONT_SIZE * 2;
        MARGIN_SIZE = nWidth / DEFINED_DISPLAY_WIDTH_SIZE * MARGIN_SIZE_SP * 2;

        int nMaxColumnSize = (int)(((float)nWidth - MARGIN_SIZE) / FONT_SIZE); // 一列に追加する分の表示数.

        // 表形式データ作成.
        Tab.WEEKDAYS.setTableDatas(createTableList(nMaxColumnSize, Tab.WEEKDAYS));
        Tab.SATURDAYS.setTableDatas(createTableList(nMaxColumnSize, Tab.SATURDAYS));
        Tab.HOLIDAYS.setTableDatas(createTableList(nMaxColumnSize, Tab.HOLIDAYS));
    }

    /**
     * Groups a tab's list rows by hour into table rows of at most nMaxColumnSize minutes. An hour
     * change starts a row with a header, and an overflow starts a continuation row without a
     * header that keeps the same headerTime. An empty list gives an empty result.
     */
    private List<TableMode.TimetableSearchResultTableData> createTableList(int nMaxColumnSize, Tab tab) {

        List<ListMode.TimetableSearchResultListData> listDatas = tab.getListDatas();
        int nSize = listDatas.size();

        List<TableMode.TimetableSearchResultTableData> tableDatas = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        TableMode.TimetableSearchResultTableData tableData = new TableMode.TimetableSearchResultTableData();
        String headerTime = "";
        // nRow counts minutes already in the current row; the loop header increments it and every
        // flush resets it to 0. With a maximum of 2, times 0600, 0610, 0620, 0705 give rows
        // [header 0600: 00, 10], [0600: 20], [header 0700: 05].
        for (int i = 0, nRow = 0; i < nSize; i++, nRow++) {

            JapanTransitPlannerJSONObject.Jikoku sttime = listDatas.get(i).getStTime();
            String rowData = sttime.getTime();

            // 先頭2桁: 時, 続く2桁: 分.
            String hour = rowData.substring(0, 2);
            String min = rowData.substring(2, 4);

            // Header time.
            String newHeaderTime = "";
            // Only the first entry finds headerTime empty; it marks the initial row as a header
            // row for its hour.
            if (headerTime.equals("")) {
                // Initialize.
                tableData.setHeaderFlg(true);
                newHeaderTime = hour + "00";
                tableData.setHeaderTime(newHeaderTime);
                headerTime = hour;
            }

            // New row.
            if (!hour.equals(headerTime)) {
                // Add row information.
                tableData.setTimes(lines);

                // Add table list.
                tableDatas.add(tableData);

                // New row gen.
                tableData = new TableMode.TimetableSearchResultTableData();
                lines = new ArrayList<>();

                // Case of change hour, set header data.
                tableData.setHeaderFlg(true);
                // Header time.
                newHeaderTime = hour + "00";
                tableData.setHeaderTime(newHeaderTime);
                headerTime = hour;

                nRow = 0;
            }

            // Row is full, start a new row.
            if (nRow >= nMaxColumnSize) {
                // Add row information.
                tableData.setTimes(lines);

                // Add table Data.
                tableDatas.add(tableData);

                // New row gen.
                tableData = new TableMode.TimetableSearchResultTableData();
                lines = new ArrayList<>();

                // Same hour. Not set header data.
                tableData.setHeaderFlg(false);
                // Header time.
                newHeaderTime = hour + "00";
                tableData.setHeaderTime(newHeaderTime);

                nRow = 0;
            }

            // New minutes.
            String rows = min;
            lines.add(rows);

            // The final row is flushed only here, because rows are otherwise pushed only when a
            // later entry opens a new one.
            if (i + 1 == nSize) {
                // Add row information.
                tableData.setTimes(lines);

                // Add table list.
                tableDatas.add(tableData);
            }
        }
        return tableDatas;
    }

    /**
     * Creates the list and table fragments for each Tab in weekday, Saturday, holiday order;
     * reversing them for Arabic puts holidays first, matching the Tab positions set in init.
     */
    private void setFragments() {

        // リストモードのフラグメント.
        PageFragment weekdays = new PageFragment();
        weekdays = PageFragment.newInstance(LIST, Tab.WEEKDAYS);
        PageFragment saturdays = new PageFragment();
        saturdays = PageFragment.newInstance(LIST, Tab.SATURDAYS);
        PageFragment holidays = new PageFragment();
        holidays = PageFragment.newInstance(LIST, Tab.HOLIDAYS);

        listFragments = new ArrayList<>();
        listFragments.add(weekdays);
        listFragments.add(saturdays);
        listFragments.add(holidays);

        // 表モードのフラグメント.
        PageFragment tweekdays = new PageFragment();
        tweekdays = PageFragment.newInstance(TABLE, Tab.WEEKDAYS);
        PageFragment tsaturdays = new PageFragment();
        tsaturdays = PageFragment.newInstance(TABLE, Tab.SATURDAYS);
        PageFragment tholidays = new PageFragment();
        tholidays = PageFragment.newInstance(TABLE, Tab.HOLIDAYS);

        tableFragments = new ArrayList<>();
        tableFragments.add(tweekdays);
        tableFragments.add(tsaturdays);
        tableFragments.add(tholidays);

        if (Mlang.isArabic()) {
            Collections.reverse(listFragments);
            Collections.reverse(tableFragments);
        }
    }

    /**
     * Both pagers use the same fragment manager and page listener; the tabs are bound to the list
     * pager first because the screen opens in list mode, and the first page shown is
     * keepPagePosition.
     */
    private void setViewPager() {

        TimetablePagerAdapter pagerAdapter = new TimetablePagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(listFragments);
        listPager.setAdapter(pagerAdapter);
        setPageChangeListener(listPager);
        RTLKt.setLayoutDirection(listPager);

        TimetablePagerAdapter pagerAdapterTab = new TimetablePagerAdapter(getSupportFragmentManager());
        pagerAdapterTab.setFragments(tableFragments);
        tablePager.setAdapter(pagerAdapterTab);
        setPageChangeListener(tablePager);
        RTLKt.setLayoutDirection(tablePager);

        setTabLayout(listPager);

        // 一番最初の選択ページを決定する.
        listPager.setCurrentItem(keepPagePosition);
    }

    /**
     * Called again on every mode switch so the tabs follow whichever pager is visible.
     * setupWithViewPager recreates the tabs from the adapter, so the custom tab views must be
     * applied afterwards each time.
     */
    private void setTabLayout(ViewPager viewPager) {

        // With three pages, a limit of 3 keeps every page's fragment view alive, so its ListView
        // can still be found by id when the page or mode changes.
        viewPager.setOffscreenPageLimit(3);

        tabLayout.setupWithViewPager(viewPager);
        if (Mlang.isArabic()) {
            // The whole strip is mirrored for Arabic; createTabView mirrors each tab view again so
            // its text reads normally.
            tabLayout.setScaleX(-1);
        }
        tabLayout.getTabAt(Tab.WEEKDAYS.getPosition()).setCustomView(createTabView(Tab.WEEKDAYS));
        tabLayout.getTabAt(Tab.SATURDAYS.getPosition()).setCustomView(createTabView(Tab.SATURDAYS));
        tabLayout.getTabAt(Tab.HOLIDAYS.getPosition()).setCustomView(createTabView(Tab.HOLIDAYS));
    }

    /**
     * Inflates a tab label with the tab's title, colour selectors and background. It starts
     * selected when its position equals keepPagePosition, so the initial tab shows its active
     * colours before any selection event.
     */
    private View createTabView(Tab tab) {

        TextView tabView = (TextView)getLayoutInflater().inflate(R.layout.timetable_search_result_tab_item, null);

        tabView.setText(tab.getTitle());
        tabView.setTextColor(tab.getTextSelector());
        tabView.setBackgroundResource(tab.getBackgroundSelector());
        if (Mlang.isArabic()) {
            tabView.setScaleX(-1);
        }
        if (keepPagePosition == tab.getPosition()) {
            tabView.setSelected(true);
        }
        return tabView;
    }

    /**
     * On page selection the date text, indicator colour, underline and keepPagePosition follow the
     * new tab; after the first scroll the newly shown ListView is also moved to keepTime. List
     * ListViews carry ids 0 to 2 and table ListViews 10 to 12, assigned in
     * PageFragment.onCreateView.
     */
    private void setPageChangeListener(ViewPager viewPager) {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (firstFlg) {
                    firstFlg = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Pager indexes and Tab positions are both 0 to 2, so getTab finds a constant
                // here.
                Tab tab = Tab.getTab(position);

                String searchDate = tab.getSearchDate();
                String formatedSearchDate = formatSearchDate(searchDate);
                searchDateTv.setText(formatedSearchDate);

                tabLayout.setSelectedTabIndicatorColor(tab.getColor());
                tabUnderLine.setBackgroundColor(tab.getColor());

                keepPagePosition = position;

                if (!firstFlg) {
                    int id = tab.getPosition();
                    if (!modeChangeFlg) { // 表モード
                        id += 10;
                    }
                    ListView lv = findViewById(id);
                    if (modeChangeFlg) { // リストモード
                        setListDataListPosition(tab, lv);
                    }
                    else {
                        setTableDataListPosition(tab, lv);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Selects the list row for keepTime: an exact match wins; otherwise it takes the last row of
     * the same hour before keepTime, or the first row of that hour if none is earlier, or the
     * first later-hour row. With keepTime "0812" and rows 0805, 0810, 0815, row 0810 is chosen. If
     * the loop ends without a break, row 0 is selected.
     */
    private static void setListDataListPosition(Tab tab, ListView lv) {

        if (lv != null) {
            int retHour = Integer.parseInt(keepTime.substring(0, 2));
            int retMin = Integer.parseInt(keepTime.substring(2, 4));

            List<ListMode.TimetableSearchResultListData> listDatas = tab.getListDatas();
            if (listDatas.size() > 0) {
                int selectIndex = 0;
                int lastIndex = -1;
                for (int i = 0; i < listDatas.size(); i++) {
                    String rowTime = listDatas.get(i).getStTime().getTime();
                    int rowHour = Integer.parseInt(rowTime.substring(0, 2));
                    int rowMin = Integer.parseInt(rowTime.substring(2, 4));

                    if (rowTime.equals(keepTime)) {
                        selectIndex = i;
                        break;
                    } else if (rowHour == retHour) {
                        if (rowMin < retMin || lastIndex == -1) {
                            lastIndex = i;
                        }

                        if (rowMin > retMin) {
                            selectIndex = lastIndex;
                            break;
                        }
                    } else if (rowHour > retHour) {
                        if (lastIndex != -1) {
                            selectIndex = lastIndex;
                        } else {
                            selectIndex = i;
                        }
                        break;
                    }
                }

                lv.setSelection(selectIndex);
                // keepTime is replaced by the chosen row's time, so the next page or mode starts
                // from the row actually shown.
                keepTime = listDatas.get(selectIndex).getStTime().getTime();
            }
        }
    }

    /**
     * Selects the first table row whose header time matches keepTime's hour; continuation rows
     * share that header time, so the first match is the hour's header row, and with no match row 0
     * is used. keepTime "0812" looks for "0800"; in list mode "0800" then selects the first row of
     * hour 08.
     */
    private static void setTableDataListPosition(Tab tab, ListView tableLv) {

        if (tableLv != null) {
            // 表示モードオプションで、リストと表を切り替えたとき、直前に「時刻」の情報を保持する.
            String keepTimeHour = keepTime.substring(0, 2);
            String findHeaderTime = String.format("%s00", keepTimeHour); // 00 min固定.
            List<TableMode.TimetableSearchResultTableData> tableDatas = tab.getTableDatas();
            int nHeaderIndex = 0;
            int nSize = tableDatas.size();
            if (nSize > 0) {
                for (int i = 0; i < nSize; i++) {
                    String headerTime = tableDatas.get(i).getHeaderTime();
                    if (headerTime.equals(findHeaderTime)) {
                        nHeaderIndex = i;
                        break;
                    }
                }

                tableLv.setSelection(nHeaderIndex);
                // keepTime becomes "HH00" here, which setListDataListPosition later reads as the
                // start of that hour.
                keepTime = tableDatas.get(nHeaderIndex).getHeaderTime();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.timetable_result, menu);
        return true;
    }

    /**
     * For the up button, preference value 0 starts MainActivity with CLEAR_TOP, first setting
     * "MainBackFlag" and passing the saved keyword and tab code 2 under Arabic or 1 otherwise;
     * value 1 finishes this activity, and any other value does nothing while still consuming the
     * event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            Preferences preferences = new Preferences(this);
            int backFlag = preferences.getPreferenceItem("TimetableResultBackFlag", 0);
            if (backFlag == 0) {
                // メイン画面へ戻る.
                preferences.onSavePreference("MainBackFlag", 1);
                String searchWord = preferences.getPreferenceItem("TimetableSearchKeyword", "");
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("tab_code", Mlang.isArabic() ? 2 : 1);
                intent.putExtra("search_word", searchWord);
                startActivity(intent);
            }
            else if (backFlag == 1) {
                finish();
            }
            return true;
        }
        else if (itemId == R.id.action_list_change) {
            // リストモードと表モードを切り替える.
            Tab tab = Tab.getTab(keepPagePosition);
            if (!modeChangeFlg) {
                modeChangeFlg = LIST;
                item.setIcon(R.drawable.ic_timetable_station);
                tablePager.setVisibility(View.GONE);
                setTabLayout(listPager);
                listPager.setCurrentItem(keepPagePosition);
                listPager.setVisibility(View.VISIBLE);
                setListDataListPosition(tab, (ListView) findViewById(tab.getPosition()));
            }
            else {
                modeChangeFlg = TABLE;
                item.setIcon(R.drawable.ic_timetable_list);
                listPager.setVisibility(View.GONE);
                setTabLayout(tablePager);
                tablePager.setCurrentItem(keepPagePosition);
                tablePager.setVisibility(View.VISIBLE);
                setTableDataListPosition(tab, (ListView) findViewById(tab.getPosition() + 10));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed, by finishing; every other key reports unhandled without
        // calling super.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        finish();
        return true;
    }

    /**
     * Per-tab state shared by the activity, fragments and adapters. As enum constants they are
     * process-wide singletons, so data set by init and setTimetableData is what every fragment
     * reads.
     */
    public enum Tab {
        WEEKDAYS(0),
        SATURDAYS(1),
        HOLIDAYS(2);

        private int position;
        private String title;
        private int color;
        private ColorStateList textSelector;
        private int backgroundSelector;
        private List<ListMode.TimetableSearchResultListData> listDatas;
        private ListView listLv;
        private List<TableMode.TimetableSearchResultTableData> tableDatas;
        private ListView tableLv;
        private String searchDate;

        /**
         * The constructor position follows declaration order; init reassigns it on every launch,
         * reversing it for Arabic.
         */
        Tab(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
        public int getPosition() {
            return position;
        }
        /**
         * Matches on the current position rather than the ordinal, so after the Arabic
         * reassignment getTab(0) is HOLIDAYS; it returns null when no tab has that position.
         */
        public static Tab getTab(int position) {
            for (Tab tab : Tab.values()) {
                if (tab.getPosition() == position) {
                    return tab;
                }
            }
            return null;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public String getTitle() {
            return title;
        }
        public void setColor(int color) {
            this.color = color;
        }
        public int getColor() {
            return color;
        }
        public void setTextSelector(ColorStateList textSelector) {
            this.textSelector = textSelector;
        }
        public ColorStateList getTextSelector() {
            return textSelector;
        }
        public void setBackgroundSelector(int backgroundSelector) {
            this.backgroundSelector = backgroundSelector;
        }
        public int getBackgroundSelector() {
            return backgroundSelector;
        }
        public void setListDatas(List<ListMode.TimetableSearchResultListData> listDatas) {
            this.listDatas = listDatas;
        }
        public List<ListMode.TimetableSearchResultListData> getListDatas() {
            return listDatas;
        }
        public void setListLv(ListView listLv) {
            this.listLv = listLv;
        }
        public ListView getListLv() {
            return listLv;
        }
        public void setTableDatas(List<TableMode.TimetableSearchResultTableData> tableDatas) {
            this.tableDatas = tableDatas;
        }
        public List<TableMode.TimetableSearchResultTableData> getTableDatas() {
            return tableDatas;
        }
        public void setTableLv(ListView tableLv) {
            this.tableLv = tableLv;
        }
        public ListView getTableLv() {
            return tableLv;
        }
        public void setSearchDate(String searchDate) {
            this.searchDate = searchDate;
        }
        public String getSearchDate() {
            return searchDate;
        }
    }

    /**
     * One pager page showing a single Tab in list or table mode; mode true means list. The Tab
     * goes through the arguments Bundle as a Serializable, and deserializing an enum returns the
     * same constant, so the fragment reads the activity's shared rows.
     */
    public static class PageFragment extends Fragment {

        private boolean mode;
        private Tab tab;

        public static PageFragment newInstance(boolean mode, Tab tab) {
            PageFragment fragment = new PageFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("mode", mode);
            bundle.putSerializable("tab", tab);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are set only by newInstance, which every fragment here is created through,
            // so getArguments() is not null.
            mode = getArguments().getBoolean("mode");
            tab = (Tab)getArguments().getSerializable("tab");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            View view = inflater.inflate(R.layout.fragment_listviewpage, container, false);
            final ListView listView = view.findViewById(R.id.list);

            BaseAdapter adapter;
            List listDatas;
            if (mode) { // リストモード
                listDatas = tab.getListDatas();
                adapter = new ListMode.TimetableListModeAdapter(getContext(), listDatas);
            } else {
                listDatas = tab.getTableDatas();
                adapter = new TableMode.TimetableTableModeAdapter(getContext(), listDatas);
            }

            // An empty tab shows the "none" view and gets no adapter or id, so lookups by id for
            // this page return null and the positioning helpers skip it.
            int nSize = listDatas.size();
            if (nSize > 0) {
                listView.setAdapter(adapter);
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }

                    // Each time the scroll state changes, the first visible row's time is saved:
                    // list mode stores the departure "HHMM" and table mode the header "HH00", so
                    // other pages and modes can reopen at the same time.
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // 一番上に表示されている行から時刻抽出
                        if (mode) { // リストモード
                            ListMode.TimetableSearchResultListData listData = (ListMode.TimetableSearchResultListData)listView.getItemAtPosition(view.getFirstVisiblePosition());
                            keepTime = listData.getStTime().getTime();
                        }
                        else {
                            TableMode.TimetableSearchResultTableData tableData = (TableMode.TimetableSearchResultTableData) listView.getItemAtPosition(view.getFirstVisiblePosition());
                            keepTime = tableData.getHeaderTime();
                        }
                    }
                });

                // Ids are the Tab position for list mode and position + 10 for table mode; the
                // Saturday tab at position 1 gets 1 and 11, matching the lookups in onPageSelected
                // and onOptionsItemSelected.
                if (mode) { // リストモード
                    int nId = tab.getPosition();
                    listView.setId(nId);
                    // Positions the new list at keepTime straight away, since onPageSelected skips
                    // repositioning until the first scroll.
                    setListDataListPosition(tab, listView);
                } else {
                    int nId = tab.getPosition();
                    nId += 10;
                    listView.setId(nId);
                    setTableDataListPosition(tab, listView);
                }
            } else {
                view.findViewById(R.id.none).setVisibility(View.VISIBLE);
            }

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }
    }

    /**
     * Serves an already built fragment list in order; setFragments must be called before the
     * adapter is set on a pager, because getCount reads the list.
     */
    public static class TimetablePagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public TimetablePagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
        }

        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    public static class ListMode {

        /**
         * One departure row: kinds and arrivals are [main, sub] text pairs, kind_color is bare hex
         * digits, and headerFlg is set while the tab lists are built.
         */
        public static class TimetableSearchResultListData {

            private boolean headerFlg;
            private JapanTransitPlannerJSONObject.Jikoku stTime;
            private boolean deptFlg;
            private String[] kinds;
            private String kind_color;
            private String[] arrivals;

            public void setHeaderFlg(boolean headerFlg) {
                this.headerFlg = headerFlg;
            }
            public boolean isHeaderFlg() {
                return this.headerFlg;
            }
            public void setStTime(JapanTransitPlannerJSONObject.Jikoku stTime) {
                this.stTime = stTime;
            }
            public JapanTransitPlannerJSONObject.Jikoku getStTime() {
                return this.stTime;
            }
            public void setDeptFlg(boolean deptFlg) {
                this.deptFlg = deptFlg;
            }
            public boolean isDeptFlg() {
                return this.deptFlg;
            }
            public void setKinds(String[] kinds) {
                this.kinds = kinds;
            }
            public String[] getKinds() {
                return this.kinds;
            }
            public void setKind_color(String kind_color) {
                this.kind_color = kind_color;
            }
            public String getKind_color() {
                return this.kind_color;
            }
            public void setArrivals(String[] arrivals) {
                this.arrivals = arrivals;
            }
            public String[] getArrivals() {
                return this.arrivals;
            }
        }

        /**
         * Binds departure rows using the ViewHolder pattern, so a recycled row view keeps its
         * child lookups in its tag.
         */
        public static class TimetableListModeAdapter extends BaseAdapter {

            private List<TimetableSearchResultListData> list;
            private LayoutInflater inflater;

            public TimetableListModeAdapter(final Context context, final List<TimetableSearchResultListData> list) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.list = list;
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            private class ViewHolder {
                private TextView headerTimeTv;
                private TextView deptTimeTv;
                private TextView deptIconTv;
                private TextView kindsMainTv;
                private TextView kindsSubTv;
                private TextView arrivalsMainTv;
                private TextView arrivalsSubTv;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.timetable_search_result_listmode_list_row, parent, false);
                    holder = new ViewHolder();
                    holder.headerTimeTv = convertView.findViewById(R.id.header_time);
                    holder.deptTimeTv = convertView.findViewById(R.id.departure_time);
                    holder.deptIconTv = convertView.findViewById(R.id.dept);
                    holder.kindsMainTv = convertView.findViewById(R.id.kinds_main_text);
                    holder.kindsSubTv = convertView.findViewById(R.id.kinds_sub_text);
                    holder.arrivalsMainTv = convertView.findViewById(R.id.arrivals_main_text);
                    holder.arrivalsSubTv = convertView.findViewById(R.id.arrivals_sub_text);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                TimetableSearchResultListData data = list.get(position);

                String stHour;
                String stMin;
                String stTime;
                String timestring1 = data.getStTime().getTime();

                // One row object is shared by the weekday, Saturday and holiday lists, so its header
                // flag holds the last tab's answer; the hour is compared with this list's previous row.
                boolean header = position == 0 || !list.get(position - 1).getStTime().getTime().substring(0, 2).equals(timestring1.substring(0, 2));
                // Previous row 0659 and this row 0700 give a different hour, so the header reads
                // "07:00".
                if (header) {
                    stHour = timestring1.substring(0, 2);
                    stTime =  String.format("%s:00", stHour);

                    holder.headerTimeTv.setText(stTime);
                    holder.headerTimeTv.setVisibility(View.VISIBLE);
                } else {
                    holder.headerTimeTv.setVisibility(View.GONE);
                }
                // "0705" is split into "07" and "05" and shown as "07:05".
                stHour = timestring1.substring(0, 2);
                stMin = timestring1.substring(2, 4);
                stTime = String.format("%s:%s", stHour, stMin);
                holder.deptTimeTv.setText(stTime);
                boolean deptFlg = data.isDeptFlg();
                if (deptFlg) {
                    holder.deptIconTv.setVisibility(View.VISIBLE);
                } else {
                    holder.deptIconTv.setVisibility(View.GONE);
                }
                String[] kinds = data.getKinds();
                String kindsMain = kinds[0];
                String kindsSub = kinds[1];
                holder.kindsMainTv.setText(kindsMain);
                holder.kindsSubTv.setText(kindsSub);
                // Sub texts are right-aligned under Arabic layout.
                if (Mlang.isArabic()) {
                    holder.kindsSubTv.setGravity(Gravity.RIGHT);
                }
                if (rshubetsuColorFlg) { // 種別文字表のテキストカラーの表示フラグ
                    String kindsColor = data.getKind_color();
                    if (kindsColor != null && !kindsColor.equals("")) {
                        // The '#' prefix is added here because kind_color holds bare hex digits,
                        // such as the "000000" fallback from setTimetableData.
                        int color = Color.parseColor("#" + kindsColor);
                        holder.kindsMainTv.setTextColor(color);
                        holder.kindsSubTv.setTextColor(color);
                    }
                }
                String[] arrivals = data.getArrivals();
                String arrivalsMain = arrivals[0];
                String arrivalsSub = arrivals[1];
                holder.arrivalsMainTv.setText(arrivalsMain);
                holder.arrivalsSubTv.setText(arrivalsSub);
                if (Mlang.isArabic()) {
                    holder.arrivalsSubTv.setGravity(Gravity.RIGHT);
                }

                return convertView;
            }
        }
    }

    public static class TableMode {

        /**
         * One table row: a header flag, the hour as "HH00", and up to the column limit of minute
         * strings.
         */
        public static class TimetableSearchResultTableData {

            private boolean headerFlg;
            private String headerTime;
            private List<String> times;

            public void setHeaderFlg(boolean headerFlg) {
                this.headerFlg = headerFlg;
            }
            public boolean isHeaderFlg() {
                return this.headerFlg;
            }
            public void setHeaderTime(String headerTime) {
                this.headerTime = headerTime;
            }
            public String getHeaderTime() {
                return this.headerTime;
            }
            public void setTimes(List<String> times) {
                this.times = times;
            }
            public List<String> getTimes() {
                return this.times;
            }
        }

        /**
         * Binds table rows, creating one minute TextView per stored minute each time a row is
         * bound.
         */
        public static class TimetableTableModeAdapter extends BaseAdapter {

            private List<TimetableSearchResultTableData> list;
            private LayoutInflater inflater = null;

            public TimetableTableModeAdapter(final Context context, final List<TimetableSearchResultTableData> list) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.list = list;
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            private class ViewHolder {
                private TextView headerTimeTv;
                private LinearLayout content;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.timetable_search_result_tablemode_list_row, parent, false);
                    holder = new ViewHolder();
                    holder.headerTimeTv = convertView.findViewById(R.id.header_time);
                    holder.content = convertView.findViewById(R.id.content);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                TableMode.TimetableSearchResultTableData data = list.get(position);

                if (data.isHeaderFlg()) {
                    // "0800" is shown as "08:00".
                    String stHour = data.getHeaderTime().substring(0, 2);
                    String stTime = String.format("%s:00", stHour);
                    holder.headerTimeTv.setText(stTime);
                    holder.headerTimeTv.setVisibility(View.VISIBLE);
                } else {
                    holder.headerTimeTv.setVisibility(View.GONE);
                }

                List<String> times = data.getTimes();
                // A recycled row still holds the previous row's minute views, so they are removed
                // before the new minutes are added.
                holder.content.removeAllViews();
                for (int i = 0; i < times.size(); i++) {
                    TextView minuteTv = (TextView) inflater.inflate(
                            R.layout.timetable_search_result_tablemode_list_child_minute, parent, false);
                    minuteTv.setText(times.get(i));
                    holder.content.addView(minuteTv);
                }

                return convertView;
            }
        }
    }
}
