/*
 * Defines the JSON shape of a timetable search response as nested mutable data classes for Jackson
 * to populate. Response wraps search_param and results, and results.times holds lists of Time
 * entries, each with two Jikoku values, sttime and artime. Every class ignores unknown JSON keys
 * and defaults each property, so absent keys yield empty strings, empty arrays or zero. All
 * classes implement Serializable.
 */
package jp.co.draralor.japantransit.api.timetable2

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import jp.co.draralor.japantransit.JSON.Node
import jp.co.draralor.japantransit.JSON.ResponseInfo
import java.io.Serializable

object TimetableSearchData {

    /**
     * Because these classes hold Array properties, their generated equals and hashCode compare
     * those arrays by reference rather than by content.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Response(
        var response_info: ResponseInfo = ResponseInfo(),
        var search_param: SearchParam = SearchParam(),
        var results: Result = Result(),
        var debug_info: Array<String> = arrayOf(),
    ) : Serializable

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class SearchParam(
        var search_date: String = "",
        var search_dates: Array<String> = arrayOf(),
        var e: Node = Node(),
        var r: Array<String> = arrayOf(),
        var direction: Direction = Direction(),
        var color: Color = Color(),
    ) : Serializable

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Direction(
        var dirname: Array<String> = arrayOf(),
        var dirnode: Array<String> = arrayOf(),
        var platform: Array<String> = arrayOf(),
    ) : Serializable

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Color(
        var pattern: Int = 0,
        var rgb: Array<String> = arrayOf()
    ) : Serializable

    /**
     * With no times key, times defaults to a list holding one empty list, so times.size is 1
     * rather than 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Result(
        var kinds: Array<Array<String>> = arrayOf(),
        var kind_colors: Array<String> = arrayOf(),
        var arrivals: Array<Array<String>> = arrayOf(),
        var line_names: Array<Array<String>> = arrayOf(),
        var expnums: Array<Array<String>> = arrayOf(),
        var times: List<List<Time>> = listOf(emptyList()),
    ) : Serializable

    /**
     * Integer fields default to 0 when absent, so a missing value cannot be told apart from an
     * explicit 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Time(
        var sttime: Jikoku = Jikoku(),
        var artime: Jikoku = Jikoku(),
        var kind: Int = 0,
        var arriv: Int = 0,
        var lname: Int = 0,
        var flag: String = "",
        var expnum: Int = 0,
        var rindex: Int = 0,
        var line_flag: Int = 0,
        var door_flag: Int = 0,
        var belsavik_flag: Int = 0,
        var payment_method_flag: Int = 0,
        var payment_means_flag: Int = 0,
        var payment_timing_flag: Int = 0,
        var reservation_flag: Int = 0,
        var all_line_number: String = "",
        var service_note: Array<String> = arrayOf(),
    ) : Serializable

    /**
     * time stays the raw JSON string and is not parsed here.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Jikoku(
        var time: String = "",
        var type: Int = 0,
        var joko_flag: Int = 0,
    ) : Serializable
}
