/*
 * Cancels the current ticket purchase for the signed-in account from the web activity, with the
 * progress bar shown during the request. A nonzero result shows an error alert. Success shows a
 * non-cancelable alert naming the product, and its OK button finishes the activity.
 */
package jp.co.draralor.japantransit.maas

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.account.AccountManager
import jp.co.draralor.japantransit.common.ErrorUtils

internal suspend fun MaaSWebActivity.runCancelPurchase() {
    showProgressBar(true)
    // Read before the cancel request, so the dialog title uses the name held at that point.
    val ticket_product_name = MaaS.myTicket.ticket_product_name
    val rt = MaaS.cancelPurchase(mContext, MaaS.myTicket.ticket_code, AccountManager.getEid())
    Logger.d("cancelPurchase(ticket_code = " + MaaS.myTicket.ticket_code + ")", "rt = " + rt)
    showProgressBar(false)
    if (rt != 0) {
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this@runCancelPurchase)
            builder.setTitle(getString(R.string.app_name))
            builder.setMessage(if (MaaS.rawErrorMessage.isNotEmpty()) MaaS.rawErrorMessage else ErrorUtils.getErrorText(mContext, rt))
            builder.setPositiveButton(getString(R.string.ok), null)
            builder.show()
        }
    } else {
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this@runCancelPurchase)
            builder.setTitle(ticket_product_name)
            // A collected fee of zero selects the fixed no-fee text, and any other fee uses the
            // string resource. Both texts replace %@ with the product name.
            builder.setMessage(if (MaaS.collectedCancelFee == 0) "%@ has been cancelled.\n\n*The purchase was cancelled and therefore no handling fees have been charged.".replace("%@", ticket_product_name) else getString(R.string.___have__has__been_cancelled_).replace("%@", ticket_product_name))
            builder.setPositiveButton(getString(R.string.ok), DialogInterface.OnClickListener { _, _ -> finish() })
            builder.setCancelable(false)
            builder.show()
        }
    }
}
