/*
 * Handles the confirm button of the device-limit dialog by calling AccountManager.resetDid with
 * the stored eid and reporting the outcome. The work runs in a coroutine on the main dispatcher,
 * so the dialog or toast that follows is shown on the UI thread. The returned code is logged
 * together with eid.
 */
package jp.co.draralor.japantransit.account

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.ex.Toast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * リセットダイアログの受入れ処理
 */
internal class DeviceLimitOverDialogListener(
    private val context: Context,
    private val eid: String
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, whichButtonId: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            val rt = AccountManager.resetDid(context, eid)
            StringBuilder().let {
                it.append("resetDid(edata = ")
                    .append(eid)
                    .append(")")
                Logger.d(it.toString(), "rt = $rt")
            }
            when {
                // Any non-zero return code shows the same failure dialog with a single OK button,
                // while 0 shows a short completion toast.
                rt != 0 ->
                    AlertDialog.Builder(context).run {
                        setMessage(context.getString(R.string.failed_to_reset))
                        setPositiveButton(context.getString(R.string.ok), null)
                        show()
                    }
                else ->
                    context.getString(R.string.reset_complete).let {
                        Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                    }
            }
        }
    }
}
