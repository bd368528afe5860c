/*
 * When the view is clicked, opens MaaSWebActivity from the fragment to show the given url under
 * the buy-tickets title, passing the url and title as intent extras.
 */
package jp.co.draralor.japantransit.Route.SearchResult

import android.content.Intent
import android.view.View
import android.widget.ImageView

import jp.co.draralor.japantransit.JSON.RouteJSONObject
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.maas.MaaSWebActivity

internal class RosenClickListener(
    private val url: String, private val applyView: ImageView,
    private val fragment: RouteSearchResultFragment, private val path: RouteJSONObject.Path?
) :
    View.OnClickListener {

    override fun onClick(view: View) {
        // requireContext throws IllegalStateException if the fragment is no longer attached to a
        // context when the click arrives, so no activity is started then.
        val intent = Intent(fragment.requireContext(), MaaSWebActivity::class.java)

        intent.putExtra("code", 0)
        intent.putExtra("title", fragment.getString(R.string.buy_tickets))
        intent.putExtra("url", url)

        fragment.startActivity(intent)
    }
}
