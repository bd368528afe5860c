/*
 * Feeds a sticky-header list of Node suggestions that are grouped by their kubun code. setNodes
 * stores the list and precomputes where each section starts and which node begins it. Section,
 * header and row lookups all read that cached state. A new section begins wherever a node's kubun
 * differs from the node before it, so the grouping holds only if equal kinds are adjacent. Section
 * lookups dereference the cached indices with !!, so they need setNodes to have been given a
 * non-empty list first.
 */
package jp.co.draralor.japantransit.Route.Possible

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SectionIndexer
import android.widget.TextView

import jp.co.draralor.japantransit.JSON.Node
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Util.Mlang

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter

class NodesStickyListAdapter(private val context: Context) : BaseAdapter(),
    StickyListHeadersAdapter, SectionIndexer {

    private var nodes: List<Node>? = emptyList()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var sectionIndices: IntArray? = null
    private var sectionLetters: Array<Node>? = null

    inner class HeaderViewHolder(view : View){
        var textView : TextView = view.findViewById<TextView>(R.id.header_title)
    }
    inner class ItemViewHolder(view : View){
        var mainTextView : TextView = view.findViewById(R.id.suggestLocalLanguage)
        var subTextView : TextView = view.findViewById(R.id.suggestName)
    }

    /**
     * The indices are computed before the letters because getSectionLetters reads sectionIndices.
     * A null or empty list clears both arrays instead of building them.
     */
    fun setNodes(nodes: List<Node>?) {
        this.nodes = nodes
        if (nodes != null && nodes.size > 0) {
            sectionIndices = getSectionIndices()
            sectionLetters = getSectionLetters()
        } else {
            sectionIndices = null
            sectionLetters = null
        }
    }

    /** Return node list */
    fun getNodes(): List<Node>? {
        return nodes
    }

    /**
     * Index 0 is added up front and the loop's first comparison is node 0 against itself, so 0
     * appears only once. For example, kubun R,R,B,S,S yields [0,2,3].
     */
    private fun getSectionIndices(): IntArray {
        val sectionIndices = ArrayList<Int>()
        var sectionHeader = nodes!![0].kubun
        sectionIndices.add(0)
        val size = nodes!!.size
        for (i in 0 until size) {
            if (nodes!![i].kubun != sectionHeader) {
                sectionHeader = nodes!![i].kubun
                sectionIndices.add(i)
            }
        }
        return sectionIndices.toIntArray()
    }

    /**
     * Takes the first node of each section, so indices [0,2,3] select nodes 0, 2 and 3.
     */
    private fun getSectionLetters(): Array<Node> {
        val letters = Array(sectionIndices!!.size) {Node()}
        for (i in letters.indices) {
            letters[i] = nodes!![sectionIndices!![i]]
        }
        return letters
    }

    /**
     * Out-of-range sections are clamped to the nearest valid one. With indices [0,2,3], section 5
     * maps to position 3 and section -1 maps to position 0.
     */
    override fun getPositionForSection(section: Int): Int {
        if (sectionIndices!!.isEmpty()) {
            return 0
        }

        var realSection = section
        if (realSection >= sectionIndices!!.size) {
            realSection = sectionIndices!!.size - 1
        } else if (realSection < 0) {
            realSection = 0
        }

        return sectionIndices!![realSection]
    }

    /**
     * Finds the last section whose start is at or before the position. With [0,2,3], position 1
     * stops at i=1 and returns 0. Position 4 passes every start and returns 2.
     */
    override fun getSectionForPosition(position: Int): Int {
        for (i in sectionIndices!!.indices) {
            if (position < sectionIndices!![i]) {
                return i - 1
            }
        }
        return sectionIndices!!.size - 1
    }

    override fun getSections(): Array<Node>? {
        return sectionLetters
    }

    /**
     * The header view is reused through the holder kept in its tag. Its label is built from the
     * kubun of the row at this position.
     */
    override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: HeaderViewHolder
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_suggest_list_header, null)
            holder = HeaderViewHolder(convertView)
            convertView.tag = holder
        } else {
            holder = convertView.tag as HeaderViewHolder
        }

        val headerText = getHeader(position)
        val textView = holder.textView
        // For S, the combined label is used for some languages, a comma swap for Chinese and
        // Taiwanese, and the plain spot string otherwise. Unknown kinds get a blank header.
        val text = when(headerText.kubun){
            "B" -> "${context.getString(R.string.bus_stop)}/${context.getString(R.string.ferry)}"
            "S" ->
                if (Mlang.isEnglish() || Mlang.isKorean() || Mlang.isThailand() || Mlang.isVietnam() || Mlang.isIndonesia()) "${context.getString(R.string.spot)}/${context.getString(R.string.sightseeing_spot)}"
                else if (Mlang.isChina() || Mlang.isTaiwan()) context.getString(R.string.spot).replace("、", "/")
                else context.getString(R.string.spot)
            "R" -> "${context.getString(R.string.station_name)}/${context.getString(R.string.airport)}"
            else -> ""
        }
        textView.text = text

        return convertView
    }

    private fun getHeader(position: Int): Node {
        return nodes!![position]
    }

    /**
     * The header id is the first character's code, so "R" gives 82. Adjacent rows whose kubun
     * starts with the same letter share one sticky header.
     */
    override fun getHeaderId(position: Int): Long {
        val kubun = nodes!![position].kubun!!
        return kubun[0].toLong()
    }

    override fun getCount(): Int {
        // A null list counts as zero rows.
        return nodes?.size ?: 0
    }

    override fun getItem(position: Int): Node {
        return nodes!![position]
    }

    /**
     * Rows are recycled through the holder stored in the view tag. Both lines are right-aligned
     * when the language is Arabic.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: ItemViewHolder
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_suggest_list_row, null)
            holder = ItemViewHolder(convertView)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ItemViewHolder
        }
        val item = getItem(position)
        holder.mainTextView.text = item.getMainNameWithCompany(context)
        holder.subTextView.text = item.getSubNameWithCompany()
        if (Mlang.isArabic()) {
            holder.mainTextView.gravity = Gravity.RIGHT
            holder.subTextView.gravity = Gravity.RIGHT
        }
        return convertView
    }

    override fun getItemId(position: Int): Long {
        // The position doubles as the id, so ids are not tied to a particular node across setNodes
        // calls.
        return position.toLong()
    }
}
