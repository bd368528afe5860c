/*
 * Shows the results of a route search: it reads a serialized results object from the launching
 * intent, fills a header with the departure and arrival names and the search date, time and type,
 * loads an ad banner when the lock flag is set, and builds one fragment per route inside a
 * ViewPager tied to a TabLayout. In onCreate, setHeader must run before setTabLayoutWithViewPager,
 * because it fills the station names and the date and time that are copied into each fragment's
 * bundle. Toggling the fare display flips a stored preference and pushes the new mode to every
 * fragment and tab icon. The inner pager adapter keeps the fragment list aligned with the live
 * instances and widens the offscreen limit in steps.
 */
package jp.co.draralor.japantransit.Route.SearchResult

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import jp.co.draralor.adlib.DraralorAdView
import jp.co.draralor.japantransit.JSON.RouteJSONObject
import jp.co.draralor.japantransit.MainActivity
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.Preferences
import jp.co.draralor.japantransit.Util.FormatUtil
import jp.co.draralor.japantransit.Util.LocationUtil
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.Util.SearchType
import jp.co.draralor.japantransit.Util.Util
import jp.co.draralor.japantransit.lib.FATracker
import jp.elvilio.adlib.cAdLayout
import jp.elvilio.adlib.cAdListener

class RouteSearchResultActivity : AppCompatActivity() {

    /**
     * This is the largest offscreen page count the pager is widened to, used both by the
     * scroll-idle widening and at once when the fare display changes.
     */
    private val OFFSCREEN_PAGE_LIMIT = 8

    /**
     * The station names are wrapped in this markup through String.format, and the result is
     * rendered with Html.fromHtml, so both names show in orange.
     */
    private val ACCENT_COLOR = "<font color=#ff9800>%s</font>"
    /**
     * Holds one fragment per entry of data.results, in the same order, which is reversed for
     * Arabic. Tab index i, fragment i and data.results[i] must stay aligned.
     */
    private lateinit var fragments: MutableList<Fragment>
    private lateinit var data: RouteJSONObject.RouteJSONResults
    private lateinit var p: Preferences
    private lateinit var tracker: FATracker
    private lateinit var mViewPager: ViewPager
    /**
     * This is the index of the selected page, updated by onPageSelected; for Arabic it starts at
     * the last page.
     */
    private var currentPosition = 0
    private lateinit var mTabLayout: TabLayout
    private var isLock = true
    /**
     * It is true when the SettingFareDisplay preference is 1; it decides which flag character
     * drives the low-price icon and is passed to each fragment.
     */
    private var isIC = false

    private var adLayout: cAdLayout? = null
    private lateinit var mAdViewLayout: LinearLayout

