/*
 * Confirms ticket use: on click it starts activation and passes itself to
 * ShowTicketUseActivateListener, which reads its fields and edits the layout text through the
 * shared Ref.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context
import android.content.DialogInterface
import kotlin.jvm.internal.Ref

internal class ShowTicketUseDialogListener(
        val fragment: MaaSMyTicketFragment, private val ticketProductName: String, val context: Context, val eTicketId: String,
        val ticketCode: String, val wasActivated: Boolean, val layout: Ref.ObjectRef<String>) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        MaaS.activateTicket(eTicketId,  ShowTicketUseActivateListener(this))
    }
}
