/*
 * Replays ticket activations and usage logs saved in preferences. It calls MaaS.activateTickets
 * only when either stored string is non-empty, and it prints and swallows any exception so the
 * caller carries on.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.P

suspend fun activateTicketsTask(context: Context) {
    // 有効化待ちのチケットを自動で登録する
    val activate = P.getString(context, "PREF_KEY_MAAS_ACTIVATE_TICKETS")
    val log = P.getString(context, "PREF_KEY_MAAS_TICKET_USAGE_LOG")
    if (activate.isNotEmpty() || log.isNotEmpty()) {
        Logger.d("PREF_KEY_MAAS_ACTIVATE_TICKETS = $activate")
        Logger.d("PREF_KEY_MAAS_TICKET_USAGE_LOG = $log")
        try {
            MaaS.activateTickets(context, activate, log)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
