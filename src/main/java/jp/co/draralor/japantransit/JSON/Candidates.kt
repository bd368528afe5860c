/*
 * Jackson-bound candidate lists, e of Node and r of Rosen; unknown JSON keys are skipped.
 */
package jp.co.draralor.japantransit.JSON

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Candidates(var e: ArrayList<Node> = ArrayList<Node>(),
                      var r: ArrayList<Rosen> = ArrayList<Rosen>())
