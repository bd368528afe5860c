/*
 * Feeds a sticky-header list with DirectionListData items, putting consecutive items that share
 * the same node.name[0] under one header that shows that name. Grouping only joins neighbours, so
 * a name that shows up in two separate runs gets two headers. Section starts are computed once
 * from datas and support the SectionIndexer jumps between groups. getHeaderId instead finds a
 * group's start again on every call by walking backwards. Header rows and item rows both reuse
 * convertView and keep their view holder in the view's tag.
 */
package jp.co.draralor.japantransit.Timetable.direction

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SectionIndexer
import android.widget.TextView

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Util.Mlang

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter

class DirectionStickyListAdapter(context: Context, private val datas: ArrayList<DirectionListData>) :
    BaseAdapter(), StickyListHeadersAdapter, SectionIndexer {

    private val inflater = LayoutInflater.from(context)
    /**
     * Sections are computed once, at construction. An empty datas gives no sections.
     * Later changes to datas do not move the section starts.
     */
    private var sectionIndices: IntArray = getSectionIndices()
    /**
     * This must be declared after sectionIndices, because its initializer reads that array and
     * would find it unset if the order were reversed.
     */
    private var sectionLetters: Array<DirectionListData> = getSectionLetters()

    // A new section starts wherever the node's first name changes
    private fun getSectionIndices(): IntArray {
        val sectionIndices = ArrayList<Int>()
        if (datas.isEmpty()) {
            return IntArray(0)
        }
        // Only the first element of each node's name list decides the grouping.
        var lastName = datas[0].node.name[0]

        sectionIndices.add(0)
        // Starting at 0 adds no duplicate start, since item 0 matches lastName; names A,A,B,C,C
        // give starts [0,2,3].
        for (i in datas.indices) {
            val name = datas[i].node.name[0]
            if (name != lastName) {
                sectionIndices.add(i)
                lastName = name
            }
        }

        val sections = IntArray(sectionIndices.size)
        for (i in sectionIndices.indices) {
            sections[i] = sectionIndices[i]
        }
        return sections
    }

    private fun getSectionLetters(): Array<DirectionListData> {
        // Every slot is replaced in the loop below with the first item of its section.
        val letters = Array(sectionIndices.size) { DirectionListData() }
        for (i in sectionIndices.indices) {
            letters[i] = datas[sectionIndices[i]]
        }
        return letters
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        if (sectionIndices.isEmpty()) {
            return 0
        }
        // Out-of-range section numbers are clamped: with starts [0,2,3], section 5 gives 3 and
        // section -1 gives 0.
        var index = sectionIndex
        if (index >= sectionIndices.size) {
            index = sectionIndices.size - 1
        } else if (index < 0) {
            index = 0
        }
        return sectionIndices[index]
    }

    override fun getSectionForPosition(position: Int): Int {
        // Returns the index of the last start not greater than position: with starts [0,2,3],
        // position 2 stops at i=2 (2<3) and gives 1, and position 4 falls through to 2.
        for (i in 0 until sectionIndices.size) {
            if (position < sectionIndices[i]) {
                return i - 1
            }
        }
        return sectionIndices.size - 1
    }

    override fun getSections(): Array<DirectionListData> {
        return sectionLetters
    }

    inner class HeaderViewHolder(view: View) {
        val title: TextView = view.findViewById(R.id.header_title)
    }

    override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup?): View {
        lateinit var view: View
        lateinit var holder: HeaderViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.timetable_direction_list_header, null)
            holder = HeaderViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as HeaderViewHolder
        }
        // The item at this position shares its group's first name, so any row of the group yields
        // the same header text.
        val data = getHeader(position)
        holder.title.text = data.node.name[0]
        return view
    }

    private fun getHeader(position: Int): DirectionListData {
        return datas[position]
    }

    /**
     * Consecutive items with equal first names get the same id, which groups them under one sticky
     * header. The id is the position where the run of equal first names starts.
     */
    override fun getHeaderId(position: Int): Long {
        val data = datas[position]
        var start = position
        // Walks back over the run: for A,A,B, position 1 gives 0 and position 2 gives 2; each call
        // costs the run's length.
        while (start > 0 && datas[start - 1].node.name[0] == data.node.name[0]) {
            start--
        }
        return start.toLong()
    }

    inner class ItemViewHolder(view: View) {
        val route: TextView = view.findViewById(R.id.rosen)
        val direction: TextView = view.findViewById(R.id.name)
    }

    override fun getCount(): Int {
        return datas.size
    }

    override fun getItem(position: Int): DirectionListData {
        return datas[position]
    }

    /**
     * The id is the position, so ids are not stable if datas is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        lateinit var view: View
        lateinit var holder: ItemViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.timetable_direction_list, null)
            holder = ItemViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ItemViewHolder
        }
        val data = getItem(position)
        // Each row shows the first route name and first direction name of the item's direction.
        holder.route.text = data.direction.rosen[0]
        holder.direction.text = data.direction.name[0]
        // Right alignment is applied only for Arabic; other languages keep the layout's gravity.
        if (Mlang.isArabic()) {
            holder.route.gravity = Gravity.RIGHT
            holder.direction.gravity = Gravity.RIGHT
        }
        return view
    }
}
