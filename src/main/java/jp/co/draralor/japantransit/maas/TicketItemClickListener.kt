/*
 * Handles taps on the purchased ticket list. The list is disabled at once so further taps are
 * ignored, and each branch decides whether to re-enable it. Usable SET and RIDE tickets start the
 * download and record a usage log, while other available-day results get a not-yet-usable dialog.
 */
package jp.co.draralor.japantransit.maas

import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.maas.jticket.TicketUsageLogQuery

internal class TicketItemClickListener(
    private val fragment: MaaSMyTicketFragment
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        fragment.mTicketsLv.isEnabled = false
        // For types other than SET and RIDE nothing is opened, and the list is re-enabled only
        // when isWaitTicket is true.
        if (MaaS.myTickets[position].ticket_type != "SET" && MaaS.myTickets[position].ticket_type != "RIDE") {
            if (MaaS.isWaitTicket(MaaS.myTickets[position])) {
                fragment.mTicketsLv.isEnabled = true
            }
        } else if (MaaS.isAvailableTicket(MaaS.myTickets[position].available_day_type)) {
            // The row's ViewHolder supplies the progress view shown during the download.
            val holder = view.tag as MaaSMyTicketAdapter.ViewHolder
            fragment.getPurchasedTickets(holder.download_progress, MaaS.myTickets[position].ticket_code)
            // チケット情報
            fragment.ticketUsageLogQuery = TicketUsageLogQuery.fromTicket(
                fragment.mContext,
                MaaS.myTickets[position]
            )
            fragment.ticketUsageLogQuery?.type = "ticket"
            // Below API 23 the runtime check is skipped. Without the grant, the log is saved now
            // without location and the query is cleared; otherwise the query stays on the fragment
            // while location is requested.
            if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(
                    fragment.mContext,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                MaaS.saveTicketUsageLog(fragment.mContext, fragment.ticketUsageLogQuery!!)
                fragment.ticketUsageLogQuery = null
            } else {
                // 緯度経度取得
                fragment.startLocation(1)
            }
        } else {
            fragment.mTicketsLv.isEnabled = true
            if (!fragment.mActivity.isFinishing) {
                val dlg = AlertDialog.Builder(fragment.mActivity)
                dlg.setTitle(MaaS.myTickets[position].ticket_product_name)
                dlg.setMessage(fragment.getString(R.string.this_ticket_can_not_be_used_yet_))
                dlg.setPositiveButton(fragment.getString(R.string.ok), null)
                dlg.show()
            }
        }
    }
}
