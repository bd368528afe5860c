/*
 * Builds the settings screen, where each row opens a dialog fragment or starts another activity,
 * and fills the rows' texts from values stored through P. onCreate has to run its steps in order.
 * init creates the tracker and initializes PreferredAreaManager. findViews then fills the lateinit
 * view fields, which setListeners and setDefaultSummary read afterwards. The timetable color
 * switch is the only control here that writes a preference directly. It uses a touch flag so that
 * the value set while loading is never saved back. The three public set…Summary methods rewrite a
 * row's text and can be called again after a choice changes.
 */
package jp.co.draralor.japantransit.Settings

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.Tool.PreferredAreaManager
import jp.co.draralor.japantransit.Util.Util
import jp.co.draralor.japantransit.lib.FATracker

class SettingsActivity : AppCompatActivity() {
    private lateinit var mPreferredAreaLayout: LinearLayout
    private lateinit var mPreferredAreaTv: TextView

    private lateinit var mRShubetsuColorSwitch: SwitchCompat
    /**
     * This flag is set by the switch's touch listener and cleared by its checked change listener.
     * The load in setDefaultSummary sets isChecked without a touch, so the flag stays false and
     * nothing is written.
     */
    private var isTouchRShubetsuColorSwitch = false

    private lateinit var mRouteHistoryLayout: LinearLayout
    private lateinit var mRouteResultsTv: TextView
    private lateinit var mTimetableHistoryLayout: LinearLayout
    private lateinit var mTimetableResultsTv: TextView

    private lateinit var mClearHistoryLayout: LinearLayout
    private lateinit var mFAQLayout: LinearLayout
    private lateinit var mReviewLayout: LinearLayout
    private lateinit var mRulesLayout: LinearLayout
    private lateinit var mVersionTv: TextView

