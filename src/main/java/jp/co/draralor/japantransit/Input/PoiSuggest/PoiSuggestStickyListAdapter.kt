/*
 * Feeds a sticky-header list of place suggestions, grouping items into sections by runs of equal
 * kindGroup. Assigning poiDataList recomputes the section start positions and one representative
 * item per section, and the SectionIndexer and header methods read those results. Because sections
 * are runs, the list must already be ordered by kindGroup for each group to appear under a single
 * header. Rows and headers reuse views through holders kept in each view's tag, and the header
 * titles and row alignment depend on the language that Mlang reports. Only assigning a new list
 * refreshes the sections; changing the list in place does not.
 */
package jp.co.draralor.japantransit.Input.PoiSuggest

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

class PoiSuggestStickyListAdapter(    private val context: Context) : BaseAdapter(), StickyListHeadersAdapter, SectionIndexer {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var poiDataList: ArrayList<PoiData>? = ArrayList()
        set(poiDataList) {
            field = poiDataList
            // A null or empty list clears the section data, because getSectionIndices reads
            // element 0 and would fail on an empty list.
            if (field != null && poiDataList!!.size > 0) {
                // Indices must be computed first, since getSectionLetters reads sectionIndices.
                sectionIndices = getSectionIndices()
                sectionLetters = getSectionLetters()
            } else {
                sectionIndices = null
                sectionLetters = null
            }
        }
    private var sectionIndices: IntArray? = null
    private var sectionLetters: Array<PoiData>? = null

    // Start position of every run of items sharing the same kindGroup
    private fun getSectionIndices(): IntArray {
        val sectionIndices = ArrayList<Int>()
        var previousFirstChar = poiDataList!![0].kindGroup
        sectionIndices.add(0)
        // Position 0 is added before the loop, and item 0 always matches the starting group, so it
        // is never added twice. For example, groups R,R,B,S,S give [0,2,3].
        for (i in 0 until poiDataList!!.size) {
            if (poiDataList!![i].kindGroup != previousFirstChar) {
                previousFirstChar = poiDataList!![i].kindGroup
                sectionIndices.add(i)
            }
        }
        val sections = IntArray(sectionIndices.size)
        for (i in sectionIndices.indices) {
            sections[i] = sectionIndices[i]
        }
        return sections
    }

    /**
     * Each section is represented by its first item, so getSections returns PoiData objects rather
     * than letters.
     */
    private fun getSectionLetters(): Array<PoiData> {
        val letters = Array(sectionIndices!!.size) { PoiData() }
        for (i in sectionIndices!!.indices) {
            letters[i] = poiDataList!![sectionIndices!![i]]
        }
        return letters
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        if (sectionIndices!!.size == 0) {
            return 0
        }

        // Out-of-range section numbers are clamped. With [0,2,3], section 5 gives position 3 and
        // section -1 gives 0.
        var index = sectionIndex
        if (sectionIndex >= sectionIndices!!.size) {
            index = sectionIndices!!.size - 1
        } else if (sectionIndex < 0) {
            index = 0
        }

        return sectionIndices!![index]
    }

    override fun getSectionForPosition(position: Int): Int {
        // Finds the first section that starts after the position and returns the section before
        // it. With [0,2,3], position 1 gives 0, position 2 gives 1, and position 4 falls through
        // to 2.
        for (i in 0 until sectionIndices!!.size) {
            if (position < sectionIndices!![i]) {
                return i - 1
            }
        }
        return sectionIndices!!.size - 1
    }

    override fun getSections(): Array<PoiData>? {
        return sectionLetters
    }

    override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup): View {
        var thisConvertView = convertView
        val holder: HeaderViewHolder

        if (thisConvertView == null) {
            // The holder is stored in the tag so that recycled header views skip findViewById.
            thisConvertView = inflater.inflate(R.layout.layout_suggest_list_header, null)
            holder = HeaderViewHolder(thisConvertView!!)
            thisConvertView.tag = holder
        } else {
            holder = thisConvertView.tag as HeaderViewHolder
        }

        // The title comes from the item at this position; a kindGroup other than R, B or S leaves
        // the title empty.
        val header = getHeader(position)
        var title = ""
        when (header.kindGroup) {
            "R" -> title = context.getString(R.string.station_name) + "/" + context.getString(R.string.airport)
            "B" -> title = context.getString(R.string.bus_stop) + "/" + context.getString(R.string.ferry)
            "S" -> if (Mlang.isEnglish() || Mlang.isKorean() || Mlang.isThailand() || Mlang.isVietnam()
                        || Mlang.isIndonesia()) {
                title = context.getString(R.string.spot) + "/" + context.getString(R.string.sightseeing_spot)
            } else if (Mlang.isChina() || Mlang.isTaiwan()) {
                title = context.getString(R.string.spot)
                // Chinese and Taiwanese strings use the ideographic comma, which is swapped for
                // the slash used by the other languages.
                title = title.replace("、", "/")
            } else {
                title = context.getString(R.string.spot)
            }
        }
        holder.textView.text = title
        return thisConvertView
    }

    private fun getHeader(position: Int): PoiData {
        return poiDataList!![position]
    }

    override fun getHeaderId(position: Int): Long {
        // The id is the character code of kindGroup's first character, so "R" gives 82, and groups
        // sharing a first character share one header.
        return poiDataList!![position].kindGroup!![0].code.toLong()
    }

    override fun getCount(): Int {
        return poiDataList?.size ?: 0

    }

    override fun getItem(position: Int): PoiData {
        return poiDataList!![position]

    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so they change whenever the list is reassigned.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ItemViewHolder
        var thisConvertView = convertView
        if (thisConvertView == null) {
            thisConvertView = inflater.inflate(R.layout.layout_suggest_list_row, null)
            holder = ItemViewHolder(thisConvertView!!)
            thisConvertView.tag = holder
        } else {
            holder = thisConvertView.tag as ItemViewHolder
        }

        val poiData = getItem(position)
        // poiName must hold at least two entries: the first goes to the main line and the second
        // to the subtitle.
        holder.mainTextView.text = poiData.poiName[0]
        holder.subTextView.text = poiData.poiName[1]
        // Alignment is set only for Arabic; other languages keep the layout's gravity.
        if (Mlang.isArabic()) {
            holder.mainTextView.gravity = Gravity.RIGHT
            holder.subTextView.gravity = Gravity.RIGHT
        }

        return thisConvertView
    }

    inner class ItemViewHolder(view: View) {
        var mainTextView: TextView = view.findViewById<View>(R.id.suggestLocalLanguage) as TextView
        var subTextView: TextView = view.findViewById<View>(R.id.suggestName) as TextView
    }

    inner class HeaderViewHolder(view: View) {
        var textView: TextView = view.findViewById<View>(R.id.header_title) as TextView
    }

}
