/*
 * Shows a progress dialog whose message can change while it is showing. The text is kept both in
 * mMessage and in the "message" argument. onCreateDialog copies the argument into mMessage, and
 * onStart binds the TextView once the dialog content exists and shows the text. setMessage updates
 * both copies and also the TextView once it is bound. When the user cancels the dialog, the call
 * is passed on to the optional ProgressDialogListener.
 */
package jp.co.draralor.japantransit.Tool.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import jp.co.draralor.japantransit.R

class ProgressDialog : DialogFragment() {

    private var mMessage = ""
    private var listener: ProgressDialogListener? = null
    private lateinit var mMessageTv: TextView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Reading the argument, which setMessage also writes, means a message changed before the
        // fragment is recreated is shown again afterwards.
        mMessage = arguments?.getString("message") ?: ""

        return AlertDialog.Builder(requireContext())
                .setView(View.inflate(requireContext(), R.layout.dialog_progress, null))
                .create()
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            // Looked up here because AlertDialog installs its content view when it is shown during
            // super.onStart, so the TextView is not available in onCreateDialog.
            mMessageTv = it.findViewById<TextView>(R.id.message)
            mMessageTv.text = mMessage
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // The listener is only called on cancel, such as a back press or an outside touch, not
        // when dismiss() is called directly.
        listener?.onCancel()
    }

    fun setListener(listener: ProgressDialogListener) {
        this.listener = listener
    }

    fun setMessage(message: String) {
        this.mMessage = message
        arguments?.putString("message", message)
        // 表示前の場合は onStart で反映される
        if (::mMessageTv.isInitialized) {
            mMessageTv.text = message
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(message: String): ProgressDialog {
            val dialog = ProgressDialog()
            val args = Bundle()
            args.putString("message", message)
            dialog.arguments = args

            return dialog
        }

    }
}
