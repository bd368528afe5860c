/*
 * Dialog button listener that copies the error's code and description, joined by one space, to the
 * clipboard and then shows a long toast saying so. On Honeycomb and later it uses the
 * ClipData-based ClipboardManager; on older versions it sets text on
 * android.text.ClipboardManager. If the clipboard service is not the expected type, nothing is
 * copied and no toast appears.
 */
package jp.co.draralor.japantransit.maas

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.ex.Toast
import jp.co.draralor.mobiletickets.error.JMTError

/**
 *　タップしたらエラーコードとエラーの説明をクリップボードにコピーする
 *
 * @param error JMTError
 * @param context Context
 * @param message メッセージ
 */
class CopyErrorClickListener(private val error: JMTError, private val context: Context, private val message: String) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (cm != null) {
                // The clip label is empty; only the text is used when pasting.
                val clipData = ClipData.newPlainText("", "${error.code} ${error.description}")
                cm.setPrimaryClip(clipData)

                Toast.makeText(
                    context, context.getString(R.string.the_error_message_has_been_copied_to_the_clipboard_), android.widget.Toast.LENGTH_LONG).show()
            }
        } else {
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? android.text.ClipboardManager
            if (cm != null) {
                cm.text = "${error.code} ${error.description}"
                Toast.makeText(
                    context, context.getString(R.string.the_error_message_has_been_copied_to_the_clipboard_), android.widget.Toast.LENGTH_LONG).show()
            }
        }
    }

}
