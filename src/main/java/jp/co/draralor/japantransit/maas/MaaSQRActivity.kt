/*
 * Scans a ticket QR code for one ticket product. If the scan matches, it records a usage log,
 * passes the matched ticket and shop product index to MaaS.createShopProductHtml, and closes.
 * onCreate takes the product named by the "ticket_product_code" extra and its child tickets from
 * MaaS.myTicket, then requests camera permission or opens the scanner. onActivityResult reads the
 * scan and stores a pending TicketUsageLogQuery. startLocation then adds coordinates from a
 * location fix, or saveUsageLogWithoutLocation saves the log without them. Whichever path saves
 * first clears the field, so a later path has nothing left to save.
 */
package jp.co.draralor.japantransit.maas

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.zxing.integration.android.IntentIntegrator

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.MyLocationManager
import jp.co.draralor.japantransit.Util.LocationUtil
import jp.co.draralor.japantransit.common.CaptureActivityWrapper
import jp.co.draralor.japantransit.maas.jticket.ChildTicketsShopProduct
import jp.co.draralor.japantransit.maas.jticket.Ticket
import jp.co.draralor.japantransit.maas.jticket.TicketUsageLogQuery

class MaaSQRActivity : AppCompatActivity() {
    /**
     * Created lazily by startLocation and set back to null when the GPS check, the airplane check
     * or a dialog cancel abandons the fix.
     */
    private var locationManager: MyLocationManager? = null

    /**
     * Pending usage log that is waiting for coordinates. It is non-null only between a successful
     * scan and the moment one of the save paths writes it.
     */
    private var ticketUsageLogQuery: TicketUsageLogQuery? = null
    /**
     * Every child ticket of MaaS.myTicket whose ticket_product_code equals the extra. Filled in
     * onCreate and searched in onActivityResult.
     */
    private lateinit var childTickets: ArrayList<Ticket>
    /**
     * Left as the empty default when no product matches the extra, which makes onCreate finish.
     */
    private lateinit var childTicketsShopProduct: ChildTicketsShopProduct

    private fun startLocation() {
        if (locationManager == null) {
            // The callback saves only when a result exists, both coordinates are greater than zero
            // and a log is still pending. A fix at 0.0 or with a negative latitude or longitude is
            // ignored, and the log stays pending.
            locationManager = MyLocationManager(this, object : MyLocationManager.LocationCallbackListener {
                override fun onLocationResult(locationResult: Location?) {
                    if (locationResult != null
                        && locationResult.latitude > 0.0
                        && locationResult.longitude > 0.0 && ticketUsageLogQuery != null
                    ) {
                        ticketUsageLogQuery!!.lat = LocationUtil.dms2msecond2(locationResult.latitude)
                        ticketUsageLogQuery!!.lon = LocationUtil.dms2msecond2(locationResult.longitude)
                        MaaS.saveTicketUsageLog(applicationContext, ticketUsageLogQuery!!)
                        // Clearing the query stops later fixes from saving the same log again.
                        ticketUsageLogQuery = null
                    }
                }
            })
        }
        // With GPS off or airplane mode on, the manager is dropped and the pending usage log is
        // saved at once with no coordinates.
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
        // The dialog is read with !! right after this call, so setProgressDialog must leave it
        // non-null.
        locationManager!!.setProgressDialog()
        // Cancelling the progress dialog stops and discards the manager, so no location result
        // arrives afterwards; the pending usage log is saved with no coordinates.
        locationManager!!.dialog!!
            .setOnCancelListener { dialogInterface ->
                if (locationManager != null) {
                    locationManager!!.stop()
                }
                locationManager = null
                saveUsageLogWithoutLocation()
            }
        if (locationManager != null) {
            locationManager!!.start()
        }
    }

