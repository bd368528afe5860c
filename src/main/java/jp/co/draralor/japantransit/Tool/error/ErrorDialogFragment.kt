/*
 * Shows an error dialog whose optional title and message come from the fragment arguments. The
 * newInstance factories put the strings into a Bundle under "title" and "message". onCreateDialog
 * inflates dialog_error, fills each text view only when its key is present, and makes the OK
 * button dismiss the dialog. Keeping the text in arguments rather than in fields lets it survive
 * when the framework recreates the fragment.
 */
package jp.co.draralor.japantransit.Tool.error

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import jp.co.draralor.japantransit.R

class ErrorDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val view = View.inflate(requireContext(), R.layout.dialog_error, null)

        // Without a stored title, as with the one-argument factory, the layout's own title text is
        // left as is; arguments!! throws if the fragment was created without either factory.
        if (arguments!!.getString("title") != null) {
            val textView = view.findViewById<TextView>(R.id.dialog_title)
            textView.text = arguments!!.getString("title")
        }


        if (arguments!!.getString("message") != null) {
            val textView = view.findViewById<TextView>(R.id.dialog_message)
            textView.text = arguments!!.getString("message")
        }

        view.findViewById<View>(R.id.ok_btn).setOnClickListener { dismiss() }

        return AlertDialog.Builder(requireContext())
                .setView(view)
                .create()

    }

    companion object {
        fun newInstance(message: String): ErrorDialogFragment {

            val dialog = ErrorDialogFragment()
            val args = Bundle()
            args.putString("message", message)
            dialog.arguments = args

            return dialog
        }

        fun newInstance(title: String, message: String): ErrorDialogFragment {

            val dialog = ErrorDialogFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("message", message)
            dialog.arguments = args

            return dialog
        }
    }
}
