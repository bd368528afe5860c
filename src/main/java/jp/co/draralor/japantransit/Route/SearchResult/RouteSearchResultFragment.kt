/*
 * Builds one result page from its arguments. onCreate copies the result, IC flag, station names
 * and date into fields. onCreateView fills the summary and rail notices, then adds a station row
 * and a line row per path plus a closing arrival row. Each line row's fare TextView is kept with
 * its path in fareViews, so changeDisplayFare can rewrite every fare when the fare choice changes.
 */
package jp.co.draralor.japantransit.Route.SearchResult

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.draralor.japantransit.JSON.RouteJSONObject
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.view.EknmIconView
import jp.co.draralor.japantransit.Tool.view.RosenColorView
import jp.co.draralor.japantransit.Tool.view.RosenIconView
import jp.co.draralor.japantransit.Tool.view.WeatherIconView
import jp.co.draralor.japantransit.Util.FormatUtil
import jp.co.draralor.japantransit.Util.RosenKubun
import java.net.URL

/**
 * One page of RouteSearchResultActivity's pager: the summary and the stations and lines of one
 * result (argument "result_data"), with fares per "ic".
 */
class RouteSearchResultFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): RouteSearchResultFragment {
            val fragment = RouteSearchResultFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var result: RouteJSONObject.Result
    private var isIC = false
    private var fStationName = ""
    private var tStationName = ""
    private var searchDate = ""
    private var fareViews = ArrayList<Pair<TextView, RouteJSONObject.Path>>()
    private var summaryFare: TextView? = null
    private var fareType: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        result = args.getSerializable("result_data") as RouteJSONObject.Result
        isIC = args.getBoolean("ic")
        fStationName = args.getString("f_station_name", "")
        tStationName = args.getString("t_station_name", "")
        searchDate = args.getString("search_date", "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_route_search_result, container, false)
        val paths = result.paths
        val hyouka = result.hyouka
        // Replaced on every view creation, so rows from an earlier, destroyed view are dropped
        // before createPathView adds one entry per path.
        fareViews = ArrayList()

        // Needs at least one path, each with its departure at nodes[0] and its arrival at
        // nodes[1]. The summary spans the first departure to the last arrival.
        val first = paths[0].nodes[0].jikoku.time
        val last = paths[paths.size - 1].nodes[1].jikoku.time
        view.findViewById<TextView>(R.id.summary_time).text = getString(R.string.route_result_time,
                FormatUtil.formatDate2(requireContext(), searchDate), FormatUtil.formatTime(requireContext(), first),
                FormatUtil.formatTime(requireContext(), last), hyouka.jikan)
        // Walking legs are paths too, so only the ridden lines count for the transfers.
        val rides = paths.count { it.rosen_kubun != RosenKubun.Toho.rawValue }
        // Example: walk, train, walk, bus gives rides = 2 and one transfer, and a walking-only
        // route gives 0 instead of -1.
        view.findViewById<TextView>(R.id.summary_transfer).text =
                getString(R.string.route_result_transfers, if (rides > 0) rides - 1 else 0)
        summaryFare = view.findViewById(R.id.summary_fare)
        fareType = view.findViewById(R.id.fare_type)
        fareType?.setOnClickListener {
            (activity as? RouteSearchResultActivity)?.changeDisplayFareForAllTabs()
        }

        val infos = ArrayList<String>()
        // Only each notice's first title is shown, in the order unkou, rosen, kouji, live,
        // skipping null lists and untitled notices.
        result.rail_infos?.let { ri ->
            for (list in listOf(ri.unkou, ri.rosen, ri.kouji, ri.live)) {
                list?.forEach { info -> info.title?.firstOrNull()?.let { infos.add(it) } }
            }
        }
        val railInfo = view.findViewById<TextView>(R.id.rail_info)
        if (infos.isNotEmpty()) {
            railInfo.text = infos.joinToString("\n")
            railInfo.visibility = View.VISIBLE
        }

        val content = view.findViewById<LinearLayout>(R.id.route_content)
        val rosenResMap = RosenResMap(requireContext())
        for (i in paths.indices) {
            val path = paths[i]
            // The departure of the first line and the arrival of the last one carry the names
            // searched for (the current location has no station name of its own).
            val name = if (i == 0) fStationName else path.nodes[0].name[0]
            // Uses the previous line's arrival time, so a transfer row shows arrival above
            // departure and the first row shows departure only.
            val arrival = if (i > 0) paths[i - 1].nodes[1].jikoku.time else null
            content.addView(createStationView(inflater, content, name, arrival, path.nodes[0]))
            content.addView(createPathView(inflater, content, path, rosenResMap))
        }
        val end = paths[paths.size - 1].nodes[1]
        // The closing row passes no departure node, so it shows only the arrival time and takes
        // platform and weather from the last arrival node.
        content.addView(createStationView(inflater, content, tStationName, end.jikoku.time, null, end))

        changeDisplayFare(isIC)
        return view
    }

