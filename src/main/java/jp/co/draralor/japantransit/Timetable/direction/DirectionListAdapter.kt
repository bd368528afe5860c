package jp.co.draralor.japantransit.Timetable.direction

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import java.util.ArrayList

import jp.co.draralor.japantransit.R

/**
 * The resource passed to ArrayAdapter is not used by getView, which inflates its own layout.
 */
class DirectionListAdapter(
    context: Context,
    resource: Int,
    private val directionList: ArrayList<DirectionListData>
) : ArrayAdapter<DirectionListData>(context, resource, directionList) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val viewHolder: ViewHolder

        if (convertView == null) {
            // With a null parent, the root's layout params from the XML are ignored.
            view = inflater.inflate(R.layout.timetable_direction_list, null)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder

        } else {
            view = convertView
            // Recycled views always carry the ViewHolder set when they were inflated.
            viewHolder = convertView.tag as ViewHolder
        }

        val listData = directionList[position]

        // Only the first entry is shown; an empty rosen or name array throws here.
        viewHolder.rosen.text = listData.direction.rosen[0]
        viewHolder.name.text = listData.direction.name[0]

        return view
    }

    inner class ViewHolder(view: View) {
        val rosen: TextView = view.findViewById(R.id.rosen)!!
        val name: TextView = view.findViewById(R.id.name)!!
    }
}
