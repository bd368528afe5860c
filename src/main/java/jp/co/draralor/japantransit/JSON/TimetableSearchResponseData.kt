/*
 * Top-level Jackson model of a timetable search response, bundling response info, search
 * parameters and candidates, and skipping unrecognized JSON keys.
 */
package jp.co.draralor.japantransit.JSON

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class TimetableSearchResponseData(
    var response_info: ResponseInfo = ResponseInfo(),
    var search_param: SearchParam = SearchParam(),
    var candidates: Candidates = Candidates(),
    var debug_info: ArrayList<Any> = arrayListOf()
)