    private fun createStationView(inflater: LayoutInflater, parent: ViewGroup, name: String, arrival: String?,
                                  departNode: RouteJSONObject.Node?, arriveNode: RouteJSONObject.Node? = null): View {
        val view = inflater.inflate(R.layout.route_search_result_station, parent, false)
        // Callers must pass one of the two nodes. The departure node wins when both are given, and
        // the !! throws when neither is.
        val node = departNode ?: arriveNode!!
        val times = ArrayList<String>()
        arrival?.let { times.add(FormatUtil.formatTime(requireContext(), it)) }
        departNode?.let { times.add(FormatUtil.formatTime(requireContext(), it.jikoku.time)) }
        view.findViewById<TextView>(R.id.time).text = times.joinToString("\n")
        view.findViewById<TextView>(R.id.station_name).text = name
        view.findViewById<TextView>(R.id.platform).text = node.platform?.firstOrNull() ?: ""
        view.findViewById<WeatherIconView>(R.id.weather).setWeather(node.weather)
        return view
    }

    private fun createPathView(inflater: LayoutInflater, parent: ViewGroup, path: RouteJSONObject.Path,
                               rosenResMap: RosenResMap): View {
        val view = inflater.inflate(R.layout.route_search_result_path, parent, false)
        path.color?.let { view.findViewById<RosenColorView>(R.id.rosen_color).setRosenColor(it) }
        view.findViewById<RosenIconView>(R.id.rosen_icon).setRosenKubun(path.rosen_kubun)
        val rosenName = path.rosen_name
        // rosen_name[0] is the shown name. A second element, when present, picks the line symbol
        // icon, so a one-element array shows no symbol.
        if (rosenName.size > 1) {
            view.findViewById<EknmIconView>(R.id.line_symbol)
                    .setIcon(0, rosenResMap.getRosenRes(rosenName[1]), path.nodes[0].name)
        }
        view.findViewById<TextView>(R.id.rosen_name).text = rosenName[0]
        val lines = ArrayList<String>()
        // Blank line names and seat texts are left out, while the minutes line always appears.
        path.line_name?.firstOrNull()?.takeIf { it.isNotEmpty() }?.let { lines.add(it) }
        path.seat_text?.firstOrNull()?.takeIf { it.isNotEmpty() }?.let { lines.add(it) }
        lines.add(getString(R.string.route_result_minutes, path.jikan))
        view.findViewById<TextView>(R.id.line_info).text = lines.joinToString("\n")
        // The fare text stays unset here; changeDisplayFare fills every registered row, in path
        // order, at the end of onCreateView.
        fareViews.add(Pair(view.findViewById(R.id.path_fare), path))

        val diagram = path.line_diagram
        val diagramButton = view.findViewById<View>(R.id.line_diagram_button)
        // The button is shown only for a non-empty diagram, whose rows are all built up front.
        if (diagram != null && diagram.isNotEmpty()) {
            val diagramContent = view.findViewById<LinearLayout>(R.id.line_diagram_content)
            for (stop in diagram) {
                val tv = TextView(requireContext())
                val time = stop.jikoku?.firstOrNull()?.time
                // Stops without a time show just the name. Timed stops get the formatted time, two
                // spaces, then the name.
                tv.text = (if (time != null) FormatUtil.formatTime(requireContext(), time) + "  " else "") + stop.name[0]
                diagramContent.addView(tv)
            }
            diagramButton.visibility = View.VISIBLE
            diagramButton.setOnClickListener(LineDiagramClickListener(diagramContent,
                    view.findViewById(R.id.line_diagram_arrow)))
        }

        val banner = path.ticket_banner
        // The banner appears only when a ticket URL exists. The image URL is resolved separately,
        // so a banner can be visible and clickable with no image loaded.
        val url = banner?.toTicketUrl(requireContext())
        if (url != null) {
            val bannerView = view.findViewById<ImageView>(R.id.ticket_banner)
            bannerView.visibility = View.VISIBLE
            bannerView.setOnClickListener(RosenClickListener(url, bannerView, this, path))
            banner.toBannerUrl(requireContext())?.let { loadBanner(bannerView, it) }
        }
        return view
    }

    private fun loadBanner(imageView: ImageView, url: String) {
        // The download runs off the main thread, and the decoded bitmap is posted back to the
        // view's thread. Any failure is only logged, leaving the banner empty.
        Thread {
            try {
                val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                imageView.post { imageView.setImageBitmap(bitmap) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Shows the IC card fares (isIC) or the ticket fares; a result without IC fares keeps the
     * ticket fares.
     */
    fun changeDisplayFare(isIC: Boolean) {
        this.isIC = isIC
        // A page the pager has not attached yet picks the value up in onCreateView.
        if (!isAdded) return
        val hyouka = result.hyouka
        // IC fares are used only when IC is chosen and the result has them. With isIC true and
        // isIc_umu false, the summary shows hiyou, though the label still names the IC choice.
        val ic = isIC && hyouka.isIc_umu
        summaryFare?.text = getString(R.string.route_result_fare, if (ic) hyouka.ic_hiyou else hyouka.hiyou)
        fareType?.text = getString(if (isIC) R.string.prefer_to_pay_with_ic_card else R.string.prefer_to_pay_with_ticket)
        for ((tv, path) in fareViews) {
            // A row also needs its own path's IC flag, so one line without IC fares shows its
            // ticket fare beside IC rows.
            val pathIC = ic && path.isIc_umu
            val fare = if (pathIC) path.ic_ryoukin else path.ryoukin
            val seat = if (pathIC) path.ic_r_seat else path.r_seat
            // The seat charge is added to the fare, so a fare of 1000 plus a seat charge of 500
            // shows 1500. A total of 0 leaves the row blank.
            tv.text = if (fare + seat > 0) getString(R.string.route_result_fare, fare + seat) else ""
        }
    }
}
