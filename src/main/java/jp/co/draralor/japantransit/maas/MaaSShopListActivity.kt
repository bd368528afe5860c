/*
 * Lists the shop products linked to one ticket product code from the user's current ticket, shows
 * how many matching child tickets are still unactivated, and when a row is tapped picks a child
 * ticket, records a usage log and opens that product's HTML page. onResume rebuilds the child
 * ticket list and the shop product from the intent extras, then fills the toolbar, the count text
 * and the list, in that order, because the last two read what it builds. A tap stores a pending
 * usage log query in a field. It is saved with coordinates when a usable location arrives, or
 * without them when GPS is off, airplane mode is on, the progress dialog is cancelled, permission
 * is missing or the activity is destroyed. Each path clears the field after saving, so later paths
 * find nothing to save.
 */
package jp.co.draralor.japantransit.maas

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import java.util.Locale

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.MyLocationManager
import jp.co.draralor.japantransit.Util.LocationUtil
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.maas.jticket.ChildTicketsShopProduct
import jp.co.draralor.japantransit.maas.jticket.Ticket
import jp.co.draralor.japantransit.maas.jticket.TicketUsageLogQuery

class MaaSShopListActivity : AppCompatActivity() {

    /** 當地/自分の位置 情報取得 */
    private var locationManager: MyLocationManager? = null

    /**
     * Pending usage log from the latest tap; non-null means it has not been saved yet.
     */
    private var ticketUsageLogQuery: TicketUsageLogQuery? = null

    /**
     * Child tickets whose ticket_product_code equals the "ticket_product_code" extra; rebuilt on
     * every onResume.
     */
    private lateinit var childTickets: ArrayList<Ticket>
    private var title: String = ""
    /**
     * Stays a default-constructed instance when no shop product matches, so the list is built from
     * that default's shop_products.
     */
    private lateinit var childTicketsShopProduct: ChildTicketsShopProduct

    private lateinit var canUseMoreTv: TextView
    private lateinit var listView: ListView

    /**
     * 現在地の経緯取得
     */
    private fun startLocation() {
        // The manager is created once and reused. Its callback saves only when both latitude and
        // longitude are positive; any other fix leaves the query pending until a later result, a
        // cancel or onDestroy.
        if (locationManager == null) locationManager =
            MyLocationManager(this,
                object : MyLocationManager.LocationCallbackListener {
                    override fun onLocationResult(location: Location?) {
                        if (location != null && location.latitude > 0 && location.longitude > 0 && ticketUsageLogQuery != null) {
                            // Coordinates are converted with LocationUtil.dms2msecond2 before they
                            // are stored on the query.
                            ticketUsageLogQuery!!.lat = LocationUtil.dms2msecond2(location.latitude)
                            ticketUsageLogQuery!!.lon = LocationUtil.dms2msecond2(location.longitude)
                            MaaS.saveTicketUsageLog(applicationContext, ticketUsageLogQuery!!)
                            ticketUsageLogQuery = null
                        }
                    }
                })
        // With GPS disabled or airplane mode on, no lookup is tried: the manager is dropped and
        // the log is saved without coordinates.
        if (!MyLocationManager.isGPSEnabled(this)) {
            locationManager = null
            saveUsageLogWithoutLocation()
            return
        }
        if (MyLocationManager.isAirplaneModeOn(this)) {
            locationManager = null
            saveUsageLogWithoutLocation()
            return
        }
        // setProgressDialog must run first, because dialog is dereferenced with !! on the next
        // line. Cancelling the dialog stops updates and falls back to a log without location.
        locationManager!!.setProgressDialog()
        locationManager!!.dialog!!.setOnCancelListener { _: DialogInterface? ->
            locationManager?.stop()
            locationManager = null
            saveUsageLogWithoutLocation()
        }
        locationManager?.start()
    }

    /**
     * Does nothing when no query is pending.
     */
    private fun saveUsageLogWithoutLocation() {
        ticketUsageLogQuery?.let { MaaS.saveTicketUsageLog(applicationContext, it) }
        ticketUsageLogQuery = null
    }

