package jp.co.draralor.japantransit.maas

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.MotionEventCompat

import java.util.Calendar

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Input.StationNameInputActivity
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.MyLocationManager
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.Util.LocationUtil
import jp.co.draralor.japantransit.account.AccountManager
import jp.co.draralor.japantransit.common.WebUtils
import jp.co.draralor.japantransit.ex.Toast
import jp.co.draralor.japantransit.ex.enurl
import jp.co.draralor.japantransit.ex.formatCost
import jp.co.draralor.japantransit.ex.fromTimeInMillisToFormatString
import jp.co.draralor.japantransit.maas.jticket.ChildTicketsShopProduct
import jp.co.draralor.japantransit.maas.jticket.Ticket
import jp.co.draralor.japantransit.maas.jticket.TicketUsageLogQuery
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MaaSWebActivity : AppCompatActivity() {
    /**
     * Index of the ViewFlipper child that holds the WebView; ERROR_PAGE (1) is the child that
     * holds the error text.
     */
    private var WEB_PAGE = 0

    internal lateinit var mContext: Context
    private lateinit var unEnabledView: View
    /**
     * Set by onReceivedError, cleared in onPageStarted, and read in onPageFinished to choose which
     * flipper child to show.
     */
    private var webError = false
    private lateinit var webErrorTv: TextView
    private lateinit var webFlipper: ViewFlipper
    private lateinit var webProgressBar: ProgressBar
    private lateinit var webView: WebView
    /**
     * Holds the "code" extra and stays -1 when it is absent; only BUY_TICKETS changes behaviour,
     * by adding the refresh menu.
     */
    private var code = -1
    /**
     * An empty title keeps the toolbar's layout text, and an empty url makes loadUrl do nothing,
     * so the page stays blank.
     */
    private var title = ""
    private var url = ""

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        // The application context is used for preferences, permission checks and MaaS calls, while
        // dialogs are built on the activity itself.
        mContext = getApplicationContext()
        val intent: Intent = getIntent()
        val bundle: Bundle? = intent.getExtras()
        if (bundle != null) {
            if (bundle.containsKey("code")) {
                this.code = bundle.getInt("code")
            }
            if (bundle.containsKey("title")) {
                // If the key is present but holds null, the !! throws and onCreate fails.
                this.title = bundle.getString("title")!!
            }
            if (bundle.containsKey("url")) {
                this.url = bundle.getString("url")!!
            }
        }
        setToolbar()
        setWebView()
        setUnEnabledView()
    }

    @Override
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Only the ticket-purchase mode gets the refresh item; all other codes get the default
        // menu.
        return if (this.code == BUY_TICKETS) {
            val inflater: MenuInflater = getMenuInflater()
            inflater.inflate(R.menu.refresh, menu)
            true
        } else super.onCreateOptionsMenu(menu)
    }

    private fun setToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (this.title.length > 0) {
            val titleTv = toolbar.findViewById<TextView>(R.id.toolbar_title)
            titleTv.setText(this.title)
        }
        setSupportActionBar(toolbar)
        val actionBar = getSupportActionBar()
        // The title is shown in the custom toolbar_title TextView, so the action bar's own title
        // is hidden so that it doesn't appear twice.
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
    }

    private val ERROR_PAGE = 1

    var locationManager: MyLocationManager? = null

    private fun setWebView() {
        this.webProgressBar = findViewById<ProgressBar>(R.id.web_progress_bar)
        this.webFlipper = findViewById<ViewFlipper>(R.id.web_flipper)
        this.webErrorTv = findViewById<TextView>(R.id.web_error)
        this.webView = findViewById<WebView>(R.id.web_view)
        // WebView timers apply to the whole process, so they are resumed here so that page scripts
        // run even if another screen paused them.
        this.webView.resumeTimers()
        val settings: WebSettings = this.webView.getSettings()
        settings.setJavaScriptEnabled(true)
        // With multiple windows on, window.open and target=_blank links call
        // MaaSWebChromeClient.onCreateWindow, which hands the link to an external viewer.
        settings.setSupportMultipleWindows(true)
        this.webView.setWebViewClient(MaaSWebClient())
        this.webView.setWebChromeClient(MaaSWebChromeClient())
        loadUrl(this.url)
    }

    fun showProgressBar(show: Boolean) {
        this.webProgressBar.setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    private fun showError(show: Boolean) {
        this.webErrorTv.setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    fun loadUrl(url: String) {
        // An empty url is ignored. The same method also runs "javascript:" URLs, such as
        // activateNG(), inside the current page.
        if (url.length == 0) return
        Logger.d("MaaSWebActivity", url)
        this.webView.loadUrl(url)
    }

    @Override
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // Every activity started for a result from here gets its request code as a "requestCode"
        // extra as well as in the normal result callback.
        intent.putExtra("requestCode", requestCode)
        super.startActivityForResult(intent, requestCode)
    }

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 0 with RESULT_OK leads to the MaaS sign-in step; all other results are
        // ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            afterSigned()
        }
    }

    private fun setUnEnabledView() {
        this.unEnabledView = findViewById(R.id.not_tap)
        // Swallows taps so the page below cannot be touched while busy
        this.unEnabledView.setOnClickListener { }
    }

    private fun showUnEnabledView(show: Boolean) {
        this.unEnabledView.setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    /**
     * Runs on the main thread. It first checks the app account, then signs in to MaaS when needed.
     * MaaS.init returns 0 on success. When it returns JMTError.CAN_DEVICE_SWITCH, the user is
     * offered a switch that calls this method again with deviceSwitch = true; any other non-zero
     * code shows a generic sync error. The overlay is removed on each path out.
     */
    private fun afterSigned(deviceSwitch: Boolean = false) = GlobalScope.launch(Dispatchers.Main) {
        showProgressBar(true)
        showUnEnabledView(true)
        if (!AccountManager.isLoggedIn(applicationContext)) {
            showProgressBar(false)
            showUnEnabledView(false)
            return@launch
        }
        val application: Application = this@MaaSWebActivity.getApplication()
        if (!MaaS.isLoggedIn(application)) {
            val rt: Int = MaaS.init(application, deviceSwitch)
            Logger.d("MaaSWebActivity.afterSigned()", "rt = " + rt)
            // No dialog is shown while the activity is finishing, because it could not be attached
            // to a closing window.
            if (rt != 0 && !isFinishing) {
                if (rt == JMTError.CAN_DEVICE_SWITCH) {
                    createDeviceSwitchDialog().show()
                } else {
                    val dlg: AlertDialog.Builder = AlertDialog.Builder(this@MaaSWebActivity)
                    dlg.setTitle(getString(R.string.error))
                    dlg.setMessage(getString(R.string.failed_to_process_ticket_synchronization_))
                    dlg.setPositiveButton(getString(R.string.ok), null)
                    dlg.show()
                }
            }
        }

        showProgressBar(false)
        showUnEnabledView(false)
    }

    /**
     * The positive button repeats the MaaS sign-in with deviceSwitch = true. Cancel just closes
     * the dialog, which leaves MaaS signed out.
     */
    private fun createDeviceSwitchDialog(): AlertDialog {
        val dlgBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
        dlgBuilder.setTitle(getString(R.string.app_name))
        dlgBuilder.setMessage("Failed to login because this account is registered to another device. Would you like to switch devices?\n\n*Your tickets will not be available on your previous device after switching devices.")
        dlgBuilder.setPositiveButton("Switch Device", DialogInterface.OnClickListener {
            _, _ -> afterSigned(true)
        })
        dlgBuilder.setNegativeButton(getString(R.string.cancel), null)
        return dlgBuilder.create()
    }

    /**
     * Decides how the main ticket gets activated when fine location permission is missing. On the
     * first try ever, the preference flag defaults to true, is cleared, and the permission is
     * requested. After that, the request is repeated only when the system says a rationale should
     * be shown; otherwise the ticket is activated without a location. When permission is granted,
     * or on systems older than M, a fix is taken in mode 0. Answers come back in
     * onRequestPermissionsResult under request 0.
     */
    fun startLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (P.getBoolean(mContext, "ACCESS_FINE_LOCATION_FIRST_FLG", true)) {
                    P.setBoolean(mContext, "ACCESS_FINE_LOCATION_FIRST_FLG", false)
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
                } else {
                    activateTicket()
                }
            } else {
                startLocation(0)
            }
        } else {
            startLocation(0)
        }
    }

    /**
     * 0 activates the main ticket, 1 saves the location for ticketCode and then activates queued
     * tickets, and 2 saves ticketUsageLogQuery. It is kept in a field because the callback is
     * created only once, while no manager exists, and must read the current mode rather than the
     * one it was created with.
     */
    private var locationMode = 0
    fun startLocation(mode: Int) {
        this.locationMode = mode
        if (this.locationManager == null) {
            this.locationManager = MyLocationManager(this, object : MyLocationManager.LocationCallbackListener {
                override fun onLocationResult(location: Location?) {
                    // A null location does nothing, so the pending work waits for a later fix or
                    // for the progress dialog to be cancelled.
                    if (location != null) {
                        when (locationMode) {
                            0 -> activateTicket()
                            1 -> {
                                // The coordinates are passed through LocationUtil.dms2msecond2 and
                                // saved only when both are above zero and a ticket is pending.
                                // Either way, queued tickets are then activated.
                                if (location.getLatitude() > 0 && location.getLongitude() > 0 && ticketCode.length > 0) {
                                    MaaS.saveLatLon(mContext,
                                        LocationUtil.dms2msecond2(location.getLatitude()),
                                        LocationUtil.dms2msecond2(location.getLongitude()),
                                        ticketCode)
                                    // Cleared so a later fix cannot attach coordinates to the same
                                    // ticket again.
                                    ticketCode = ""
                                }
                                MaaS.activateTickets(mContext)
                            }
                            2 -> {
                                // When a coordinate is zero or below, nothing is saved and the
                                // query stays pending.
                                if (location.getLatitude() > 0 && location.getLongitude() > 0 && ticketUsageLogQuery != null) {
                                    ticketUsageLogQuery!!.lat = LocationUtil.dms2msecond2(
                                        location.getLatitude())
                                    ticketUsageLogQuery!!.lon = LocationUtil.dms2msecond2(
                                        location.getLongitude())
                                    MaaS.saveTicketUsageLog(mContext, ticketUsageLogQuery!!)
                                    // Cleared so the same usage log is saved only once.
                                    ticketUsageLogQuery = null
                                }
                            }
                        }
                    }
                }
            })
        }
        // With GPS off, the manager is dropped and the mode's work runs at once without
        // coordinates; airplane mode below is handled the same way.
        if (!MyLocationManager.isGPSEnabled(mContext)) {
            this.locationManager = null
            if (mode == 0) {
                activateTicket()
            } else if (mode == 1) {
                MaaS.activateTickets(mContext)
            } else if (mode == 2 && ticketUsageLogQuery != null) {
                MaaS.saveTicketUsageLog(mContext, ticketUsageLogQuery!!)
                ticketUsageLogQuery = null
            }
            return
        }
        if (MyLocationManager.isAirplaneModeOn(mContext)) {
            this.locationManager = null
            if (mode == 0) {
                activateTicket()
            } else if (mode == 1) {
                MaaS.activateTickets(mContext)
            } else if (mode == 2 && ticketUsageLogQuery != null) {
                MaaS.saveTicketUsageLog(mContext, ticketUsageLogQuery!!)
                ticketUsageLogQuery = null
            }
            return
        }
        // The manager is non-null here, because every branch that clears it returns first.
        // Cancelling its progress dialog stops updates, drops the manager and runs the pending
        // work without coordinates.
        if (this.locationManager != null) {
            this.locationManager!!.setProgressDialog()
            this.locationManager!!.dialog!!.setOnCancelListener(DialogInterface.OnCancelListener {
                this.locationManager?.stop()
                this.locationManager = null
                if (this.locationMode == 0) {
                    activateTicket()
                } else if (mode == 1) {
                    MaaS.activateTickets(mContext)
                } else if (this.locationMode == 2 && ticketUsageLogQuery != null) {
                    MaaS.saveTicketUsageLog(mContext, ticketUsageLogQuery!!)
                    ticketUsageLogQuery = null
                }
            })
            // Location updates start here; results arrive in the callback above, where
            // locationMode chooses the work.
            this.locationManager!!.start()
        }
    }

    @Override
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // Request code 0 matches the one used in startLocation(). The loop looks for the
        // fine-location entry: granted starts a mode-0 fix, and denied activates the ticket
        // without location. Empty arrays, as when the request is interrupted, do nothing.
        when (requestCode) {
            0 -> {
                var i = 0
                val length: Int = permissions.size
                while (i < length) {
                    val permission = permissions[i]
                    if (permission == Manifest.permission.ACCESS_FINE_LOCATION) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            startLocation(0)
                            return
                        }
                        activateTicket()
                        return
                    }
                    i++
                }
                return
            }
        }
    }

    private fun gotoPurchase(params: List<String>) {
        val ticketProductCode: String = params[1]
        val reqPlanCode: String = if (params.size > 2) params[2] else ""
        val ticketVer: String = if (params.size > 3) params[3] else ""
        val sectionInfo: String = if (params.size > 4) params[4] else ""
        val sectionInfoJa: String = if (params.size > 5) params[5] else ""
        Logger.d(
            "gotoPurchase()\n"
                    + "ticket_product_code = " + ticketProductCode + "\n"
                    + "plan_code = " + reqPlanCode + "\n"
                    + "ticket_ver = " + ticketVer + "\n"
                    + "section_info = " + sectionInfo + "\n"
                    + "section_info_ja = " + sectionInfoJa
        )
        var params = ""
        if (reqPlanCode.length > 0) {
            params = "&params=" + ("plan_code=" + reqPlanCode + "&returl="
                    + "japantransit://ticket" + "&service_id=jtpand").enurl()
        } else {
            params = "&returl=" + "japantransit://ticket".enurl() + "&service_id=jtpand" + (if (sectionInfo.length > 0) "&section_info=$sectionInfo" else "") + if (sectionInfoJa.length > 0) "&section_info_ja=$sectionInfoJa" else ""
        }
        // The base URL from MaaS.JTicketAPI, the account eid, the product code and the params
        // string are joined, then opened with ACTION_VIEW so another app handles the purchase.
        val url = (MaaS.JTicketAPI.gotoPurchase.getURL(mContext) + "&eid=" + AccountManager.getEid()
                + ("&ticket_product_code=" + ticketProductCode)
                + params)
        Logger.d(url)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    /**
     * The tap-blocking overlay and spinner stay up until runActivateTicket returns; when the
     * account is not logged in, they are removed at once and nothing is activated.
     */
    private fun activateTicket() = GlobalScope.launch(Dispatchers.Main) {
        showProgressBar(true)
        showUnEnabledView(true)
        if (!AccountManager.isLoggedIn(this@MaaSWebActivity)) {
            showProgressBar(false)
            showUnEnabledView(false)
            return@launch
        }
        runActivateTicket()

        showProgressBar(false)
        showUnEnabledView(false)
    }

    /**
     * ticketCode is the ticket waiting on a mode-1 fix, and ticketUsageLogQuery is the log waiting
     * on a mode-2 fix; each is cleared once it is used.
     */
    private var ticketCode = ""
    var ticketUsageLogQuery: TicketUsageLogQuery? = null

    /**
     * Needs [1] as the ticket product code and [2] as the shop product code. A fresh
     * ChildTicketsShopProduct is used when no group matches.
     */
    private fun showShopProduct(params: List<String>) {
        if (params.size < 3) return
        val ticketProductCode: String = params[1]
        val shopProductCode: String = params[2]
        var childTicketsShopProduct = ChildTicketsShopProduct()
        for (tcsp in MaaS.myTicket.child_tickets_shop_products) {
            if (tcsp.ticket_product_code == ticketProductCode) {
                childTicketsShopProduct = tcsp
                break
            }
        }
        val childTickets: MutableList<Ticket> = ArrayList()
        // Collects every child ticket of the requested product, in stored order.
        for (t in MaaS.myTicket.child_tickets) {
            if (t.ticket_product_code == ticketProductCode) {
                childTickets.add(t)
            }
        }
        if (childTicketsShopProduct.has() && childTickets.size > 0) {
            var childTicket = Ticket()
            // Keeps the last ticket that is not yet activated, but a ticket whose shop code
            // matches wins at once. Example with A (activated, shop X), B (unused, shop Y) and C
            // (unused, shop Z): asking for X picks A and stops, and asking for W picks C.
            for (t in childTickets) {
                if (!MaaS.isActivated(t.activate_time)) {
                    childTicket = t
                }
                if (t.shop_product_code == shopProductCode) {
                    childTicket = t
                    break
                }
            }
            // When a ticket is chosen, a usage log of type "ticket" is recorded: with a location
            // in mode 2 when permission is held or the system is older than M, or at once without
            // a location otherwise.
            if (childTicket.has()) {
                ticketUsageLogQuery = TicketUsageLogQuery.fromTicket(mContext, childTicket)
                ticketUsageLogQuery!!.type = "ticket"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        MaaS.saveTicketUsageLog(mContext, ticketUsageLogQuery!!)
                        ticketUsageLogQuery = null
                    } else {
                        startLocation(2)
                    }
                } else {
                    startLocation(2)
                }
            }
            // With no chosen ticket and exactly one child ticket, the page is built for that
            // ticket with the parent ticket's activate_time; otherwise the chosen ticket, which
            // may be empty, is used.
            if (!childTicket.has() && childTickets.size == 1) {
                MaaS.createShopProductHtml(this,
                    childTickets[0],
                    -1,
                    shopProductCode,
                    childTicketsShopProduct,
                    MaaS.myTicket.activate_time)
            } else {
                MaaS.createShopProductHtml(this,
                    childTicket,
                    -1,
                    shopProductCode,
                    childTicketsShopProduct)
            }
        }
    }

    /**
     * For "try_activate_passcode/<passcode>/<shop>" the passcode is [1] and the shop code is [2];
     * for "try_activate/<shop>" the shop code is [1]. Missing parts become empty strings.
     */
    private fun activateFacilityTicket(params: List<String>) {
        val authPasscode: String = if (params[0] == "try_activate_passcode") (if (params.size > 1) params[1] else "") else ""
        val shopProductCode: String =
            if (params[0] == "try_activate_passcode") (if (params.size > 2) params[2] else "") else (if (params.size > 1) params[1] else "")
        var ps = -1
        var sps = -1
        var j = 0
        // Finds the group index ps and the shop index sps of the first shop product with that
        // code; -1 means it was not found, and the page is told through activateNG().
        for (childTicketsShopProducts in MaaS.myTicket.child_tickets_shop_products) {
            var i = 0
            for (tsp in childTicketsShopProducts.shop_products) {
                if (tsp.shop_product_code == shopProductCode) {
                    ps = j
                    sps = i
                    break
                }
                i++
            }
            if (ps != -1) break
            j++
        }
        if (ps == -1) {
            loadUrl("javascript:activateNG()")
            return
        }
        // Plain try_activate always passes. The passcode form passes only with a non-empty
        // passcode equal to the shop product's auth_passcode; otherwise the page gets
        // activateNG().
        if (params[0] != "try_activate_passcode" || (authPasscode.length != 0
                    && authPasscode == MaaS.myTicket.child_tickets_shop_products[ps].shop_products[sps].auth_passcode)
        ) {
        } else {
            loadUrl("javascript:activateNG()")
            return
        }
        // c counts every ticket it passes and stops at the first unactivated ticket of the group's
        // product, so c is an index into the whole child_tickets list.
        var c = 0
        for (ci in MaaS.myTicket.child_tickets) {
            if (ci.ticket_product_code == MaaS.myTicket.child_tickets_shop_products[ps].ticket_product_code) {
                if (!MaaS.isActivated(ci.activate_time)) break
            }
            c++
        }
        // No unactivated child ticket of this product
        if (c >= MaaS.myTicket.child_tickets.size) c = -1
        // Returns without telling the page when every child ticket of this product is already
        // used.
        if (c <= -1) return
        // The in-memory ticket is marked used now with the chosen shop code, and the activation
        // time is queued twice: once keyed only by ticket code and once with the shop code.
        val now = MaaS.nowTime()
        MaaS.myTicket.child_tickets[c].activate_time = now
        MaaS.myTicket.child_tickets[c].shop_product_code =
            (MaaS.myTicket.child_tickets_shop_products[ps].shop_products[sps].shop_product_code)
        MaaS.Queue.addActivateTime(mContext, MaaS.myTicket.child_tickets[c].ticket_code, activate_time = now)
        MaaS.Queue.addActivateTime(mContext,
            MaaS.myTicket.child_tickets[c].ticket_code,
            MaaS.myTicket.child_tickets[c].shop_product_code,
            now)
        // Only a ticket code not already in the queue is added and sent for activation: with a
        // location through mode 1 when permission is held or the system is older than M, or at
        // once otherwise.
        if (!MaaS.Queue.exist(mContext, MaaS.myTicket.child_tickets[c].ticket_code)) {
            MaaS.Queue.addTicketCode(mContext,
                MaaS.myTicket.child_tickets[c].ticket_code,
                MaaS.myTicket.child_tickets_shop_products[ps].shop_products[sps].shop_product_code)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    MaaS.activateTickets(mContext)
                } else {
                    ticketCode = MaaS.myTicket.child_tickets[c].ticket_code
                    startLocation(1)
                }
            } else {
                ticketCode = MaaS.myTicket.child_tickets[c].ticket_code
                startLocation(1)
            }
        }
        val thisUrl: String = "file://" + MaaS.getRootDirPath(MaaS.myTicket) + "/" + MaaS.myTicket.child_tickets_shop_products[ps].ticket_product_code + "_s_p_h_" + MaaS.myTicket.child_tickets_shop_products[ps].shop_products[sps].shop_product_code + ".html?" + "auth_type=" + MaaS.myTicket.child_tickets_shop_products[ps].shop_products[sps].auth_type + "&" + "activated=" + MaaS.activated(MaaS.myTicket.child_tickets[c].activate_time) + "&" + "activated_time=" + now.maasTimeToMaaSWebQueryFormatString() + "&" + "expire_time=" + MaaS.myTicket.expire_time.maasTimeToMaaSWebQueryFormatString() + "&" + "shop_product_code=" + shopProductCode
        loadUrl(thisUrl)
        var typeStr = getString(R.string.ticket)
        if (MaaS.isCoupon(MaaS.myTicket.child_tickets[c])) {
            typeStr = getString(R.string.coupon)
        }
        // The "%@" placeholder in the string takes the lowercased word "ticket" or "coupon",
        // chosen by MaaS.isCoupon.
        val str: String = getString(R.string.used__).replace("%@", typeStr.lowercase())
        Toast.makeText(mContext, str, android.widget.Toast.LENGTH_SHORT).show()
    }

    /**
     * Uses [1] as a layout id. The first child ticket with that id is passed with its e_ticket_id
     * to MaaS.getTicketValidTo, and ValidToListener handles the answer. Any exception is printed
     * and ignored, so the page stays as it is.
     */
    private fun showTicket(params: List<String>) {
        if (params.size <= 1) return
        try {
            var childTicket: Ticket? = null
            for (t in MaaS.myTicket.child_tickets) {
                if (t.layout_id == params[1]) {
                    childTicket = t
                    break
                }
            }
            if (childTicket != null) {
                val ticket: Ticket = childTicket
                MaaS.getTicketValidTo(ticket.e_ticket_id, ValidToListener(this, ticket))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The path parts are only logged. The station screen is opened with plain startActivity, so no
     * result comes back here.
     */
    private fun showTimeTable(params: List<String>) {
        Logger.d("data = " + params)
        val intent = Intent(this,
            StationNameInputActivity::class.java)
        val reqCode: Int = 3000
        intent.putExtra("code", reqCode)
        startActivity(intent)
    }

    /**
     * Expects a layout id as the second path part. Only the first matching child ticket opens the
     * shop list, and nothing opens when none match.
     */
    private fun showShopList(params: List<String>) {
        for (t in MaaS.myTicket.child_tickets) {
            if (t.layout_id == params[1]) {
                val intent = Intent(mContext, MaaSShopListActivity::class.java)
                intent.putExtra("title", t.ticket_product_name)
                intent.putExtra("ticket_product_code", t.ticket_product_code)
                startActivity(intent)
                break
            }
        }
    }

    /**
     * Works like showShopList but opens the QR reader, and passes only the product code.
     */
    private fun readQR(params: List<String>) {
        for (t in MaaS.myTicket.child_tickets) {
            if (t.layout_id == params[1]) {
                val intent = Intent(mContext, MaaSQRActivity::class.java)
                intent.putExtra("ticket_product_code", t.ticket_product_code)
                startActivity(intent)
                break
            }
        }
    }

    /**
     * Same overlay pattern as activateTicket, with the cancellation done by runCancelPurchase.
     */
    fun cancelPurchase() = GlobalScope.launch(Dispatchers.Main) {
        showProgressBar(true)
        showUnEnabledView(true)
        if (!AccountManager.isLoggedIn(this@MaaSWebActivity)) {
            showProgressBar(false)
            showUnEnabledView(false)
            return@launch
        }
        runCancelPurchase()

        showProgressBar(false)
        showUnEnabledView(false)
    }

    /**
     * A confirmation dialog; only the positive button acts, by handing these values to
     * UseDialogClickListener, with a null e_ticket_id turned into "".
     */
    fun showTicketUseDialog(
        ticket_code: String,
        _activated: Boolean,
        e_ticket_id: String?,
        ticket_product_name: String,
        layout: String,
    ) {
        val dlg: AlertDialog.Builder = AlertDialog.Builder(this)
        dlg.setTitle(ticket_product_name)
        dlg.setMessage(getString(R.string.to_use_a_ticket__is_it_ok____please_note_that_you_can_not_change_or_cancel_the_ticket_after_the_start_of_use_))
        dlg.setNegativeButton(getString(R.string.close), null)
        dlg.setPositiveButton(getString(R.string.use_ticket), UseDialogClickListener(this,
                ticket_product_name,
                e_ticket_id ?: "",
                _activated,
                ticket_code,
                layout))
        dlg.show()
    }

    /**
     * Steps back in WebView history only while the web child is shown, history exists, and the
     * current page is neither the ticket top page nor a shop product page; in every other case the
     * activity finishes.
     */
    private fun previousPage() {
        if (this.webFlipper.getDisplayedChild() == WEB_PAGE) {
            if (this.webView.canGoBack()) {
                if (!MaaS.isTopHtml(this.webView.url.orEmpty()) && !MaaS.isShopProductHtml(this.webView.url.orEmpty())) {
                    this.webView.goBack()
                    return
                }
            }
        }
        finish()
    }

    @Override
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                previousPage()
                true
            }
            R.id.action_refresh -> {
                // Passing true also clears the disk cache, so the reload fetches everything again.
                this.webView.clearCache(true)
                this.webView.reload()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    @Override
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // The hardware back key follows the same rules as the toolbar home button and is
            // always consumed.
            KeyEvent.KEYCODE_BACK -> {
                previousPage()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    @Override
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_POINTER_DOWN) {
            if (isDigishot(event) && MaaS.isShopProductHtml(webView.getUrl().orEmpty())) {
                loadUrl(webView.getUrl() + "?activated=true")
                return true
            }
        }
        return super.dispatchTouchEvent(event)
    }

    private fun isDigishot(event: MotionEvent?): Boolean {
        return false
    }

    internal inner class MaaSWebClient : WebViewClient() {
        val activity get() = this@MaaSWebActivity

        @Override
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Each new page load starts with no error, so an earlier failure does not keep the
            // error page shown.
            this@MaaSWebActivity.webError = false
            this@MaaSWebActivity.showError(this@MaaSWebActivity.webError)
            showProgressBar(true)
        }

        @Override
        override fun onPageFinished(view: WebView?, url: String?) {
            showProgressBar(false)
            // webError may have been set by any error reported during this load whose code is not
            // -1.
            if (this@MaaSWebActivity.webError) {
                showError(this@MaaSWebActivity.webError)
                webFlipper.setDisplayedChild(ERROR_PAGE)
            } else webFlipper.setDisplayedChild(WEB_PAGE)
        }

        @Override
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            Logger.d("MaaSTicketWebClient.onReceivedError()",
                "errorCode = " + (error?.getErrorCode()
                    .toString()) + ", description = " + error?.getDescription())
            // The type check also rules out a null error.
            if (error is WebResourceError) {
                if (error.getErrorCode() != -1) {
                    this@MaaSWebActivity.webError = true
                }
            }
            super.onReceivedError(view, request, error)
        }

        @Override
        override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
            Logger.d("MaaSTicketWebClient.onReceivedHttpAuthRequest()", "host = " + host + ", realm = " + realm)
            WebUtils.showHttpBasicAuthDialog(this@MaaSWebActivity, handler, view, host, realm)
        }

        @Override
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.d("MaaSTicketWebClient.shouldOverrideUrlLoading()", "url = " + url)
            if (url == null) return false
            if (url.startsWith("app://")) {
                val split = url.substring(6).split("/")
                // Purchases are handled even when no ticket is loaded. A signed-out user gets
                // sign-up and login choices instead of the purchase.
                if (split.size > 1 && split[0] == "goto_purchase") {
                    Logger.d("goto_purchase")
                    if (AccountManager.isLoggedIn(mContext)) {
                        gotoPurchase(split)
                    } else if (!isFinishing) {
                        val dlg = AlertDialog.Builder(this@MaaSWebActivity)
                        dlg.setTitle(getString(R.string.app_name))
                        dlg.setMessage(getString(R.string.an_account_is_required_to_purchase_tickets__please_login_or_sign_up_))
                        dlg.setPositiveButton(getString(R.string.sign_up), AccountSignUpListener(this))
                        dlg.setNegativeButton(getString(R.string.login), AccountLoginListener(this))
                        dlg.setNeutralButton(getString(R.string.close), null)
                        dlg.show()
                    }
                    return true
                } else if (MaaS.myTicket.ticket_code.length > 0) {
                    if (split[0] == "activate_ticket") {
                        Logger.d("activate_ticket")
                        if (!isFinishing) {
                            val dlg = AlertDialog.Builder(this@MaaSWebActivity)
                            dlg.setTitle(MaaS.myTicket.ticket_product_name)
                            val calendar = Calendar.getInstance()
                            // The expiry is formatted with "%d/%d/%d %d:%02d" and logged; the
                            // dialog text does not include it.
                            val expire: String = calendar.fromTimeInMillisToFormatString(
                                MaaS.myTicket.expire_time_in_millis,
                                "%d/%d/%d %d:%02d")
                            Logger.d("expire = " + MaaS.myTicket.expire_time.toString() + " -> " + expire)
                            dlg.setMessage(getString(R.string.to_use_a_ticket__is_it_ok____please_note_that_you_can_not_change_or_cancel_the_ticket_after_the_start_of_use_))
                            dlg.setPositiveButton(getString(R.string.use_ticket), StartLocationListener(this))
                            dlg.setNegativeButton(getString(R.string.close), null)
                            dlg.show()
                        }
                    } else if (split[0] == "show_shop_product") {
                        Logger.d("show_shop_product")
                        this@MaaSWebActivity.showShopProduct(split)
                    } else if (split[0] == "try_activate" || split[0] == "try_activate_passcode") {
                        Logger.d(split[0])
                        this@MaaSWebActivity.activateFacilityTicket(split)
                    } else if (split[0] == "ticket") {
                        Logger.d("ticket")
                        this@MaaSWebActivity.showTicket(split)
                    } else if (split[0] == "show_map_search") {
                        Logger.d("show_map_search")
                        val dlg = AlertDialog.Builder(this@MaaSWebActivity)
                        dlg.setMessage("\u5e97\u8217\u691c\u7d22\u6a5f\u80fd\u306f\u4f7f\u3048\u307e\u305b\u3093\u3002")
                        dlg.setPositiveButton(getString(R.string.ok), null)
                        dlg.show()
                    } else if (split[0] == "show_time_table") {
                        Logger.d("show_time_table")
                        this@MaaSWebActivity.showTimeTable(split)
                    } else if (split[0] == "show_shop_list") {
                        Logger.d("show_shop_list")
                        this@MaaSWebActivity.showShopList(split)
                    } else if (split[0] == "read_qr") {
                        Logger.d("read_qr")
                        this@MaaSWebActivity.readQR(split)
                    } else if (split[0] == "ticket_top") {
                        Logger.d("ticket_top")
                        loadUrl(MaaS.getTicketTopPath(MaaS.myTicket))
                    } else if (split[0] == "cancel_purchase") {
                        Logger.d("cancel_purchase")
                        val dlg = AlertDialog.Builder(this@MaaSWebActivity)
                        dlg.setTitle(MaaS.myTicket.ticket_product_name)
                        // "%@" takes the product name and "%ld" takes the total cancellation fee
                        // formatted with formatCost. The button labelled cancel confirms through
                        // CancelPurchaseListener, and close dismisses.
                        dlg.setMessage(getString(R.string.are_you_sure_you_want_to_cancel______the_cancellation_fee_is___).replace("%@",
                            MaaS.myTicket.ticket_product_name).replace("%ld",
                            MaaS.getTotalCancelFee(MaaS.myTicket).toString().formatCost(mContext)))
                        dlg.setPositiveButton(getString(R.string.cancel), CancelPurchaseListener(this))
                        dlg.setNegativeButton(getString(R.string.close), null)
                        dlg.show()
                    }
                    return true
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    private fun showMapSearch() {
    }

    private inner class MaaSWebChromeClient : WebChromeClient() {
        @Override
        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            val html: Message? = view?.getHandler()?.obtainMessage()
            view?.requestFocusNodeHref(html)
            val url: String? = html?.data?.getString("url")
            Logger.d("MaaSWebChromeClient.onCreateWindow()", "url = " + url)
            if (url == null) return false
            view?.stopLoading()
            this@MaaSWebActivity.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse(url)))
            return true
        }
    }

    /**
     * Values for the "code" extra; in this class only BUY_TICKETS is checked, to add the refresh
     * menu.
     */
    companion object {
        const val BUY_TICKETS = 0
        const val TICKET_DETAILS = 1
    }
}
