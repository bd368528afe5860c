/*
 * Runs after the delete confirmation: clears the queued MaaS data and the cache, then reports
 * success or failure in a follow-up dialog.
 */
package jp.co.draralor.japantransit.maas

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger

internal class SetListenersDialogListener(val builder: AlertDialog.Builder, val fragment: MaaSMyTicketFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The queue is deleted before the cache clear, whatever the clear's result; only the
        // cache-clear result decides the message.
        MaaS.Queue.delete(fragment.mContext)
        val deleteResult = MaaS.cacheClear(builder.context)
        Logger.d("MaaS.cacheClear = $deleteResult")

        if (!fragment.mActivity.isFinishing) {
            val builder = AlertDialog.Builder(fragment.mContext)
            builder.setMessage(if (deleteResult) "削除しました。" else "削除に失敗しました。")
            builder.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // The ticket list is reloaded only after a successful clear.
                    if (deleteResult) {
                        fragment.checkPurchasedTicketList()
                    }
                }
            })
            builder.show()
        }
    }
}
