/*
 * Receives the result of the valid-from request made after the ticket list loads. A returned date
 * is only logged; the request serves to detect a ticket the SDK cannot find.
 */
package jp.co.draralor.japantransit.maas

import androidx.appcompat.app.AlertDialog
import java.util.Date
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.mobiletickets.JMTSDK
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError
import kotlin.jvm.internal.Ref

internal class PurchasedTicketValidFromListener(
    private val fragment: MaaSMyTicketFragment,
    private val eTicketId: Ref.ObjectRef<String>
) : Listener<Date> {
    override fun onResponse(validFrom: Date?) {
        Logger.d("JMTSDK.getTicketValidFrom(e_ticket_id = ${eTicketId.element}): onResponse(): validFrom = $validFrom")
    }

    override fun onError(e: JMTError) {
        MaaS.showJMTError("JMTSDK.getTicketValidFrom(e_ticket_id = ${eTicketId.element}): onError():", e)
        // A resync is offered only for a not-found error while logged in; OK calls reLogin and
        // Close just dismisses the dialog.
        if ((e.code == JMTError.TICKET_NOT_FOUND) && JMTSDK.isLoggedIn()) {
            if (!fragment.mActivity.isFinishing) {
                val dlg = AlertDialog.Builder(fragment.mActivity)
                dlg.setMessage(fragment.getString(R.string.it_is_necessary_to_synchronize_the_ticket__do_you_want_to_synchronize_))
                dlg.setPositiveButton(fragment.getString(R.string.ok)) { _, _ ->
                    fragment.reLogin()
                }
                dlg.setNegativeButton(fragment.getString(R.string.close), null)
                dlg.show()
            }
        }
    }
}
