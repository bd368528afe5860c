/*
 * Top-level response model that binds response_info, nodes_candidates and debug_info by their
 * snake_case property names; other fields are skipped.
 */
package jp.co.draralor.japantransit.JSON

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class RouteSearchResponseData (
    var response_info: ResponseInfo = ResponseInfo(),
    var nodes_candidates: NodesCandidates = NodesCandidates(),
    var debug_info: ArrayList<Any> = ArrayList()
)
