/*
 * Handles the confirm button of the UUID reset dialog by calling AccountManager.resetUUID
 * synchronously on the click thread.
 */
package jp.co.draralor.japantransit.account

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.ex.Toast

/**
 * リセットダイアログの受入れ処理
 */
internal class ResetUUIDDialogListener(private val context: Context) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, whichButtonId: Int) {
        // Only a return of 0 counts as success and shows a toast. Every other value opens a
        // failure dialog whose single OK button just dismisses it.
        if (AccountManager.resetUUID(context) == 0) {
            context.getString(R.string.reset_complete).let {
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            }
        } else
            AlertDialog.Builder(context).run {
                setMessage(context.getString(R.string.failed_to_reset))
                setPositiveButton(context.getString(R.string.ok), null)
                show()
            }
    }
}
