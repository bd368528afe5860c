/*
 * Jackson-bound color holding a pattern number and rgb strings; unknown JSON keys are ignored.
 */
package jp.co.draralor.japantransit.JSON

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Color(var pattern: Int = 0,
                 var rgb: Array<String> = arrayOf())
