/*
 * Shows the user's tickets in a ViewFlipper that switches between four pages: loading, not
 * purchased, no tickets and the ticket list. It also opens the purchase and usage-history screens.
 * On every resume it checks the account and MaaS login and runs MaaS.init when needed; a nonzero
 * result gives an error or device-switch dialog, and success activates tickets and loads the list.
 * startLocation stores the mode, ticket code, e-ticket id and layout in fields, and the location
 * callback, the cancel listener and the permission result read those fields later. When GPS is
 * off, airplane mode is on, the progress dialog is cancelled or the permission is refused, a
 * fallback runs without coordinates: mode 0 queues the ticket code and shows the ticket, and mode
 * 1 saves the usage log.
 */
package jp.co.draralor.japantransit.maas

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import jp.co.draralor.japantransit.MainActivity
import jp.co.draralor.japantransit.MyPage.MyPageFragment
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.MyLocationManager
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.Util.LocationUtil
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.account.AccountManager
import jp.co.draralor.japantransit.maas.jticket.TicketUsageLogQuery
import jp.co.draralor.mobiletickets.error.JMTError

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Error dialogs are shown only when the host, cast to MainActivity, reports MyPageFragment as its
 * current fragment; otherwise they are built but stay hidden.
 */
class MaaSMyTicketFragment : Fragment() {

    companion object {
        fun newInstance(): MaaSMyTicketFragment {
            return MaaSMyTicketFragment()
        }
    }

    /**
     * Set in onCreate; reading these or the view fields before onCreate or onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mActivity: Activity
    internal lateinit var mContext: Context
    private lateinit var mApplication: Application

    private lateinit var mClearBtn: ImageView
    private lateinit var mPurchaseTicketLayout: LinearLayout

    private lateinit var mTicketsLayout: FrameLayout
    /**
     * Its child indexes are the page constants declared below, so the child order in
     * fragment_maas_my_ticket must match them.
     */
    internal lateinit var mTicketsFlipper: ViewFlipper
    internal lateinit var mTicketsLv: ListView
    private lateinit var mTicketsProgress: ProgressBar
    internal lateinit var mUsedTicketsTv: TextView

    // loading の index
    private var LOADING_PAGE = 0
    // チケット未購入 の index
    private val NOT_PURCHASED_PAGE = 1
    // チケット未所持 の index
    internal val NOT_HAVE_TICKET_PAGE = 2
    // 購入済のチケット一覧の index
    internal val MY_TICKET_LIST_PAGE = 3

    /**
     * Kept so that a new error dialog first dismisses one that is still showing, which leaves at
     * most one error dialog on screen.
     */
    private var mErrorDialog: AlertDialog? = null
    /**
     * Built lazily by startLocation and set back to null on the GPS-off, airplane-mode and cancel
     * paths, so the next call builds a fresh one.
     */
    private var locationManager: MyLocationManager? = null
    // 0: チケット表示時, 1: 利用ログ保存時
    private var locationMode = 0
    /**
     * ticketCode, eTicketId and layout copy the last startLocation arguments, because the
     * callbacks that need them run after that call returns.
     */
    private var ticketCode = ""
    private var eTicketId = ""
    private var layout = ""

