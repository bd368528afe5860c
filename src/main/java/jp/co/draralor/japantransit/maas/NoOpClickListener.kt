package jp.co.draralor.japantransit.maas

import android.view.View

/**
 * A shared stateless listener. Assigning it keeps a view clickable but ignores its clicks.
 */
internal object NoOpClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
        // Swallows clicks on disabled views
    }
}
