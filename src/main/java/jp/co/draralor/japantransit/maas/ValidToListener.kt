/*
 * Receives a ticket's valid-to date and drives the rest of opening that ticket. It builds a
 * usage-log query and either saves it at once or starts location tracking. Next it fills the
 * ride-ticket HTML template and requests the valid-from date. Depending on a stored activation
 * flag, it then re-activates and shows the ticket directly, or asks the user through the use
 * dialog. Every failure path ends in an error or re-login dialog.
 */
package jp.co.draralor.japantransit.maas

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import java.io.File
import java.util.Date
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.account.AccountManager
import jp.co.draralor.japantransit.ex.readHtml
import jp.co.draralor.japantransit.maas.jticket.Ticket
import jp.co.draralor.japantransit.maas.jticket.TicketUsageLogQuery
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

class ValidToListener(
        private val activity: MaaSWebActivity,
        private val childTicket: Ticket) : Listener<Date?> {
    /**
     * validTo may be null here; it is passed on unchecked into the HTML replacement step.
     */
    override fun onResponse(validTo: Date?){
        Logger.d("getTicketValidTo(e_ticket_id = ${childTicket.e_ticket_id}): onResponse(): validTo = $validTo")
        // The query is kept on the activity because the location branch below may still need it
        // after this method returns.
        activity.ticketUsageLogQuery = TicketUsageLogQuery.fromTicket(activity.mContext, childTicket).apply {
            type = "ticket"
        }
        // Without fine-location permission on API 23+, the log is saved right away and the field
        // is cleared so it is not saved twice. Before API 23 the permission is granted at install
        // time, so older devices always take the location branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity.mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            MaaS.saveTicketUsageLog(activity.mContext, activity.ticketUsageLogQuery!!)
            activity.ticketUsageLogQuery = null
        } else {
            activity.startLocation(2)
        }
        // Reading the HTML or building the ticket data may throw. Such failures are printed,
        // and an error dialog is shown.
        try {
            // The template path comes from MaaS.myTicket, the parent ticket, while the data filled
            // into it also includes childTicket.
            val html = MaaS.getRideTicketHtmlPath(MaaS.myTicket).toString()
            Logger.d("html = $html")
            var readHtml = File(html).readHtml()
            val jsonData = MaaS.replaceRideTicketHtml(activity.mContext, readHtml, MaaS.myTicket, childTicket, validTo)
            // These values are copied into locals so the nested callbacks below capture fixed
            // values.
            val eTicketId = childTicket.e_ticket_id
            val ticketCode = childTicket.ticket_code
            val activateTime = childTicket.activate_time
            val ticketProductName = childTicket.ticket_product_name
            val ticketProductCode = childTicket.ticket_product_code
            val expireTimeInMillis = childTicket.expire_time_in_millis
            // This is a second asynchronous request; the ticket is only shown after both the
            // valid-to and valid-from dates have come back.
            MaaS.getTicketValidFrom(eTicketId, object : Listener<Date?>{
                override fun onResponse(validFrom: Date?) {
                    Logger.d("getTicketValidFrom(e_ticket_id = $eTicketId): onResponse(): validFrom = $validFrom")
                    // A missing valid-from date counts as a failure, even though the call itself
                    // succeeded.
                    if (validFrom != null){
                        // The flag is set by UseDialogClickListener after a successful activation.
                        // When it is set, the confirmation dialog is skipped.
                        if (P.getBoolean(activity.mContext, MaaS.getActivatePrefKey(eTicketId))) {
                            MaaS.activateTicket(eTicketId, object : Listener<Boolean?> {
                                override fun onResponse(activated: Boolean?) {
                                    Logger.d("activateTicket(e_ticket_id = $eTicketId): onResponse(): activated = $activated")
                                    // The result is logged, and the ticket is then shown with the
                                    // filled HTML data.
                                    MaaS.showTicket(
                                            activity,
                                            eTicketId,
                                            jsonData,
                                            200
                                    )
                                }

                                override fun onError(e: JMTError) {
                                    MaaS.showJMTError("activateTicket(e_ticket_id = $eTicketId): onError():", e)
                                    // TICKET_NOT_FOUND leads to a re-login prompt for the current
                                    // account. An expired or used ticket gets its own message, and
                                    // any other code gets the generic failure text.
                                    when (e.code) {
                                        JMTError.TICKET_NOT_FOUND -> MaaS.showReLoginDialog(activity, AccountManager.getEid())
                                        JMTError.TICKET_USED_OR_EXPIRED -> MaaS.showErrorDialog(activity, activity.getString(R.string.this_ticket_has_expired_))
                                        else -> MaaS.showErrorDialog(activity, activity.getString(R.string.failed_to_display_the_ticket_))
                                    }
                                }
                            })
                        } else {
                            // Before the first activation, the user is asked to confirm.
                            // MaaS.isActivated(activateTime) tells the dialog whether an
                            // activation time was already recorded.
                            activity.showTicketUseDialog(ticketCode, MaaS.isActivated(activateTime), eTicketId, ticketProductName, jsonData)
                        }
                    } else {
                        // The isFinishing check avoids showing a dialog on an activity that is
                        // closing.
                        if (!activity.isFinishing)MaaS.showErrorDialog(activity, activity.getString(R.string.failed_to_display_the_ticket_))
                    }
                }

                override fun onError(e: JMTError) {
                    MaaS.showJMTError("getTicketValidFrom(e_ticket_id = $eTicketId): onError():", e)
                    when (e.code) {
                        JMTError.TICKET_NOT_FOUND -> MaaS.showReLoginDialog(activity, AccountManager.getEid())
                        JMTError.TICKET_USED_OR_EXPIRED -> MaaS.showErrorDialog(activity, activity.getString(R.string.this_ticket_has_expired_))
                        else -> MaaS.showErrorDialog(activity, activity.getString(R.string.failed_to_display_the_ticket_))
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            if (!activity.isFinishing) MaaS.showErrorDialog(activity, activity.getString(R.string.failed_to_display_the_ticket_))
        }
    }

    /**
     * A failure to fetch valid-to skips the usage log and the HTML step entirely. It maps error
     * codes to dialogs the same way as the nested calls.
     */
    override fun onError(e: JMTError) {
        MaaS.showJMTError("getTicketValidTo(e_ticket_id = ${childTicket.e_ticket_id}): onError():", e)
        when (e.code) {
            JMTError.TICKET_NOT_FOUND -> MaaS.showReLoginDialog(activity, AccountManager.getEid())
            JMTError.TICKET_USED_OR_EXPIRED -> MaaS.showErrorDialog(activity, activity.getString(R.string.this_ticket_has_expired_))
            else -> MaaS.showErrorDialog(activity, activity.getString(R.string.failed_to_display_the_ticket_))
        }
    }
}
