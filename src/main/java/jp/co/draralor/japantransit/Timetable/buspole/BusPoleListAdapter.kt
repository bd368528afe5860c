package jp.co.draralor.japantransit.Timetable.buspole

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import java.util.ArrayList

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.api.getpolelist.PoleListSearchData

class BusPoleListAdapter(context: Context, resource: Int, private val datas: ArrayList<PoleListSearchData.Result>) : ArrayAdapter<PoleListSearchData.Result>(context, resource, datas) {

    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getView(position: Int, _convertView: View?, parent: ViewGroup): View {
        var convertView = _convertView
        val holder: ViewHolder

        if (convertView == null) {
            // A null parent means the row root's layout params are ignored.
            convertView = inflater.inflate(R.layout.timetable_bus_pole_list, null)!!
            holder = ViewHolder(convertView)
            // Keeping the holder in the tag lets recycled rows skip the view lookup.
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val data = datas[position]
        // Shows only the first pole entry and throws if that array is empty.
        holder.pole.text = data.pole[0]

        return convertView
    }

    inner class ViewHolder(view: View) {
        val pole: TextView = view.findViewById(R.id.pole)!!
    }

}