    /**
     * These four are filled by setHeader and then copied into every fragment bundle.
     */
    private var fStationName = ""
    private var tStationName = ""
    private var searchDate = ""
    private var searchTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.route_search_result_activity2)
        tracker = FATracker(this)
        // setting data 
        data = intent.getSerializableExtra("result_data") as RouteJSONObject.RouteJSONResults
        p = Preferences(this)
        // With a default of 1, IC fares are shown until the user changes the setting.
        isIC = p.getPreferenceItem("SettingFareDisplay", 1) == 1

        // Ad
        isLock = Util.getLockFlg(this)

        setToolbar()
        setHeader()
        if (isLock) {
            setDraralorCompassAdView()
        }
        setTabLayoutWithViewPager()
    }

    override fun onStart() {
        super.onStart()
        // adLayout stays null when the lock flag is false, so each lifecycle forward is skipped.
        adLayout?.onActivityStarted(this)
    }

    override fun onResume() {
        super.onResume()
        adLayout?.onActivityResumed(this)
    }

    override fun onPause() {
        adLayout?.onActivityPaused(this)
        super.onPause()
    }

    override fun onStop() {
        adLayout?.onActivityStopped(this)
        super.onStop()
    }

    override fun onDestroy() {
        adLayout?.onActivityDestroyed(this)
        super.onDestroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.search_result)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    private fun setHeader() {
        val head = findViewById<LinearLayout>(R.id.header)
        val searchParam = data.search_param
        val nodes = searchParam.nodes
        val depart = nodes.f.name
        // Each name array needs at least two entries: index 0 feeds the accented line and the
        // fragments, and index 1 feeds the second line.
        fStationName = depart[0]
        val arrive = nodes.t.name
        tStationName = arrive[0]
        val mlDtoA = FormatUtil.formatDtoA(
                this, String.format(ACCENT_COLOR, depart[0]), String.format(ACCENT_COLOR, arrive[0]))
        if (LocationUtil.isCurrentLocation(this, depart[0])) {
            // This writes into the shared results object, so the replaced departure name is what
            // any later reader of nodes.f.name sees.
            depart[1] = "現在地"
        }
        val slDtoA = depart[1] + "   -   " + arrive[1]

        val mlDtoAView = head.findViewById<TextView>(R.id.ml_d_to_a)
        mlDtoAView.text = Html.fromHtml(mlDtoA)

        val slDtoAView = head.findViewById<TextView>(R.id.sl_d_to_a)
        slDtoAView.text = slDtoA
        searchDate = searchParam.search_date
        searchTime = searchParam.search_time
        val searchConditions = StringBuilder()
        searchConditions.append(FormatUtil.formatDate2(this, searchDate))
        searchConditions.append("  ")

        // Any stored value that maps to none of the four cases adds nothing, leaving only the
        // formatted date followed by two spaces.
        when(SearchType.fromInt(p.getPreferenceItem("TimeSpecifiedSearchType", -1))){
            SearchType.First -> searchConditions.append(getString(R.string.first_train))
            // The string resource carries a "%@" placeholder, which is replaced by the formatted
            // search time.
            SearchType.Depart -> searchConditions.append(getString(R.string.depart_at__).replace("%@", FormatUtil.formatTime(this, searchTime)))
            SearchType.Arrive -> searchConditions.append(getString(R.string.arrive_by__).replace("%@", FormatUtil.formatTime(this, searchTime)))
            SearchType.Last -> searchConditions.append(getString(R.string.last_train))
            else -> {}
        }
        // search_date_time_and_type

        val dtTextView = head.findViewById<TextView>(R.id.search_date_time_and_type)
        dtTextView.text = searchConditions.toString()
        if (Mlang.isArabic()) {
            mlDtoAView.gravity = Gravity.RIGHT
            slDtoAView.gravity = Gravity.RIGHT
            dtTextView.gravity = Gravity.RIGHT
        }
    }

    private fun setDraralorCompassAdView() {
        mAdViewLayout = findViewById(R.id.ad_view)
        mAdViewLayout.visibility = View.VISIBLE

        // On success the banner replaces whatever the ad_view container holds; on failure only a
        // log line is written and the container stays visible but empty.
        adLayout = cAdLayout(this).apply {
            setAdListener(object : cAdListener {
                override fun onAdSuccess(layout: cAdLayout, index: Int, type: String) {
                    Logger.d("onAdSuccess()")
                    mAdViewLayout.removeAllViews()
                    mAdViewLayout.addView(adLayout)
                }

                override fun onClickDraralorAd(draralorAdView: DraralorAdView, url: String): Boolean {
                    return false
                }

                override fun onAdFailure(layout: cAdLayout, index: Int, type: String) {
                    Logger.d("onAdFailure()")
                }
            })

            setAdTestMode(false)
            load("ad_jtp_android.xml", "RouteResult", false)
        }
    }

    private fun setTabLayoutWithViewPager() {
        if (Mlang.isArabic()) {
            // The list is reversed in place so that pages run right to left; later lookups by
            // index into data.results then still match the fragment and tab at that index.
            data.results.reverse()
        }
        // all fragments of viewPager
        fragments = ArrayList()
        
        for (result in data.results) {
            val bundle = Bundle()
            // to fragment
            bundle.putSerializable("result_data", result)
            bundle.putBoolean("ic", isIC)
            bundle.putBoolean("lock", isLock)
            bundle.putString("f_station_name", fStationName)
            bundle.putString("t_station_name", tStationName)
            bundle.putString("search_date", searchDate)
            bundle.putString("search_time", searchTime)
            fragments.add(RouteSearchResultFragment.newInstance(bundle))
        }
        val adapter = RouteSearchResultPagerAdapter(supportFragmentManager, fragments)
        // view pager
        mViewPager = findViewById(R.id.view_pager)
        mViewPager.adapter = adapter
        mViewPager.addOnPageChangeListener(adapter)
        // The pager starts by keeping two pages on each side; onPageScrollStateChanged widens this
        // later.
        mViewPager.offscreenPageLimit = 2
        // view pager and tabs
        mTabLayout = findViewById(R.id.tab_layout)
        mTabLayout.setupWithViewPager(mViewPager)
        // set custom view to tabs
        for (i in fragments.indices) {
            val tab = mTabLayout.getTabAt(i)
            // setupWithViewPager creates one tab per adapter page, so every index here has a tab.
            tab!!.customView = createTabItemView(i, data.results[i].hyouka.flags)
        }
        if (Mlang.isArabic()) {
            mTabLayout.layoutDirection = View.LAYOUT_DIRECTION_LTR
            // Because the list was reversed, the last page holds the original first route, so it
            // is selected first.
            currentPosition = fragments.size - 1
        }
        mViewPager.currentItem = currentPosition
    }

    private fun createTabItemView(position: Int, flags: String): View {
        val tabView = layoutInflater.inflate(R.layout.route_search_result_tab_item, null)
        val tvIdView = tabView.findViewById<TextView>(R.id.tab_id)
        // For Arabic the label counts down: with 5 fragments, position 0 shows 5 and position 4
        // shows 1, so the original first route is still numbered 1.
        tvIdView.text = (if (Mlang.isArabic()) fragments.size - position else position + 1).toString()
        // The flags string is read by character: 0 marks fastest, 2 marks easiest, and the
        // low-price flag sits at 11 in IC mode and at 1 otherwise, so the string must have at
        // least 12 characters when isIC is true.
        tabView.findViewById<ImageView>(R.id.fast_icon).visibility = if (flags[0] == '1') View.VISIBLE else View.INVISIBLE
        tabView.findViewById<ImageView>(R.id.low_price_icon).visibility = if (flags[if (isIC) 11 else 1] == '1') View.VISIBLE else View.INVISIBLE
        tabView.findViewById<ImageView>(R.id.easy_icon).visibility = if (flags[2] == '1') View.VISIBLE else View.INVISIBLE
        // Only the tab matching currentPosition at creation is marked selected.
        if (position == currentPosition) {
            tabView.isSelected = true
        }
        return tabView
    }

    fun changeDisplayFareForAllTabs() {
        // The xor flips the stored mode: while IC is shown, 1 xor 1 saves 0, and the value is then
        // read back into isIC.
        p.onSavePreference("SettingFareDisplay", (if (isIC) 1 else 0) xor 1)
        isIC = p.getPreferenceItem("SettingFareDisplay", 1) == 1
        // The limit is widened at once so that up to eight pages on each side stay alive after the
        // switch.
        mViewPager.offscreenPageLimit = OFFSCREEN_PAGE_LIMIT
        for (i in fragments.indices) {
            updateTabItemView(i)
            // The cast needs every list entry to be a RouteSearchResultFragment; instantiateItem
            // keeps these entries pointing at the live instances.
            val fragment = fragments[i] as RouteSearchResultFragment
            fragment.changeDisplayFare(isIC)
        }
    }

    /**
     * Only the low-price icon depends on the fare mode; a missing tab, custom view or icon is
     * skipped.
     */
    private fun updateTabItemView(i: Int) {
        val tabView = mTabLayout.getTabAt(i)?.customView
        val flags = data.results[i].hyouka.flags
        if (tabView != null) {
            val iv = tabView.findViewById<View>(R.id.low_price_icon)
            if (iv != null) {
                iv.visibility = if (flags[if (isIC) 11 else 1] == '1') View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * The same object serves as the pager's adapter and its page listener, so selection and scroll
     * state update currentPosition and the offscreen limit.
     */
    private inner class RouteSearchResultPagerAdapter(fm: FragmentManager, val fragments: List<Fragment>) : FragmentPagerAdapter(fm), ViewPager.OnPageChangeListener {
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Keeps the list in step with the fragment the pager actually shows, including one
            // restored by the fragment manager.
            val fragment = super.instantiateItem(container, position) as Fragment
            this@RouteSearchResultActivity.fragments[position] = fragment
            return fragment
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            currentPosition = position
        }

        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // The limit is widened only when scrolling comes to rest. On page 2 with limit 2
                // it becomes 4; on page 5 with limit 4 it becomes 8; on page 9 neither check
                // passes and the limit stays as it is.
                if (currentPosition < 4 && mViewPager.offscreenPageLimit < 4) {
                    mViewPager.offscreenPageLimit = 4
                } else if (currentPosition < OFFSCREEN_PAGE_LIMIT && mViewPager.offscreenPageLimit < OFFSCREEN_PAGE_LIMIT) {
                    mViewPager.offscreenPageLimit = OFFSCREEN_PAGE_LIMIT
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item != null && item.itemId == android.R.id.home) {
            // The default of 0 reopens MainActivity with CLEAR_TOP and then finishes; 1 only
            // finishes; any other value consumes the tap and does nothing.
            when(p.getPreferenceItem("RouteResultBackFlag", 0)) {
                0 -> {
                    val intent = Intent(this@RouteSearchResultActivity, MainActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                }
                1 -> finish()
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * The back key always finishes, whatever RouteResultBackFlag holds. Other keys return false
     * without calling super, so the default key handling is skipped.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                finish()
                true
            }
            else -> false
        }
    }
}
