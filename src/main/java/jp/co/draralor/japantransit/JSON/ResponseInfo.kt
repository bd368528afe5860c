/*
 * Carries the response status and messages; status starts at -1, so -1 remains when the JSON gives
 * none.
 */
package jp.co.draralor.japantransit.JSON

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ResponseInfo (
    var apv: String = "",
    var status: Int = -1,
    var messages: ArrayList<String> = ArrayList(),
    var rlang: ArrayList<String> = ArrayList()
)
