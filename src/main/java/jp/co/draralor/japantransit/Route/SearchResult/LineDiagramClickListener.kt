/*
 * Shows or hides the line-diagram section on each click, swapping the arrow icon so it points up
 * while the section is open and down while it is closed.
 */
package jp.co.draralor.japantransit.Route.SearchResult

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import jp.co.draralor.japantransit.R

internal class LineDiagramClickListener(
    private val lineDiagramContent: LinearLayout,
    private val arrowIv: ImageView
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (lineDiagramContent.visibility) {
            View.VISIBLE -> {
                lineDiagramContent.visibility = View.GONE
                arrowIv.setImageResource(R.drawable.ic_arrow_down)
            }

            // INVISIBLE is handled like GONE, so a section that is hidden but still takes up space
            // also opens on the next click.
            View.INVISIBLE, View.GONE -> {
                lineDiagramContent.visibility = View.VISIBLE
                arrowIv.setImageResource(R.drawable.ic_arrow_up)
            }
        }
    }
}