    /**
     * Must be set before startLocation(1) or nothing is saved; each path nulls it after saving, so
     * one query is saved at most once.
     */
    internal var ticketUsageLogQuery: TicketUsageLogQuery? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requireActivity and requireContext throw if the fragment is not attached; the references
        // are cached for every later callback.
        mActivity = requireActivity()
        mApplication = mActivity.application
        mContext = requireContext()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_maas_my_ticket, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findViews must run first, because setListeners reads the clear button and other views it
        // assigns.
        findViews(view)
        setListeners()
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume, so the list is refreshed when the user returns from an activity
        // started here, such as the purchase WebView.
        checkPurchasedTicketList()
    }

    private fun findViews(view: View) {
        mClearBtn = view.findViewById(R.id.clear)
        mPurchaseTicketLayout = view.findViewById(R.id.purchase_ticket_layout)
        // In English only the buy_tickets text is shown; in any other language the _english_only_
        // string is appended to it.
        view.findViewById<TextView>(R.id.purchase_ticket).run {
            text = (if (Mlang.isEnglish()) getString(R.string.buy_tickets)
            else getString(R.string.buy_tickets) +
                    getString(R.string._english_only_))
        }

        mTicketsLayout = view.findViewById(R.id.tickets_layout)
        mTicketsFlipper = view.findViewById(R.id.tickets_flipper)
        mTicketsLv = view.findViewById(R.id.tickets)
        mTicketsProgress = view.findViewById(R.id.tickets_progress_bar)
        mUsedTicketsTv = view.findViewById(R.id.used_tickets)
    }

    private fun setListeners() {
        // クリアボタンのリスナー
        if (MaaS.isPre(mContext) &&
            AccountManager.isLoggedIn(mContext) &&
            MaaS.isLoggedIn(mApplication)) {
            mClearBtn.setOnClickListener(SetListenersClickListener(this))
            mClearBtn.visibility = View.VISIBLE
        } else {
            mClearBtn.visibility = View.GONE
        }

        // 「切符を購入する」のリスナー
        mPurchaseTicketLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showPurchaseTicketPage()
            }
        })

        // Opens MaaSTicketActivity with requestCode 3 only for a logged-in account; a tap while
        // logged out does nothing.
        mUsedTicketsTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AccountManager.isLoggedIn(mContext)) {
                    val intent = Intent(mContext, MaaSTicketActivity::class.java).apply {
                        putExtra("requestCode", 3)
                    }
                    startActivity(intent)
                }
            }
        })
    }

    /**
     * 「切符を購入する」タップ時の処理
     */
    private fun showPurchaseTicketPage(deviceSwitch: Boolean = false) {
        // deviceSwitch is true only when called from the device-switch dialog (mode 1), and it
        // forces this branch even before a first purchase. Example: flag false and deviceSwitch
        // false leads straight to the WebView; deviceSwitch true sets the flag and, if logged in,
        // retries MaaS.init first.
        if (MaaS.getFirstPurchasedTicketFlg(mContext) || deviceSwitch) {
            // 初回購入済みの場合: 初回購入済みフラグをセット
            MaaS.setFirstPurchasedTicketFlg(mContext)
            // 未ログイン(アカウント未連携)の場合: WebViewに反映
            if (!AccountManager.isLoggedIn(mContext)) {
                // Without a linked account the purchase page opens at once, and no MaaS login is
                // tried.
                val intent = Intent(mContext, MaaSWebActivity::class.java).apply {
                    putExtra("code", 0)
                    putExtra("title", getString(R.string.buy_tickets))
                    putExtra("url", MaaS.getTicketTopUrl(mContext))
                }
                startActivity(intent)
                return
            }

            // Runs on the main dispatcher so the flipper and views are changed on the UI thread
            // while MaaS.init is awaited inside the coroutine.
            GlobalScope.launch(Dispatchers.Main) {
                mTicketsFlipper.displayedChild = LOADING_PAGE
                mUsedTicketsTv.visibility = View.GONE
                if (!MaaS.isLoggedIn(mApplication)) {
                    val responseCode = MaaS.init(mApplication, deviceSwitch)
                    // The fragment may be detached while init runs, and getString or the dialog
                    // builder would then fail, so the coroutine stops here.
                    if (!isAdded) {
                        return@launch
                    }
                    if (responseCode != 0) {
                        mTicketsFlipper.displayedChild = NOT_HAVE_TICKET_PAGE
                        if (mErrorDialog != null && mErrorDialog!!.isShowing) {
                            mErrorDialog!!.dismiss()
                        }
                        // CAN_DEVICE_SWITCH offers the switch dialog in mode 1, which calls this
                        // method again with deviceSwitch true. LOGGED_INTO_ANOTHER_DEVICE shows
                        // MaaS.rawErrorMessage, and any other code shows the generic sync-failure
                        // text.
                        mErrorDialog =
                            if (responseCode == JMTError.CAN_DEVICE_SWITCH) {
                                // 別端末で登録済みのメッセージを表示
                                createDeviceSwitchDialog(1)
                            } else {
                                AlertDialog.Builder(mActivity).run {
                                    setTitle(getString(R.string.tickets))
                                    if (responseCode != JMTError.LOGGED_INTO_ANOTHER_DEVICE) {
                                        setMessage(getString(R.string.failed_to_process_ticket_synchronization_))
                                    } else {
                                        setMessage(MaaS.rawErrorMessage)
                                    }
                                    setPositiveButton(getString(R.string.ok), null)
                                    create()
                                }
                            }

                        if (!mActivity.isFinishing) {
                            if ((mActivity as MainActivity).currentFragment is MyPageFragment) {
                                mErrorDialog!!.show()
                            }
                        }
                        return@launch
                    }
                }
                // Reached when MaaS was already logged in or init returned 0; the flipper leaves
                // the loading page before the purchase WebView opens.
                mTicketsFlipper.displayedChild = NOT_PURCHASED_PAGE
                val intent = Intent(mContext, MaaSWebActivity::class.java).apply {
                    putExtra("code", 0)
                    putExtra("title", getString(R.string.buy_tickets))
                    putExtra("url", MaaS.getTicketTopUrl(mContext))
                }
                startActivity(intent)
                return@launch
            }
        } else {
            // 初回購入時タップ時
            val intent = Intent(mContext, MaaSWebActivity::class.java).apply {
                putExtra("code", 0)
                putExtra("title", getString(R.string.buy_tickets))
                putExtra("url", MaaS.getTicketTopUrl(mContext))
            }
            startActivity(intent)
        }
    }

    /**
     * Hiding also resets the flipper to NOT_PURCHASED_PAGE, so showing the layout again does not
     * bring back a stale loading or list page.
     */
    fun showTicketsLayout(show: Boolean) {
        mTicketsLayout.visibility = if (show) View.VISIBLE else View.GONE
        if (!show) {
            mTicketsFlipper.displayedChild = NOT_PURCHASED_PAGE
        }
    }

    /**
     * A null progress bar is ignored, so callers can pass one that may not exist.
     */
    internal fun showProgressBar(progressBar: ProgressBar?, show: Boolean) {
        if (progressBar == null) {
            return
        }
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Returns the launched Job. Order of checks: logged out gives NOT_PURCHASED_PAGE;
     * first-purchase flag set and nonzero isNotFirst gives NOT_PURCHASED_PAGE; otherwise MaaS is
     * logged in if needed, then tickets are activated and loaded. Both early exits call
     * initBelsavikModeFlg first.
     */
    internal fun checkPurchasedTicketList(deviceSwitch: Boolean = false) = GlobalScope.launch(Dispatchers.Main) {
        try {
            mTicketsFlipper.displayedChild = LOADING_PAGE
            mUsedTicketsTv.visibility = View.GONE

            if (!AccountManager.isLoggedIn(mContext)) {
                // ログアウト状態->未購入画面表示へ
                MaaS.initBelsavikModeFlg(mContext)
                mTicketsFlipper.displayedChild = NOT_PURCHASED_PAGE
                return@launch
            }
            // ログイン状態
            if (MaaS.getFirstPurchasedTicketFlg(mContext) && MaaS.isNotFirst(mContext) != 0) {
                MaaS.initBelsavikModeFlg(mContext)
                mTicketsFlipper.displayedChild = NOT_PURCHASED_PAGE
                return@launch
            }

            if (!MaaS.isLoggedIn(mApplication)) {
                // A response code of 0 means success; any other value shows NOT_HAVE_TICKET_PAGE
                // and a dialog, and stops here.
                val responseCode = MaaS.init(mApplication, deviceSwitch)

                if (responseCode != 0) {
                    mTicketsFlipper.displayedChild = NOT_HAVE_TICKET_PAGE
                    if (mErrorDialog != null && mErrorDialog!!.isShowing) {
                        mErrorDialog!!.dismiss()
                    }

                    // Mode 0 makes Switch Device call this method again with deviceSwitch true.
                    mErrorDialog = if (responseCode == JMTError.CAN_DEVICE_SWITCH) {
                        // 別端末で登録済みのメッセージを表示
                        createDeviceSwitchDialog(0)
                    } else {
                        val b = AlertDialog.Builder(mActivity)
                        b.setTitle(getString(R.string.tickets))
                        if (responseCode != JMTError.LOGGED_INTO_ANOTHER_DEVICE) {
                            b.setMessage(getString(R.string.failed_to_process_ticket_synchronization_))
                        } else {
                            b.setMessage(MaaS.rawErrorMessage)
                        }
                        b.setPositiveButton(getString(R.string.ok), null)
                        b.create()
                    }
                    if (!mActivity.isFinishing) {
                        if ((mActivity as MainActivity).currentFragment is MyPageFragment) {
                            mErrorDialog!!.show()
                        }
                    }
                    return@launch
                }
            }
            // Activation must finish before the list load starts; the list is loaded by
            // loadPurchasedTicketList in a separate coroutine.
            MaaS.activateTickets(mContext)
            getPurchasedTicketList()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * mode chooses which action Switch Device repeats with deviceSwitch true: 0 reloads the ticket
     * list, 1 reopens the purchase flow, 2 logs in again. Other values do nothing, and Cancel only
     * closes the dialog. The message is fixed English text, not a resource.
     */
    internal fun createDeviceSwitchDialog(mode: Int): AlertDialog {
        return AlertDialog.Builder(mActivity).run {
            setTitle(getString(R.string.app_name))
            setMessage("Failed to login because this account is registered to another device. Would you like to switch devices?\n\n" +
                    "*Your tickets will not be available on your previous device after switching devices.")
            setPositiveButton("Switch Device", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, which: Int) {
                    when (mode) {
                        0 -> {
                            checkPurchasedTicketList(true)
                        }
                        1 -> {
                            showPurchaseTicketPage(true)
                        }
                        2 -> {
                            reLogin(true)
                        }
                    }
                }
            })
            setNegativeButton(getString(R.string.cancel), null)
            create()
        }
    }

    // 購入済みのチケットリストを取得する処理
    private fun getPurchasedTicketList() =
        GlobalScope.launch(Dispatchers.Main) { loadPurchasedTicketList(this@MaaSMyTicketFragment) }

    // 購入済みのチケットを取得する処理
    internal fun getPurchasedTickets(progressBar: ProgressBar?, ticket_code: String?) =
        GlobalScope.launch(Dispatchers.Main) { loadPurchasedTickets(this@MaaSMyTicketFragment, ticket_code ?: "", progressBar) }

    /**
     * Runs on Dispatchers.Default, unlike the Main-dispatcher launches above. The inner call
     * passes the fragment and the flag to a two-argument reLogin, not to this member.
     */
    internal fun reLogin(deviceSwitch: Boolean = false) =
        GlobalScope.launch(Dispatchers.Default) { reLogin(this@MaaSMyTicketFragment, deviceSwitch) }

    // チケット使用の確認するダイアログを表示する
    internal fun showTicketUseDialog(
        context: Context,
        ticket_code: String?,
        _activated: Boolean,
        e_ticket_id: String?,
        ticket_product_name: String?,
        _layout: String?
    ) {
        // Null strings become "" before reaching ShowTicketUseDialogListener. The layout goes in a
        // mutable Ref.ObjectRef holder instead of as a plain String.
        val builder = AlertDialog.Builder(context)
        builder.setTitle(ticket_product_name)
        builder.setMessage(context.getString(R.string.to_use_a_ticket__is_it_ok____please_note_that_you_can_not_change_or_cancel_the_ticket_after_the_start_of_use_))
        builder.setNegativeButton(context.getString(R.string.close), null)
        builder.setPositiveButton(
            context.getString(R.string.use_ticket),
            ShowTicketUseDialogListener(
                this,
                ticket_product_name ?: "",
                context,
                e_ticket_id ?: "",
                ticket_code ?: "",
                _activated,
                Ref.ObjectRef<String>().apply { element = _layout ?: "" }
            )
        )
        // show() creates and displays the dialog in one step; no reference is kept, unlike
        // mErrorDialog.
        builder.show()
    }

    internal fun startLocation(
        mode: Int,
        ticket_code: String = "",
        e_ticket_id: String = "",
        _layout: String = ""
    ) {
        // The fields are written before anything else, because the location callback, the cancel
        // listener and onRequestPermissionsResult read them, not the parameters.
        locationMode = mode
        ticketCode = ticket_code
        eTicketId = e_ticket_id
        layout = _layout
        // An existing manager is reused; its listener reads the fields, so it always acts on the
        // values from the most recent call.
        if (locationManager == null) {
            val locationListener: MyLocationManager.LocationCallbackListener =
                object : MyLocationManager.LocationCallbackListener {
                    // A null location does nothing in either mode, and the work waits for a later
                    // fix or for the cancel path.
                    override fun onLocationResult(location: Location?) {
                        if (location != null) {
                            when (locationMode) {
                                1 -> {
                                    // Only positive latitude and longitude are accepted. Example:
                                    // 35.68, 139.76 is saved, while -33.87, 151.21 or 0, 0 is
                                    // ignored and leaves the query unsaved.
                                    if ((location.latitude > 0.0) && (location.longitude > 0.0)) {
                                        // 現在地を利用ログに登録する.
                                        if (ticketUsageLogQuery != null) {
                                            ticketUsageLogQuery!!.run {
                                                // Both coordinates pass through
                                                // LocationUtil.dms2msecond2 before being stored on
                                                // the query.
                                                lat = LocationUtil.dms2msecond2(location.latitude)
                                                lon = LocationUtil.dms2msecond2(location.longitude)
                                                MaaS.saveTicketUsageLog(mContext, this)
                                            }
                                            // Cleared so that later fixes from the same manager do
                                            // not save the same log again.
                                            ticketUsageLogQuery = null
                                        }
                                    }
                                }
                                0 -> {
                                    // The position is saved only with a valid fix and a nonempty
                                    // code, but queuing the code and showing the ticket below
                                    // happen whatever the fix was.
                                    if ((location.latitude > 0.0) && (location.longitude > 0.0)) {
                                        if (ticketCode.isNotEmpty()) {
                                            // 現在地をチケットコードと共に保存する
                                            MaaS.saveLatLon(mContext, LocationUtil.dms2msecond2(location.latitude),
                                                LocationUtil.dms2msecond2(location.longitude), ticketCode)
                                        }
                                    }
                                    MaaS.Queue.addTicketCode(mContext, ticketCode)

                                    if (eTicketId.isNotEmpty() && layout.isNotEmpty()) {
                                        // The ticket is shown only when both the e-ticket id and
                                        // the layout are nonempty.
                                        MaaS.showTicket(mActivity, eTicketId, layout, 200)
                                    }
                                }
                            }
                        }
                    }
                }
            locationManager = MyLocationManager(mActivity, locationListener)
        }
        // With GPS off no fix can arrive, so the manager is dropped and the mode's fallback runs
        // at once.
        if (!MyLocationManager.isGPSEnabled(mContext)) {
            // GPSが無効の場合は位置情報を無視して次に進む
            locationManager = null
            when (locationMode) {
                0 -> {
                    MaaS.Queue.addTicketCode(mContext, ticketCode)
                    if (eTicketId.isNotEmpty() && layout.isNotEmpty()) {
                        MaaS.showTicket(mActivity, eTicketId, layout, 200)
                    }
                }
                1 -> {
                    if (ticketUsageLogQuery != null) {
                        MaaS.saveTicketUsageLog(mContext, ticketUsageLogQuery!!)
                        ticketUsageLogQuery = null
                    }
                }
            }
            return
        }
        // Airplane mode gets the same fallback as GPS off, and the check order means GPS off is
        // handled first.
        if (MyLocationManager.isAirplaneModeOn(mContext)) {
            // 機内モードになっている場合は位置情報が取れないので位置情報を無視して次に進む
            locationManager = null
            when (locationMode) {
                0 -> {
                    MaaS.Queue.addTicketCode(mContext, ticketCode)
                    if (eTicketId.isNotEmpty() && layout.isNotEmpty()) {
                        MaaS.showTicket(mActivity, eTicketId, layout, 200)
                    }
                }
                1 -> {
                    if (ticketUsageLogQuery != null) {
                        MaaS.saveTicketUsageLog(mContext, ticketUsageLogQuery!!)
                        ticketUsageLogQuery = null
                    }
                }
            }
            return
        }
        if (locationManager != null) {
            // setProgressDialog must come before reading dialog, which has to be non-null here.
            locationManager!!.setProgressDialog()
            val dialog = locationManager!!.dialog
            // Cancelling the progress dialog stops location updates and runs the same fallback as
            // GPS off.
            dialog!!.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface?) {
                    if (locationManager != null) {
                        locationManager!!.stop()
                        locationManager = null
                    }
                    when (locationMode) {
                        0 -> {
                            MaaS.Queue.addTicketCode(mContext, ticketCode)
                            if (eTicketId.isNotEmpty() && layout.isNotEmpty()) {
                                MaaS.showTicket(mActivity, eTicketId, layout, 200)
                            }
                        }
                        1 -> {
                            if (ticketUsageLogQuery != null) {
                                MaaS.saveTicketUsageLog(mContext, ticketUsageLogQuery!!)
                                ticketUsageLogQuery = null
                            }
                        }
                    }
                }
            })

            // Runtime permission exists only from API 23; on older versions start() runs directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    // The flag is stored through P and defaults to true, so the first request in
                    // the app's life skips the rationale check. The method returns and location
                    // resumes from onRequestPermissionsResult.
                    if (P.getBoolean(
                            mContext, "ACCESS_FINE_LOCATION_FIRST_FLG", true)) {
                        P.setBoolean(
                            mContext, "ACCESS_FINE_LOCATION_FIRST_FLG", false)
                        requestPermissions(
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                            0
                        )
                        return
                    }
                    // After the first request it asks again only when a rationale should be shown;
                    // if neither branch returns, start() is reached below.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        requestPermissions(
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                            0
                        )
                        return
                    }
                }
            }
            locationManager!!.start()
        }

    }

    /**
     * Handles request code 0 from startLocation. Only the first ACCESS_FINE_LOCATION entry is
     * looked at, and an empty result array does nothing.
     */
    override fun onRequestPermissionsResult(
        request_code: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (request_code == 0) {
            for (i in permissions.indices) {
                val permission = permissions[i]
                if (permission == Manifest.permission.ACCESS_FINE_LOCATION) {
                    // A grant calls startLocation again with the stored fields, and that call now
                    // gets past the permission check to start().
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // The location callback queues the code and shows the ticket.
                        startLocation(locationMode, ticketCode, eTicketId, layout)
                        break
                    } else if (locationMode == 1) {
                        if (ticketUsageLogQuery != null) {
                            MaaS.saveTicketUsageLog(mContext, ticketUsageLogQuery!!)
                            ticketUsageLogQuery = null
                        }
                        break
                    } else {
                        // パーミッションが付与されていないときはチケット非表示のリストにコードを追加する.
                        MaaS.Queue.addTicketCode(mContext, ticketCode)
                    }
                    // Any denial outside mode 1 reaches this point after the code is queued, and
                    // the ticket is shown if the id and layout are present.
                    if (eTicketId.isNotEmpty() && layout.isNotEmpty()) {
                        MaaS.showTicket(mActivity, eTicketId, layout, 200)
                    }
                    break
                }
            }
        }
    }
}
