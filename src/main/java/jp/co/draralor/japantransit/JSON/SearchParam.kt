/*
 * Holds the search parameters echoed back in a timetable response, with empty defaults and unknown
 * JSON keys ignored.
 */
package jp.co.draralor.japantransit.JSON

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class SearchParam(
    var search_date: String = "",
    var search_dates: ArrayList<String> = arrayListOf(),
    var e: Node = Node(),
    var direction: Direction = Direction()
)
