/*
 * Shows one tappable card per rules document and opens the chosen document's URL in
 * RulesWebViewActivity. onCreate first builds an ordered map from localized title to URL, then
 * inflates one card per entry in that order. Each card's click handler checks the network first.
 * When connected, it sends a tracking event named after the URL's file name and starts the web
 * view with the title and URL as extras. When offline, it shows an error dialog instead. The
 * toolbar's home button finishes the activity.
 */
package jp.co.draralor.japantransit.Settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.DialogUtil
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.Util.NetworkUtil
import jp.co.draralor.japantransit.Util.Util
import jp.co.draralor.japantransit.lib.FATracker

class RulesActivity : AppCompatActivity() {
    private lateinit var mRulesLayout: LinearLayout
    private lateinit var mInflater: LayoutInflater
    private var rulesRootPath = ""

    /**
     * LinkedHashMap keeps insertion order, so the cards appear in the order the entries are put in
     * onCreate; because entries are keyed by title, two titles with the same text would leave a
     * single card.
     */
    private var rulesMap: LinkedHashMap<String, String>? = null
    private lateinit var tracker: FATracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rules_activity)
        setToolbar()
        tracker = FATracker(this)
        val context: Context = this
        mInflater = LayoutInflater.from(context)

        mRulesLayout = findViewById(R.id.rules_layout)
        // Only the commercial transactions entry uses this root; the other three entries are built
        // from Mlang.ENGLISH_RULES_HTML_PATH.
        rulesRootPath = Mlang.getRulesHtmlPath("https://touch.transit.example/android/japantransit/%@", context)

        val map = LinkedHashMap<String, String>()
        map[getString(R.string.terms_of_use)] = Mlang.ENGLISH_RULES_HTML_PATH + "/terms.html"
        map[getString(R.string.privacy_policy)] = Mlang.ENGLISH_RULES_HTML_PATH + "/privacy.html"
        map[getString(R.string.act_on_specified_commercial_transactions)] = "$rulesRootPath/asct.html"
        map[getString(R.string.licenses)] = Mlang.ENGLISH_RULES_HTML_PATH + "/licenses.html"
        rulesMap = map

        // Clears the layout so that it holds only the cards generated from the map.
        mRulesLayout.removeAllViews()
        for (title in rulesMap!!.keys) {
            // The lookup cannot miss, because each title comes from the map's own keys.
            mRulesLayout.addView(createRulesCardLayout(title, rulesMap!![title]!!))
        }
    }

    private fun setToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = getString(R.string.rules)
        setSupportActionBar(toolbar)
        val supportActionBar = supportActionBar
        supportActionBar?.setDisplayShowTitleEnabled(false)
        Util.setToolbarBackButtonVisible(true, this)
    }

    private fun createRulesCardLayout(title: String, url: String): View {
        val view = mInflater.inflate(R.layout.layout_faq_card, null)
        val cardTitle = view.findViewById<TextView>(R.id.card_title)
        cardTitle.text = title
        val card = view.findViewById<LinearLayout>(R.id.card)
        card.setOnClickListener {
            if (NetworkUtil.isConnected(this@RulesActivity)) {
                // For a URL ending in "/terms.html", the last segment is "terms.html", and
                // splitting on "." passes "terms" to trackingRules; a segment without a dot is
                // passed whole.
                val actionNames = url.split("/")
                val actionNameRemoveExtension =
                    actionNames[actionNames.size - 1].split(".")
                tracker.trackingRules(actionNameRemoveExtension[0])

                val intent = Intent(this@RulesActivity, RulesWebViewActivity::class.java)
                intent.putExtra("title", title)
                intent.putExtra("url", url)
                startActivity(intent)
            } else {
                // When offline, no tracking event is sent and no activity is started.
                DialogUtil.message(
                    this@RulesActivity,
                    getString(R.string.network_error),
                    getString(R.string.please_confirm_network_setting_)
                )
            }
        }

        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // The home item is the back arrow that setToolbar makes visible.
        if (itemId == android.R.id.home) {
            finish()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }
}
