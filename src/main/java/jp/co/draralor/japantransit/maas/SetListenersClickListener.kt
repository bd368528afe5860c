/*
 * On click, asks the user to confirm deleting downloaded layout files. Only the positive button
 * proceeds, through SetListenersDialogListener, which also receives this builder.
 */
package jp.co.draralor.japantransit.maas

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class SetListenersClickListener(val fragment: MaaSMyTicketFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Skipped while the activity is finishing.
        if (!fragment.mActivity.isFinishing) {
            val builder = AlertDialog.Builder(fragment.mContext)
            builder.setTitle("")
            builder.setMessage("ダウンロードしたレイアウトファイルを削除します。よろしいですか？")
            builder.setPositiveButton("はい", SetListenersDialogListener(builder, fragment))
            builder.setNegativeButton("いいえ", null)
            builder.show()
        }
    }
}
