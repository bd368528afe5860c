package jp.co.draralor.japantransit.api.getpolelist

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.draralor.japantransit.JSON.Node
import jp.co.draralor.japantransit.JSON.ResponseInfo
import jp.co.draralor.japantransit.api.getdirection.DirectionSearchData
import java.io.Serializable

/**
 * The data class definition corresponding to the json format results received from the GetPoleList api.
 */
object PoleListSearchData {
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Response(
        var response_info: ResponseInfo = ResponseInfo(),
        var results: ArrayList<Result> = ArrayList()
    ) : Serializable {
        @JsonIgnore
        fun numberOfResults() : Int {
            // Counts only stops with at least one route that has a direction, so this can be
            // smaller than results.size; for example, 3 stops where one has only direction-less
            // routes gives 2.
            return this.results.filter { it.hasBusRoutes() }.count()
        }

        companion object {
            /**
             * Deserializes a response object from a json format string.
             * @param json A json format GetPoleList api response string
             * @return A response object
             */
            @JsonIgnore
            @JvmStatic
            fun fromJsonString(json: String) : Response {
                // Fields missing from the json keep their constructor defaults. Malformed json
                // makes Jackson throw instead of returning a partial object.
                return ObjectMapper().readValue(json, Response::class.java)
            }
        }
    }

    /**
     * The generated equals and hashCode compare the Array fields by identity, so two separately
     * parsed identical stops are not equal.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Result(
        var pole: Array<String> = emptyArray(),
        var lat: Int = -1,
        var lon: Int = -1,
        var bus_routes: ArrayList<BusRoute> = ArrayList()
    ) : Serializable {
        /**
         * @return true if at least one bus route of this bus stop has directions, otherwise false
         */
        @JsonIgnore
        fun hasBusRoutes() : Boolean {
            return numberOfBusRoutes() > 0
        }

        /**
         * @return Number of bus routes that have at least one direction
         */
        @JsonIgnore
        fun numberOfBusRoutes() : Int {
            return bus_routes.filter { it.hasDirections() }.count()
        }

        /**
         * @return ArrayList of DirectionSearchData.Result data classes
         */
        @JsonIgnore
        fun toDirectionSearchResults() : ArrayList<DirectionSearchData.Result> {
            val res = ArrayList<DirectionSearchData.Result>()
            bus_routes.forEach {
                // Every route is converted, including routes without directions, which yield a
                // Result with an empty direction list. This differs from the filtering in
                // numberOfBusRoutes.
                res.add(it.toDirectionSearchResult(pole))
            }
            return res
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class BusRoute(
        var kubun: String = "",
        var name: Array<String> = emptyArray(),
        var company: Array<String> = emptyArray(),
        var direction: ArrayList<Direction> = ArrayList()
    ) : Serializable {
        /**
         * @return true if the number of directions registered on this route is greater than 0, otherwise false
         */
        @JsonIgnore fun hasDirections() : Boolean {
            return numberOfDirections() > 0
        }

        /**
         * @return Number of directions registered on the bus route
         */
        @JsonIgnore fun numberOfDirections() : Int {
            return direction.count()
        }

        /**
         * @return A Node data class whose fields are hydrated with this bus route
         */
        @JsonIgnore fun toNode() : Node {
            return Node(kubun, name)
        }

        /**
         * @return A DirectionSearchData.Result data class hydrated with this bus route
         */
        @JsonIgnore fun toDirectionSearchResult(pole: Array<String>) : DirectionSearchData.Result {
            return DirectionSearchData.Result(
                toNode(),
                ArrayList(direction.map {
                    DirectionSearchData.Direction(
                        it.dir_name,
                        it.dir,
                        it.rosen,
                        pole
                    )
                })
            )
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Direction(
        var rosen: Array<String> = emptyArray(),
        var from: Array<String> = emptyArray(),
        var dir: Array<String> = emptyArray(),
        var dir_name: Array<String> = emptyArray(),
        var hint: Int = -1,
        var have_diagram: Int = -1
    ) : Serializable
}