    private lateinit var tracker: FATracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // findViews must run before setListeners and setDefaultSummary, because both read lateinit
        // view fields, and reading one before assignment throws
        // UninitializedPropertyAccessException.
        init()
        findViews()
        setListeners()
        setToolbar()
        setDefaultSummary()
    }

    private fun init() {
        tracker = FATracker(this)
        // This runs before setDefaultSummary calls PreferredAreaManager.getAreaText for the area
        // row.
        PreferredAreaManager.init(this)
    }

    private fun setToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = getString(R.string.settings)
        setSupportActionBar(toolbar)
        val supportActionBar = supportActionBar
        supportActionBar?.setDisplayShowTitleEnabled(false)
        Util.setToolbarBackButtonVisible(true, this)
    }

    private fun setDeveloperModeLayout() {
        val layout = findViewById<LinearLayout>(R.id.developer_mode)
        layout.setOnClickListener {
            val dialog = DeveloperModeDialogFragment()
            dialog.show(supportFragmentManager, "DeveloperModeDialogFragment")
        }
        layout.visibility = View.VISIBLE
    }

    private fun findViews() {
        mPreferredAreaLayout = findViewById(R.id.preferred_area)
        mPreferredAreaTv = findViewById(R.id.area)
        mRShubetsuColorSwitch = findViewById(R.id.timetable_rshubetsu_color_switch)
        mRouteHistoryLayout = findViewById(R.id.route_history)
        mRouteResultsTv = findViewById(R.id.route_results)
        mTimetableHistoryLayout = findViewById(R.id.timetable_history)
        mTimetableResultsTv = findViewById(R.id.timetable_results)
        mClearHistoryLayout = findViewById(R.id.clear_history)
        mFAQLayout = findViewById(R.id.faq)
        mReviewLayout = findViewById(R.id.review)
        mRulesLayout = findViewById(R.id.rules)
        mVersionTv = findViewById(R.id.version)
    }

    private fun setListeners() {
        mPreferredAreaLayout.setOnClickListener {
            val dialog = PreferredAreaDialogFragment()
            dialog.show(supportFragmentManager, "PreferredAreaDialogFragment")
        }

        // Only user touches save the setting, not programmatic changes
        mRShubetsuColorSwitch.setOnTouchListener { _, _ ->
            isTouchRShubetsuColorSwitch = true
            // Returning false leaves the touch unconsumed, so the switch still toggles; returning
            // true would stop the toggle, and no checked change would follow.
            false
        }
        // b is the new checked state. The flag is reset before saving, so only the change that
        // follows a touch is stored.
        mRShubetsuColorSwitch.setOnCheckedChangeListener { _, b ->
            if (isTouchRShubetsuColorSwitch) {
                isTouchRShubetsuColorSwitch = false
                // This key must match the one read in setDefaultSummary, where a missing value
                // defaults to true.
                P.setBoolean(
                    this@SettingsActivity,
                    "TimetableRShubetsuColor",
                    b
                )
            }
        }

        mRouteHistoryLayout.setOnClickListener {
            val dialog = RouteHistoryDialogFragment()
            dialog.show(supportFragmentManager, "RouteHistoryDialogFragment")
        }
        mTimetableHistoryLayout.setOnClickListener {
            val dialog = TimetableHistoryDialogFragment()
            dialog.show(supportFragmentManager, "TimetableHistoryDialogFragment")
        }

        mClearHistoryLayout.setOnClickListener {
            // The event is sent when the row is tapped, before the dialog opens, so it is counted
            // even if the user then backs out of the dialog.
            tracker.sendEvent("jtp_clear_history")
            val dialog = ClearHistoryDialogFragment()
            dialog.show(supportFragmentManager, "ClearHistoryDialogFragment")
        }
        mFAQLayout.setOnClickListener {
            val intent = Intent(this@SettingsActivity, FAQActivity::class.java)
            startActivity(intent)
        }
        mReviewLayout.setOnClickListener {
            // As with clearing history, the event is sent on the tap itself, before the review
            // intent starts.
            tracker.sendEvent("jtp_review")
            val intent = Util.getReviewIntent(this@SettingsActivity)
            startActivity(intent)
        }
        mRulesLayout.setOnClickListener {
            val intent = Intent(this@SettingsActivity, RulesActivity::class.java)
            startActivity(intent)
        }
    }

    private fun setDefaultSummary() {
        setPreferredAreaSummary()

        // Setting isChecked here triggers the checked change listener, but the touch flag is
        // false, so the stored value is not rewritten; with nothing stored, the switch starts on.
        mRShubetsuColorSwitch.isChecked =
            P.getBoolean(this@SettingsActivity, "TimetableRShubetsuColor", true)

        // The stored value is a choice index rather than a count; with nothing stored it is 0,
        // which shows the 50 results text.
        setRouteHistorySummary(
            P.getInt(
                this@SettingsActivity, "SettingsRouteHistory", 0
            )
        )
        setTimetableHistorySummary(
            P.getInt(
                this@SettingsActivity, "SettingsTimetableHistory", 0
            )
        )

        // The version row shows the localized "version" label, a space, and the name returned by
        // Util.getAppVersionName.
        mVersionTv.text = getString(R.string.version) + " " + Util.getAppVersionName(this)
    }

    fun setPreferredAreaSummary() {
        val preferredAreaSummary = PreferredAreaManager.getAreaText(this)
        mPreferredAreaTv.text = preferredAreaSummary
    }

    /**
     * Maps a choice index to its label: 0 is 50 results, 1 is 20, 2 is 5, and 3 is do not save.
     * Any other id leaves the current text unchanged; for example, id 2 shows the 5 results text.
     */
    fun setRouteHistorySummary(id: Int) {
        if (id == 0) {
            mRouteResultsTv.text = getString(R.string._50_results)
        } else if (id == 1) {
            mRouteResultsTv.text = getString(R.string._20_results)
        } else if (id == 2) {
            mRouteResultsTv.text = getString(R.string._5_results)
        } else if (id == 3) {
            mRouteResultsTv.text = getString(R.string.do_not_save)
        }
    }

    /**
     * Uses the same index-to-label mapping as the route row, read from the separate
     * "SettingsTimetableHistory" key.
     */
    fun setTimetableHistorySummary(id: Int) {
        if (id == 0) {
            mTimetableResultsTv.text = getString(R.string._50_results)
        } else if (id == 1) {
            mTimetableResultsTv.text = getString(R.string._20_results)
        } else if (id == 2) {
            mTimetableResultsTv.text = getString(R.string._5_results)
        } else if (id == 3) {
            mTimetableResultsTv.text = getString(R.string.do_not_save)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // As in RulesActivity, the home item is the toolbar back arrow, and pressing it only
        // finishes this activity.
        if (itemId == android.R.id.home) {
            finish()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }
}
