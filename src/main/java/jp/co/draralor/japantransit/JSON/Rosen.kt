/*
 * Describes a line with its names, directions and color; unknown JSON fields are ignored.
 */
package jp.co.draralor.japantransit.JSON

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Rosen (
    var name: Array<String> = arrayOf(),
    var directions: ArrayList<Direction> = ArrayList(),
    var color: Color = Color()
)
