/*
 * Data classes that Jackson binds from the getbusstoppole response. A response holds results, each
 * result pairs a node with its bus poles, and each pole lists its directions. Unknown JSON
 * properties are ignored, and the helper methods are marked JsonIgnore.
 * Result.toDirectionSearchResult flattens poles and their directions into DirectionSearchData
 * types, so bus-stop results can feed code built for direction search.
 */
package jp.co.draralor.japantransit.api.getbusstoppole

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

import java.io.Serializable

import jp.co.draralor.japantransit.JSON.Node
import jp.co.draralor.japantransit.JSON.ResponseInfo
import jp.co.draralor.japantransit.api.getdirection.DirectionSearchData

object BusPoleSearchData {

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Response(var response_info: ResponseInfo = ResponseInfo(),
                        var results: ArrayList<Result> = ArrayList()) : Serializable {

        @JsonIgnore
        fun numberOfResults(): Int {
            return if (results.isNotEmpty()) {
                // Counts only results that have at least one pole with directions. For example,
                // results whose numberOfBusPoles are 2, 0 and 1 give 2.
                results.filter { it.numberOfBusPoles() > 0 }.size
            } else {
                0
            }
        }

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Result(var node: Node = Node(),
                      var buspole: ArrayList<BusPole> = ArrayList()) : Serializable {

        @JsonIgnore
        fun numberOfBusPoles(): Int {
            return if (buspole.isNotEmpty()) {
                // Poles with an empty direction list are not counted.
                buspole.filter { it.hasDirection() }.size
            } else {
                0
            }
        }

        @JsonIgnore
        fun toDirectionSearchResult(): DirectionSearchData.Result {
            val result = DirectionSearchData.Result(node)
            // Produces one entry per pole and direction pair. Two poles with 3 and 1 directions
            // yield 4 entries, and each entry carries its pole's pole array next to the
            // direction's dir_name, dir and rosen.
            val directions = ArrayList<DirectionSearchData.Direction>().apply {
                buspole.forEach { buspole: BusPole ->
                    buspole.direction.forEach { direction: Direction ->
                        add(DirectionSearchData.Direction(direction.dir_name,
                            direction.dir,
                            direction.rosen,
                            buspole.pole,
                            )
                        )
                    }
                }
            }
            result.direction = directions

            return result
        }

    }

    /**
     * Defaults let Jackson build a pole when fields are missing, and lat and lon stay -1 when
     * absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class BusPole(var pole: Array<String> = emptyArray(),
                       var lat: Int = -1,
                       var lon: Int = -1,
                       var direction: ArrayList<Direction> = ArrayList()) : Serializable {

        @JsonIgnore
        fun hasDirection(): Boolean {
            return direction.isNotEmpty()
        }

        @JsonIgnore
        fun numberOfDirections(): Int {
            return direction.size
        }

        @JsonIgnore
        @Throws(JsonProcessingException::class)
        fun toJsonString(): String {
            // A new ObjectMapper is created on each call, and a JsonProcessingException propagates
            // to the caller.
            return ObjectMapper().writeValueAsString(this)
        }

    }

    /**
     * Only rosen, dir and dir_name are copied into DirectionSearchData. The values from, hint and
     * have_diagram stay here.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Direction(var rosen: Array<String> = emptyArray(),
                         var from: Array<String> = emptyArray(),
                         var dir: Array<String> = emptyArray(),
                         var dir_name: Array<String> = emptyArray(),
                         var hint: Int = -1,
                         var have_diagram: Int = -1
                         ) : Serializable

}
