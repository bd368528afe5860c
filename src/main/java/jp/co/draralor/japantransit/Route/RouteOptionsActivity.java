/*
 * Shows the route search options screen, loads each option's stored value into it, and writes the
 * chosen values back when the screen pauses. onCreate runs init, findViews, initToolbar and
 * setOptionViews in that order. setOptionViews builds seven OptionLayout panels through
 * createOptionLayout, each followed by a shadow line, then adds a footer to the scrolling
 * container. savePreferences reads every panel's state back into SharedPreferences, so the option
 * fields must already be built before the first onPause. The lock flag read in init decides which
 * panels are built locked and which stored values are forced to 0 on save.
 */
package jp.co.draralor.japantransit.Route;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.Logger;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Tool.view.OptionLayout;
import jp.co.draralor.japantransit.Tool.view.OptionLayoutData;
import jp.co.draralor.japantransit.Util.Util;
import jp.co.draralor.japantransit.lib.FATracker;

/**
 * Stored option values are the positions of entries in each panel's list. Adding, removing or
 * reordering entries changes what an already saved integer selects.
 */
public class RouteOptionsActivity extends AppCompatActivity {

    private Context mContext;
    private FATracker mTracker;
    private Preferences mPref;
    /**
     * Read once in init and not refreshed, so a change to the underlying flag takes effect only
     * when the activity is recreated.
     */
    private boolean mLockFlg;

    private Toolbar mToolbar;
    /**
     * Container that receives every option panel, shadow and footer in the order they are added.
     */
    private LinearLayout mContents;

