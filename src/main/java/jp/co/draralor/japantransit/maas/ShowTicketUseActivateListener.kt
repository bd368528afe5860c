/*
 * Handles the result of activating a ticket. On success it records the activation once per ticket
 * code, fills the activation date and time into the layout text held by the outer dialog listener,
 * starts location tracking through the fragment, and then shows the ticket. A failed activation or
 * an error leads to the error dialog, and an error is also kept in MaaS.jmtError. All ticket data
 * comes from the outer ShowTicketUseDialogListener.
 */
package jp.co.draralor.japantransit.maas

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.ex.getDay
import jp.co.draralor.japantransit.ex.getDayOfWeek
import jp.co.draralor.japantransit.ex.getDayOfWeekJa
import jp.co.draralor.japantransit.ex.getHHmm
import jp.co.draralor.japantransit.ex.getMonth
import jp.co.draralor.japantransit.ex.getYear
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

internal class ShowTicketUseActivateListener(private val outer: ShowTicketUseDialogListener) : Listener<Boolean?> {

    override fun onResponse(activated: Boolean?) {
        Logger.d("activateTicket(e_ticket_id = ${outer.eTicketId}): onResponse(): activated = $activated")
        if (activated != null && activated) {
            // The stored activation time is checked first, so a ticket that is already activated
            // keeps its original time and goes straight to showTicket.
            if (!MaaS.isActivated(MaaS.Queue.getActivateTime(outer.context, outer.ticketCode))) { //すでにアクティベーションされていない場合のみ経路利用開始日時を記録
                P.setBoolean(outer.context, MaaS.getActivatePrefKey(outer.eTicketId), true)
                // Both wasActivated and the stored ticket code list must miss this ticket, which
                // keeps a second activation time from being recorded.
                if (!outer.wasActivated && !P.getString(outer.context, "PREF_KEY_MAAS_ACTIVATE_TICKETS").contains(MaaS.Queue.getActivatedTicketCodeKey(outer.ticketCode))) { //アクティベーション経路利用開始日時を保持していない経路のみ記録
                    MaaS.Queue.addActivateTime(outer.context, outer.ticketCode)
                    val ac = MaaS.cnvMaaSTimeToCalendar(MaaS.Queue.getActivateTime(outer.context,outer.ticketCode))
                    // Each replace writes back into the shared Ref, so the final showTicket call
                    // sees the filled text. Placeholders missing from the text are left unchanged.
                    outer.layout!!.element = outer.layout!!.element!!.replace("{activate_year}", ac.getYear().toString())
                    outer.layout!!.element = outer.layout!!.element!!.replace("{activate_month}", ac.getMonth().toString())
                    outer.layout!!.element = outer.layout!!.element!!.replace("{activate_day}", ac.getDay().toString())
                    outer.layout!!.element = outer.layout!!.element!!.replace("{activate_day_of_week}", ac.getDayOfWeek(outer.context).toString())
                    outer.layout!!.element = outer.layout!!.element!!.replace("{activate_day_of_week_ja}", ac.getDayOfWeekJa().toString())
                    outer.layout!!.element = outer.layout!!.element!!.replace("{activate_time}", ac.getHHmm())

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Without fine-location permission, the layout text is also passed to
                        // startLocation and the method returns here, so showTicket below is not
                        // called on this path.
                        if (ContextCompat.checkSelfPermission(outer.fragment!!.mContext!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            outer.fragment!!.startLocation(0, outer.ticketCode, outer.eTicketId, outer.layout!!.element)
                            return
                        }
                    }
                    outer.fragment!!.startLocation(0, outer.ticketCode)
                }
            }

            MaaS.showTicket(outer.fragment!!.mActivity, outer.eTicketId, outer.layout!!.element, 200)
        } else {
            if (P.getBoolean(outer.context, MaaS.getActivatePrefKey(outer.eTicketId))) {
                // アクティベート済みのチケットはそのまま表示する
                MaaS.showTicket(outer.fragment!!.mActivity, outer.eTicketId, outer.layout!!.element, 200)
            }

            val message = outer.context.getString(R.string.failed_to_display_the_ticket_)
            MaaS.showErrorDialog(outer.fragment!!.mActivity, message)
        }
    }

    /**
     * Saves the error in MaaS.jmtError before showing the dialog that receives it.
     */
    override fun onError(e: JMTError) {
        MaaS.showJMTError("", e)
        MaaS.jmtError = e
        val message = outer.context.getString(R.string.failed_to_display_the_ticket_)
        MaaS.showErrorDialog(outer.fragment!!.mActivity, message, e)
    }
}
