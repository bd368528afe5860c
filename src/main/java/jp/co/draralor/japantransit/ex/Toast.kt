/*
 * Builds toasts from a custom layout. makeText inflates custom_toast, puts the text into the
 * TextView with id android.R.id.message, and sets that view and the duration on a plain
 * android.widget.Toast. The Toast subclass only hosts that function and the two duration
 * constants.
 */
package jp.co.draralor.japantransit.ex

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import jp.co.draralor.japantransit.R

class Toast(context: Context) : android.widget.Toast(context) {
    companion object {
        /**
         * The values 0 and 1 match android.widget.Toast's LENGTH_SHORT and LENGTH_LONG, so either
         * constant can be passed as duration.
         */
        const val LENGTH_SHORT = 0
        const val LENGTH_LONG = 1
        @SuppressLint("InflateParams")
        fun makeText(context: Context, text: CharSequence, duration: Int): android.widget.Toast {
            val toast = android.widget.Toast(context)
            val inflater = LayoutInflater.from(context)
            // Inflates with a null parent because a toast view has none, which is why the
            // InflateParams lint warning is suppressed.
            val v = inflater.inflate(R.layout.custom_toast, null)
            val info = v.findViewById<TextView>(android.R.id.message)
            info.text = text
            toast.view = v
            toast.duration = duration
            return toast
        }
    }
}
