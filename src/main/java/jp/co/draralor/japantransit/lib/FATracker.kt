/*
 * Sends Firebase Analytics screen views and events for one activity, using the constant objects
 * below as screen names, event names, parameter keys and labels. Tab positions are mapped to
 * screen names, and single-label events are wrapped in a Bundle before reaching logEvent. Pass
 * usage is derived from two stored integer settings.
 */
package jp.co.draralor.japantransit.lib

import android.app.Activity
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import jp.co.draralor.japantransit.Tool.Preferences

class FATracker(private val activity: Activity) {
    private val firebaseAnalytics: FirebaseAnalytics =
        FirebaseAnalytics.getInstance(activity.applicationContext)

    object Screen {
        const val ROUTE: String = "Route"
        const val TIMETABLE: String = "Timetable"
        const val SPOTS: String = "Spots"
        const val MY_PAGE: String = "My Page"
    }

    private fun sendScreenView(screenClassName: String, screenName: String) {
        firebaseAnalytics.setCurrentScreen(activity, screenClassName, screenName)
    }

    object Event {
        const val USE_PASS: String = "jtp_use_pass"
        const val RULES: String = "jtp_rules"
        const val CLEAR_HISTORY: String = "jtp_clear_history"
        const val VOICE: String = "jtp_voice"
        const val NEAREST: String = "jtp_nearest"
        const val SHARE: String = "jtp_share"
        const val REVIEW: String = "jtp_review"
    }

    object Param {
        const val LABEL: String = "label"
        const val PAGE: String = "page"
    }

    object Label {
        const val JAPAN_RAIL_PASS: String = "Japan Rail Pass"
        const val TOKYO_SUBWAY_TICKET: String = "Tokyo Subway Ticket"
        const val GREATER_TOKYO_PASS: String = "Greater Tokyo Pass"
        const val SEARCH_HOTELS: String = "Search Hotels"
        const val SEND_MAIL: String = "Send Mail"
        const val SEND_CALENDER: String = "Send Calender"
    }

    fun sendEvent(event: String, params: Bundle) {
        firebaseAnalytics.logEvent(event, params)
    }

    /**
     * An empty label leaves the Bundle empty, so the event is logged with no parameters; otherwise
     * the label goes under the "label" key.
     */
    fun sendEvent(event: String, label: String = "") {
        val bundle = Bundle()
        if (label.isNotEmpty()) {
            bundle.putString(Param.LABEL, label)
        }
        sendEvent(event, bundle)
    }

    /**
     * Positions 0 to 3 are the Route, Timetable, Spots and My Page tabs in that order; any other
     * position logs nothing.
     */
    fun trackingMainTab(position: Int, screenClassName: String) {
        when (position) {
            0 -> sendScreenView(screenClassName, Screen.ROUTE)
            1 -> sendScreenView(screenClassName, Screen.TIMETABLE)
            2 -> sendScreenView(screenClassName, Screen.SPOTS)
            3 -> sendScreenView(screenClassName, Screen.MY_PAGE)
            else -> {}
        }
    }

    /**
     * Each setting reads as 0 when unset, and only a value of exactly 1 sends an event. With rail
     * pass 1 and subway ticket 0, one jtp_use_pass event labeled "Japan Rail Pass" is logged; with
     * both at 1, two events are logged.
     */
    fun trackingUseThePass() {
        val preferences = Preferences(activity)
        val rail_pass =
            preferences.getPreferenceItem("SettingJapanRailPass", 0)
        val subway_ticket =
            preferences.getPreferenceItem("SettingTokyoSubwayTicket", 0)
        val rule_count = rail_pass + subway_ticket
        if (rule_count == 0) {
            return
        }
        if (rail_pass == 1) {
            sendEvent(Event.USE_PASS, Label.JAPAN_RAIL_PASS)
        }
        if (subway_ticket == 1) {
            sendEvent(Event.USE_PASS, Label.TOKYO_SUBWAY_TICKET)
        }
    }

    /**
     * The page string is sent as given under the "page" key, with no label parameter.
     */
    fun trackingRules(page: String) {
        val bundle = Bundle()
        bundle.putString(Param.PAGE, page)
        sendEvent(Event.RULES, bundle)
    }
}