    /**
     * Stops location updates and flushes any pending query, so a tap is still logged if the screen
     * closes during the lookup.
     */
    override fun onDestroy() {
        locationManager?.stop()
        locationManager = null
        saveUsageLogWithoutLocation()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listview)
    }

    /**
     * Runs in onResume rather than onCreate, so each return to the screen re-reads MaaS.myTicket
     * and the extras.
     */
    override fun onResume() {
        super.onResume()
        childTickets = ArrayList()
        childTicketsShopProduct = ChildTicketsShopProduct()

        val intent = intent
        val extras = intent.extras

        if (extras != null) {
            if (extras.containsKey("title")) {
                // The !! throws if the "title" key is present but holds null.
                title = extras.getString("title")!!
            }
            if (extras.containsKey("ticket_product_code")) {
                val ticketProductCode =
                    extras.getString("ticket_product_code")

                // When no ticket is held, both lists stay empty and the count text is hidden.
                if (MaaS.myTicket.has()) {
                    for (ticket in MaaS.myTicket.child_tickets) {
                        if (ticketProductCode == ticket.ticket_product_code) {
                            childTickets.add(ticket)
                        }
                    }

                    // The first shop product with a matching code is used.
                    for (childTicketsShopProduct1 in MaaS.myTicket.child_tickets_shop_products) {
                        if (ticketProductCode == childTicketsShopProduct1.ticket_product_code) {
                            childTicketsShopProduct = childTicketsShopProduct1
                            break
                        }
                    }
                }
            }
        }
        setToolbar()
        setCanUseMore()
        setShopListView()
    }

    private fun setToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = title
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
    }

    /**
     * x件のチケットを利用できます。
     */
    private fun setCanUseMore() {
        canUseMoreTv = findViewById(R.id.can_use_more)

        canUseMoreTv.visibility = if (childTickets.size > 0) View.VISIBLE else View.GONE
        if (childTickets.isEmpty()) {
            return
        }
        // The noun (coupon or ticket) is chosen from the first child ticket only.
        val nounString =
            if (MaaS.isCoupon(childTickets[0])) getString(R.string.coupon) else getString(R.string.ticket)
        val nounLowerCase = nounString!!.lowercase(Locale.getDefault())

        /// 残りのチケットを数える
        var count = 0
        for (ticket in childTickets) {
            if (!MaaS.isActivated(ticket.activate_time)) {
                count++
            }
        }

        // Example with count 3 in English: the first %@ becomes "ticket", %ld becomes a bold
        // coloured "3", and the remaining %@ becomes "tickets". Newlines become <br> so they
        // survive the HTML parsing.
        val message: CharSequence = if (count == 0) {
            /// 全て使用済み
            getString(R.string.__have__has__all_been_used_up_).replace("%@", nounLowerCase)
        } else {
            /// 英語で2件以上の場合、最後の%@は複数形にする
            val canStandardString = getString(R.string.please_select_the___you_want_to_use_____available_for_use_)
            val plainString = canStandardString
                .replaceFirst("%@", nounLowerCase)
                .replace("\n", "<br>")
                .replace("%ld", "<font color=#e67753><b>$count</b></font>")
                .replace("%@", if (Mlang.isEnglish() && count > 1) nounLowerCase + "s" else nounLowerCase)

            HtmlCompat.fromHtml(plainString, HtmlCompat.FROM_HTML_MODE_COMPACT)
        }
        canUseMoreTv.text = message
    }

    /**
     * 店舗選択リスト
     */
    private fun setShopListView() {
        listView = findViewById(R.id.list_view)

        // Row positions index childTicketsShopProduct.shop_products, which the click handler reads
        // with the same position.
        listView.adapter = MaaSShopListAdapter(
            applicationContext, 0,
            childTicketsShopProduct.shop_products, childTickets
        )
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                if (!MaaS.isValid(MaaS.myTicket)) {
                    MaaS.showErrorDialog(this, getString(R.string.this_ticket_has_expired_))
                    return@OnItemClickListener
                }

                /// 押された店舗商品のコードに一致するチケット、なければ未使用のチケットを選ぶ
                var selectingTicket =
                    Ticket()
                // Each unactivated ticket overwrites the choice, so without an exact match the
                // last unactivated ticket wins. A ticket whose shop_product_code matches the
                // tapped row is taken at once, even if it is activated. Example: A unused, B used
                // and matching gives B.
                for (ticket in childTickets) {
                    if (!MaaS.isActivated(ticket.activate_time)) {
                        selectingTicket = ticket
                    }
                    if (ticket.shop_product_code ==
                        childTicketsShopProduct.shop_products[position]
                            .shop_product_code
                    ) {
                        selectingTicket = ticket
                        break
                    }
                }

                // When neither match nor unused ticket exists, the selection stays an empty
                // Ticket(); logging is skipped, but the HTML page is still requested.
                if (selectingTicket.has()) {
                    val query =
                        TicketUsageLogQuery.fromTicket(applicationContext, selectingTicket)
                    query.type = "ticket"
                    ticketUsageLogQuery = query

                    // Below API 23, permission is granted at install. Otherwise, without fine
                    // location permission, the log is saved at once without coordinates.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(
                            this@MaaSShopListActivity,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        startLocation()
                    } else {
                        MaaS.saveTicketUsageLog(this, ticketUsageLogQuery!!)
                        ticketUsageLogQuery = null
                    }
                }

                Logger.d(
                    "auth_type = " + childTicketsShopProduct.shop_products[position]
                        .auth_type
                )

                // Exceptions while building the product page are printed and swallowed, so the tap
                // does not crash the screen.
                try {
                    MaaS.createShopProductHtml(
                        this, selectingTicket, position,
                        "", childTicketsShopProduct
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item != null) {
            // The toolbar's up button closes this screen.
            if (item.itemId == android.R.id.home) {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back finishes the activity directly and consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
