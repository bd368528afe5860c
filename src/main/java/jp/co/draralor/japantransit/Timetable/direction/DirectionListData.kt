/*
 * One list row pairing a station node with one of its directions; Serializable, so it can be
 * stored in a Bundle.
 */
package jp.co.draralor.japantransit.Timetable.direction

import java.io.Serializable

import jp.co.draralor.japantransit.JSON.Node
import jp.co.draralor.japantransit.api.getdirection.DirectionSearchData

data class DirectionListData(
        var node: Node = Node(),
        var direction: DirectionSearchData.Direction = DirectionSearchData.Direction()
) : Serializable
