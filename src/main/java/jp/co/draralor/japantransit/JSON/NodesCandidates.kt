/*
 * Groups one NodesCandidate per JSON key of the response; each slot defaults to an empty candidate
 * set, so a key missing from the JSON still yields an empty set.
 */
package jp.co.draralor.japantransit.JSON

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class NodesCandidates (
    var f: NodesCandidate = NodesCandidate(),
    var k1: NodesCandidate = NodesCandidate(),
    var k2: NodesCandidate = NodesCandidate(),
    var k3: NodesCandidate = NodesCandidate(),
    var k4: NodesCandidate = NodesCandidate(),
    var t: NodesCandidate = NodesCandidate()
)