    // Option Views
    private OptionLayout mUseThePassOption;
    private OptionLayout mChargeLimitedExpressOption;
    private OptionLayout mUsingOption;
    private OptionLayout mPreferredTrainsOption;
    private OptionLayout mSeatPreferenceOption;
    private OptionLayout mShowFareOption;
    private OptionLayout mOrderOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_options2);

        // init must run first because mPref and mLockFlg are read while panels are built.
        // findViews must run before initToolbar and setOptionViews, which use mToolbar and
        // mContents.
        init();
        findViews();
        initToolbar();
        setOptionViews();
    }


    // Initialize Class Members
    private void init() {
        mContext = this;
        mTracker = new FATracker(this);
        mPref = new Preferences(mContext);
        // When true, the express, airplane and preferred trains panels are created locked, and
        // their saved values are overwritten in savePreferences.
        mLockFlg = Util.getLockFlg(mContext);
    }


    // Find Views by ID
    private void findViews() {
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mContents = (LinearLayout)findViewById(R.id.contents);
    }


    // Initialize Toolbar
    private void initToolbar() {
        ((TextView)mToolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.route_options));
        setSupportActionBar(mToolbar);
        // The built-in title is hidden because the text is written into the toolbar's own
        // toolbar_title view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    // Set Option Views
    private void setOptionViews() {
        // Show each Options
        initUseThePass();
        // The call order here is the order the panels appear on screen.
        initChargeLimitedExpress(); // => Express
        initUsing(); // => Airplane
        initPreferredTrains(); // => Priority Train
        initSeatPreference();
        initShowFare();
        initOrder(); // => Route Order
        // Footer View
        mContents.addView(createFooter());
    }


    // (+) Pass

    // Initialize "Use The Pass"
    private void initUseThePass() {
        // Mode 2 is used for panels whose entries are independent switches read by index. This one
        // is never locked. Each pass switch is on only when its stored value is exactly 1.
        mUseThePassOption = createOptionLayout(new ArrayList<OptionLayoutData.OptionViewData>() {{
            add(new OptionLayoutData.OptionViewData(getString(R.string.japan_rail_pass)));
            add(new OptionLayoutData.OptionViewData(getString(R.string.tokyo_subway_ticket)));
        }}, getString(R.string.use_the_pass), 2, false);

        // ジャパン・レールパス
        mUseThePassOption.setSelectedSwitchState(0, mPref.getPreferenceItem("SettingJapanRailPass", 0) == 1);
        // 東京サブウェイチケット
        mUseThePassOption.setSelectedSwitchState(1, mPref.getPreferenceItem("SettingTokyoSubwayTicket", 0) == 1);

        // Each panel is immediately followed by a shadow view, which acts as its separator.
        mContents.addView(mUseThePassOption);
        mContents.addView(createShadow());
    }

    // Initialize Charge for Limited Express
    private void initChargeLimitedExpress() {
        mChargeLimitedExpressOption = createOptionLayout(new ArrayList<OptionLayoutData.OptionViewData>() {{
            add(new OptionLayoutData.OptionViewData(R.drawable.express_no_preference,
                    getString(R.string.no_preference)));
            add(new OptionLayoutData.OptionViewData(R.drawable.express_use_if_possible,
                    getString(R.string.use_if_possible)));
            add(new OptionLayoutData.OptionViewData(R.drawable.express_donot_use_if_possible,
                    getString(R.string.do_not_use_if_possible)));
            add(new OptionLayoutData.OptionViewData(R.drawable.express_do_not_use,
                    getString(R.string.do_not_use),
                    getString(R.string._airplane__buses__or_ferries_are_not_used_)));
        }}, getString(R.string.charged_limited_express), 1, mLockFlg);
        // The stored value, defaulting to 0, is used directly as the radio position, so 0 selects
        // the first entry.
        mChargeLimitedExpressOption.setSelectedRadioButtonSelected(mPref.getPreferenceItem("SettingsExpress", 0));
        mContents.addView(mChargeLimitedExpressOption);
        mContents.addView(createShadow());
    }

    // Initialize Using
    private void initUsing() {
        // The airplane setting is inverted. The switch shows on when the stored value is 0, so a
        // stored 2 shows it off. Saving writes 0 for on and 2 for off.
        mUsingOption = createOptionLayout(new ArrayList<OptionLayoutData.OptionViewData>() {{
            add(new OptionLayoutData.OptionViewData(R.drawable.ic_airplane,
                    getString(R.string.airplane)));
        }}, getString(R.string.using), 2, mLockFlg);

        // airplane
        mUsingOption.setSelectedSwitchState(0, mPref.getPreferenceItem("SettingsAirplane", 0) == 0);

        mContents.addView(mUsingOption);
        mContents.addView(createShadow());
    }

    // Initialize Preferred Trains
    private void initPreferredTrains() {
        mPreferredTrainsOption = createOptionLayout(new ArrayList<OptionLayoutData.OptionViewData>() {{
            add(new OptionLayoutData.OptionViewData(R.drawable.trains_nozomi,
                    getString(R.string.prefer_to_use_nozomi)));
            add(new OptionLayoutData.OptionViewData(R.drawable.trains_hikari,
                    getString(R.string.also_show_results_for_hikari),
                    getString(R.string._results_for_both_nozomi_and_hikari_are_shown_)));
            add(new OptionLayoutData.OptionViewData(R.drawable.trains_local,
                    getString(R.string.prefer_to_use_local_train),
                    getString(R.string._rapid_trains_are_not_used_if_possible_)));
        }}, getString(R.string.preferred_trains), 1, mLockFlg);
        // Default 0 selects the first entry. Under the lock flag the saved value is always
        // rewritten as 0.
        mPreferredTrainsOption.setSelectedRadioButtonSelected(mPref.getPreferenceItem("SettingsPriorityTrain", 0));
        mContents.addView(mPreferredTrainsOption);
        mContents.addView(createShadow());
    }

    // Initialize Seat Preference
    private void initSeatPreference() {
        mSeatPreferenceOption = createOptionLayout(new ArrayList<OptionLayoutData.OptionViewData>() {{
            add(new OptionLayoutData.OptionViewData(R.drawable.seat_reserved,
                    getString(R.string.reserved_seat)));
            add(new OptionLayoutData.OptionViewData(R.drawable.seat_free,
                    getString(R.string.non_reserved_seat)));
            add(new OptionLayoutData.OptionViewData(R.drawable.seat_green,
                    getString(R.string.green_car)));
        }}, getString(R.string.seat_preference), 1, false);
        // Seat and fare panels pass false for locking, so they stay editable whatever mLockFlg
        // holds.
        mSeatPreferenceOption.setSelectedRadioButtonSelected(mPref.getPreferenceItem("SettingsSeat", 0));
        mContents.addView(mSeatPreferenceOption);
        mContents.addView(createShadow());
    }

    // Initialize Show Fare
    private void initShowFare() {
        mShowFareOption = createOptionLayout(new ArrayList<OptionLayoutData.OptionViewData>() {{
            add(new OptionLayoutData.OptionViewData(R.drawable.faretypes_ticket,
                    getString(R.string.prefer_to_pay_with_ticket)));
            add(new OptionLayoutData.OptionViewData(R.drawable.faretypes_ic,
                    getString(R.string.prefer_to_pay_with_ic_card)));
        }}, getString(R.string.show_fare), 1, false);
        // Unlike the other panels this defaults to 1, so with nothing stored the second entry is
        // selected.
        mShowFareOption.setSelectedRadioButtonSelected(mPref.getPreferenceItem("SettingFareDisplay", 1));
        mContents.addView(mShowFareOption);
        mContents.addView(createShadow());
    }

    // Initialize Route Order
    private void initOrder() {
        mOrderOption = createOptionLayout(new ArrayList<OptionLayoutData.OptionViewData>() {{
            add(new OptionLayoutData.OptionViewData(R.drawable.sort_fast,
                    getString(R.string.shortest_time)));
            add(new OptionLayoutData.OptionViewData(R.drawable.sort_lowprice,
                    getString(R.string.cheapest_route)));
            add(new OptionLayoutData.OptionViewData(R.drawable.sort_easy,
                    getString(R.string.fewer_transfers)));
        }}, getString(R.string.order), 1, false);
        // Default 0 selects the first entry in the list above.
        mOrderOption.setSelectedRadioButtonSelected(mPref.getPreferenceItem("SettingsRouteOrder", 0));
        mContents.addView(mOrderOption);
        mContents.addView(createShadow());
    }


    // Create OptionLayout
    private OptionLayout createOptionLayout(ArrayList<OptionLayoutData.OptionViewData> viewDatas, String name, int mode, boolean lockFlg) {

        // Create Option Layout Data
        OptionLayoutData data = new OptionLayoutData();
        // Set title, view data list
        data.setOptionTitle(name);
        // mode selects how OptionLayout presents the entries. In this class 1 is paired with radio
        // reads and 2 with switch reads.
        data.setOptionViewDatas(viewDatas);
        data.setOptionMode(mode);
        data.setLockFlg(lockFlg);
        // Only locked panels get a default entry, and it is always the first element, so viewDatas
        // must not be empty when lockFlg is true.
        if (lockFlg) {
            data.setDefaultOptionViewData(viewDatas.get(0));
        }

        // Create Option Layout
        OptionLayout layout = new OptionLayout(mContext);
        // The panel's views are built from the fully populated data object, so every setter above
        // must run before this call.
        layout.createViews(data);

        return layout;
    }


    // Create Shadow line
    private View createShadow() {
        View shadow = new View(mContext);
        // The height of 2 is in raw pixels, unlike the footer sizes, which are converted from dp.
        shadow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        shadow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorCardShadow));
        return shadow;
    }

    // Create Footer
    private View createFooter() {
        View footer = new View(mContext);
        footer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A minimum of 60dp leaves blank space below the last panel.
        footer.setMinimumHeight(Util.cnvDp2Px(60, mContext));
        footer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorBackground));
        footer.setPadding(Util.cnvDp2Px(10, mContext), Util.cnvDp2Px(20, mContext),
                0, Util.cnvDp2Px(6, mContext));
        return footer;
    }


    // Event on toolbar clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow closes this screen instead of navigating to a parent
                // activity. Saving still happens through onPause.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // Event on key down
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the key. Every other key returns false without
        // passing to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return false;
    }


    // Save Settings on pause
    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause covers both closing paths, up and back, and the app moving to the
        // background.
        savePreferences();
    }

    private void savePreferences() {
        // Under the lock flag the express, airplane and priority train values are written as 0
        // regardless of the panels. Otherwise radio panels store their selected position, and the
        // airplane entry stores 0 when the switch is on and 2 when it is off.
        SharedPreferences.Editor editor = mPref.getSp().edit();
        // 1) use the Pass
        editor.putInt("SettingJapanRailPass", (mUseThePassOption.getSelectedSwitchState(0))?1:0);
        // Pass switches are stored as 1 for on and 0 for off, matching the == 1 test used when
        // loading.
        editor.putInt("SettingTokyoSubwayTicket", (mUseThePassOption.getSelectedSwitchState(1))?1:0);

        // 2) Charged Limited Express
        editor.putInt("SettingsExpress", mLockFlg?0:mChargeLimitedExpressOption.getSelectedRadioButtonPosition());
        // 3) Using Airplane
        editor.putInt("SettingsAirplane", (mLockFlg || mUsingOption.getSelectedSwitchState(0))?0:2);
        // 4) Preferred Trains
        editor.putInt("SettingsPriorityTrain", mLockFlg?0:mPreferredTrainsOption.getSelectedRadioButtonPosition());
        // 5) Seat Preference, Show Fare
        editor.putInt("SettingsSeat", mSeatPreferenceOption.getSelectedRadioButtonPosition());
        // The written values feed the loaders on the next onCreate. commit writes synchronously
        // and its boolean result is not checked.
        editor.putInt("SettingFareDisplay", mShowFareOption.getSelectedRadioButtonPosition());
        // 6) Route Order
        editor.putInt("SettingsRouteOrder", mOrderOption.getSelectedRadioButtonPosition());
        // Complete
        editor.commit();
    }


    // Show each preferences on Logcat (for debug)
    private void showDebugLog() {
        // Each value is logged with the same defaults the loaders use, so the fare display entry
        // falls back to 1.
        Logger.i("RouteOptionActivity - showDebugLog()");
        Logger.d("Japan Rail Pass", mPref.getPreferenceItem("SettingJapanRailPass", 0));
        Logger.d("Tokyo Subway Ticket", mPref.getPreferenceItem("SettingTokyoSubwayTicket", 0));
        Logger.d("Charged Limited Express", mPref.getPreferenceItem("SettingsExpress", 0));
        Logger.d("Airline", mPref.getPreferenceItem("SettingsAirplane", 0));
        Logger.d("Preferred Trains", mPref.getPreferenceItem("SettingsPriorityTrain", 0));
        Logger.d("Seat Preference", mPref.getPreferenceItem("SettingsSeat", 0));
        Logger.d("Show Fare", mPref.getPreferenceItem("SettingFareDisplay", 1));
        Logger.d("Order", mPref.getPreferenceItem("SettingsRouteOrder", 0));
    }
}
