/*
 * Dialog button handler that asks the web activity to cancel the current purchase, then dismisses
 * the dialog.
 */
package jp.co.draralor.japantransit.maas

import android.content.DialogInterface

internal class CancelPurchaseListener(private val client: MaaSWebActivity.MaaSWebClient) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        client.activity.cancelPurchase()
        dialog.dismiss()
    }
}