    /**
     * Saves the pending log, if any, without adding coordinates, then clears it. With nothing
     * pending, this does nothing.
     */
    private fun saveUsageLogWithoutLocation() {
        ticketUsageLogQuery?.let { MaaS.saveTicketUsageLog(applicationContext, it) }
        ticketUsageLogQuery = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childTickets = ArrayList()
        childTicketsShopProduct = ChildTicketsShopProduct()
        val extras = intent.extras
        // A missing extra or an empty MaaS.myTicket leaves both the product and the list empty, so
        // the check below finishes the activity.
        if (extras != null && extras.containsKey("ticket_product_code")) {
            val ticketProductCode = extras.getString("ticket_product_code")
            if (MaaS.myTicket.has()) {
                // Only the first product with the code is kept, but every ticket with the code is
                // collected.
                for (product in MaaS.myTicket.child_tickets_shop_products) {
                    if (product.ticket_product_code == ticketProductCode) {
                        childTicketsShopProduct = product
                        break
                    }
                }
                for (item in MaaS.myTicket.child_tickets) {
                    if (item.ticket_product_code == ticketProductCode) {
                        childTickets.add(item)
                    }
                }
            }
        }
        // The scanner opens only when a product and at least one child ticket were found.
        if (!childTicketsShopProduct.has() || childTickets.size == 0) {
            finish()
            return
        }

        // Below API 23 the camera permission needs no runtime request. Otherwise a missing grant
        // is requested with code 0, and the flow continues in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //カメラ権限
            val requestPermissions : Int = ContextCompat.checkSelfPermission(applicationContext,
                Manifest.permission.CAMERA)
            if (requestPermissions != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 0)
                return
            }
        }
        showCaptureActivity()
    }


    /**
     * The scanner runs through CaptureActivityWrapper, and its result comes back through
     * onActivityResult.
     */
    private fun showCaptureActivity() {
        val integrator = IntentIntegrator(this)
        integrator.setCaptureActivity(CaptureActivityWrapper::class.java)
        integrator.initiateScan()

    }

    /**
     * Both OK and cancel finish the activity, and no dialog is shown once finishing has begun.
     */
    private fun showErrorDialog() {
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this)
            // メッセージをセット
            builder.setMessage(getString(R.string.this_qr_code_cannot_be_read_))
            builder.setPositiveButton(getString(R.string.ok), DialogInterface.OnClickListener { dialog, which -> this.finish() })
            builder.setOnCancelListener { dialog -> this.finish() }
            builder.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        // Any other result code, such as a cancelled scan, just finishes the activity.
        if (resultCode == Activity.RESULT_OK) {
            val contents = result.contents
            Logger.d(contents)
            // For example, "jmaas-ticket:A;B" splits into ["jmaas-ticket", "A;B"], and A then B
            // are tried in order. index becomes the position in shop_products of the first
            // parameter that equals a shop_product_code, and the outer loop stops there. Only the
            // segment after the first colon is read.
            if (contents.startsWith("jmaas-ticket:")) {
                val splitArray = contents.split(":")
                var index = -1
                if (splitArray.size > 1) {
                    val qrParams = splitArray[1].split(";")
                    var i = 0
                    while (index == -1 && i < qrParams.size) {
                        for (roomIndex in 0 until childTicketsShopProduct.shop_products.size) {
                            if (childTicketsShopProduct.shop_products[roomIndex].shop_product_code == qrParams[i]) {
                                index = roomIndex
                                break
                            }
                        }
                        i++
                    }
                }
                if (index == -1) {
                    showErrorDialog()
                } else try {
                    // Falls back to the last non-activated ticket, or an empty one, when no code matches
                    var activeTicket = Ticket()
                    // Example: with tickets [T1 not activated, T2 activated with the matching
                    // code], T1 is chosen first, then T2 replaces it and ends the loop. With no
                    // code match, the last non-activated ticket stays.
                    for (item in childTickets) {
                        if (!MaaS.isActivated(item.activate_time)) {
                            activeTicket = item
                        }
                        if (item.shop_product_code == childTicketsShopProduct.shop_products[index].shop_product_code) {
                            activeTicket = item
                            break
                        }
                    }
                    // A usage log is recorded only for a non-empty ticket. Without fine location
                    // permission it is saved at once; otherwise startLocation tries to add
                    // coordinates first.
                    if (activeTicket.has()) {
                        ticketUsageLogQuery = TicketUsageLogQuery.fromTicket(applicationContext, activeTicket)
                        ticketUsageLogQuery!!.type = "ticket"
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(
                                this, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                        ) {
                            MaaS.saveTicketUsageLog(this, ticketUsageLogQuery!!)
                            ticketUsageLogQuery = null
                        } else {
                            startLocation()
                        }
                    }
                    // The page is built even when activeTicket is empty, using the index of the
                    // matched shop product.
                    MaaS.createShopProductHtml(
                        this,
                        activeTicket,
                        index,
                        "",
                        childTicketsShopProduct
                    )
                    finish()
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                showErrorDialog()
            } else {
                showErrorDialog()
            }
        } else {
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only request code 0, the camera request from onCreate, is handled. A grant opens the
        // scanner and a denial finishes the activity.
        when (requestCode) {
            0 -> {
                for (i in permissions.indices) {
                    if (permissions[i] == Manifest.permission.CAMERA) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            showCaptureActivity()
                        } else {
                            finish()
                        }
                    }
                }
            }
        }
    }
}
