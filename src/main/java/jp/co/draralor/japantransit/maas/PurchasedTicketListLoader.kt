/*
 * Loads the purchased tickets into the fragment's list, syncs the wallet, then probes one ticket
 * with the SDK. MaaS.getPurchasedTicketList fills the shared MaaS.myTickets and MaaS.usedTickets
 * lists that the adapter and later steps read. A nonzero result shows the empty page and stops.
 * The flipper page is set once before the sync and again after it.
 */
package jp.co.draralor.japantransit.maas

import android.view.View
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.mobiletickets.JMTSDK
import kotlin.jvm.internal.Ref

internal suspend fun loadPurchasedTicketList(fragment: MaaSMyTicketFragment) {
    // 購入したチケットリスト取得
    Logger.d("getPurchasedTicketList()")
    // A device ID is fetched only while none is saved under PREF_KEY_MAAS_DID.
    if (P.getString(fragment.mContext, "PREF_KEY_MAAS_DID", "").isEmpty()) MaaS.getDeviceId(fragment.mContext)
    val rt = MaaS.getPurchasedTicketList(fragment.mContext)
    if (rt != 0) {
        fragment.mTicketsFlipper.displayedChild = fragment.NOT_HAVE_TICKET_PAGE
        return
    }
    Logger.d("getPurchasedTicketList()", "myTickets: ${MaaS.myTickets.size}枚")
    Logger.d("getPurchasedTicketList()", "usedTickets: ${MaaS.usedTickets.size}枚")

    // アダプター更新
    if (MaaS.myTickets.size > 0) {
        fragment.mTicketsLv.adapter = MaaSMyTicketAdapter(fragment.mContext, 0, MaaS.myTickets)
        fragment.mTicketsLv.onItemClickListener = TicketItemClickListener(fragment)
        fragment.mTicketsFlipper.displayedChild = fragment.MY_TICKET_LIST_PAGE
    }

    // 購入したチケットリストの同期
    Logger.d("getPurchasedTicketList()", "syncWallet: rt = ${MaaS.syncWallet(fragment.mContext)}")

    // アダプター更新
    fragment.mTicketsFlipper.displayedChild = if (MaaS.myTickets.size == 0) fragment.NOT_HAVE_TICKET_PAGE else fragment.MY_TICKET_LIST_PAGE
    fragment.mUsedTicketsTv.visibility = if (MaaS.usedTickets.size == 0) View.GONE else View.VISIBLE

    // リストの後ろから最初に見つかった e_ticket_id で getTicketValidFrom を呼び、エラーを処理する
    var eTicketId = ""
    // Scans from the end, so for ids "", "a", "" the loop picks "a"; if every id is empty, no
    // request is made.
    for (ticket in MaaS.myTickets.reversed()) {
        if (ticket.e_ticket_id.isNotEmpty()) {
            eTicketId = ticket.e_ticket_id; break
        }
    }
    if (eTicketId.isNotEmpty()) {
        JMTSDK.getTicketValidFrom(eTicketId, PurchasedTicketValidFromListener(fragment, Ref.ObjectRef<String>().apply { element = eTicketId }))
    }
}
