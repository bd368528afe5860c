/*
 * Holds Jackson-mapped data classes for a nearest-search JSON response: ResponseData wraps the
 * response info and a list of Result entries, each pairing a Node with an integer distance. Every
 * property has a default, so fields missing from the JSON keep that value.
 */
package jp.co.draralor.japantransit.Input.Nearest

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

object NearestSearchJSONObject{
    /**
     * Unknown JSON keys are skipped instead of failing deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class ResponseData(
        var response_info: ResponseInfo = ResponseInfo(),
        var results: List<Result> = listOf(),
        var debug_info: List<Any> = listOf()
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class ResponseInfo(
        var apv: String = "",
        var status: Int = 0,
        var messages: List<String> = listOf(),
        var rlang: List<String> = listOf()
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Result(
        var node: Node = Node(),
        var distance: Int = 0
    )

    /**
     * Coordinates default to -1, not 0, when absent; kubun is the only nullable field.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Node(
        var kubun: String? = null,
        var name: Array<String> = arrayOf(),
        var company: Array<String> = arrayOf(),
        var lat: Int = -1,
        var lon: Int = -1,
        var wlat: Int = -1,
        var wlon: Int = -1
    )
}
