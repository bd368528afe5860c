/*
 * Model classes that Jackson fills from a getdirection response. A Response holds a ResponseInfo
 * and a list of Result. Each Result pairs a Node with a list of Direction entries.
 */
package jp.co.draralor.japantransit.api.getdirection

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

import jp.co.draralor.japantransit.JSON.Node
import jp.co.draralor.japantransit.JSON.ResponseInfo

object DirectionSearchData {
    /**
     * ignoreUnknown skips JSON fields not declared here instead of failing. The defaults leave
     * missing fields empty.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Response(
        var response_info: ResponseInfo = ResponseInfo(),
        var results: ArrayList<Result> = ArrayList()
    ) :
        Serializable

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Result(
        var node: Node = Node(),
        var direction: ArrayList<Direction> = ArrayList()
    ) : Serializable

    /**
     * Because these properties are arrays, the generated equals compares array references, not
     * their contents.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Direction(
        var name: Array<String> = arrayOf(),
        var node: Array<String> = arrayOf(),
        var rosen: Array<String> = arrayOf(),
        var platform: Array<String> = arrayOf()
    ) : Serializable
}
