/*
 * First step of the re-login chain: once logout succeeds, it logs in with the account's eid,
 * passes the device-switch flag through, and hands the outcome to ReLoginLoginListener. A logout
 * failure stops the chain and shows the sync-failure dialog.
 */
package jp.co.draralor.japantransit.maas

import androidx.appcompat.app.AlertDialog
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.account.AccountManager
import jp.co.draralor.mobiletickets.JMTSDK
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

internal class ReLoginLogoutListener(val fragment: MaaSMyTicketFragment, val deviceSwitch: Boolean) : Listener<Void> {
    override fun onResponse(v: Void?) {
        Logger.d("JMTSDK.logout(): onResponse(): void = $v")
        // The deviceSwitch flag stored at construction is forwarded unchanged to login.
        JMTSDK.login(AccountManager.getEid(), "jtpand", deviceSwitch, ReLoginLoginListener(fragment))
    }

    override fun onError(e: JMTError) {
        MaaS.showJMTError("JMTSDK.logout(): onError():", e)
        if (!fragment.mActivity.isFinishing) {
            val dialog = AlertDialog.Builder(fragment.mActivity)
            dialog.setMessage(fragment.getString(R.string.failed_to_process_ticket_synchronization_))
            dialog.setPositiveButton(fragment.getString(R.string.ok), null)
            dialog.show()
        }
    }
}
