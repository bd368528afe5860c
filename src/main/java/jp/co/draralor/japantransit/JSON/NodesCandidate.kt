/*
 * Holds a deserialized candidate list with an ambiguity flag; sort buckets candidates by kubun and
 * rebuilds a list whose contents depend on mode.
 */
package jp.co.draralor.japantransit.JSON

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class NodesCandidate (
    var ambiguous: Boolean = false,
    var candidates: ArrayList<Node> = ArrayList()
){
    fun has() = candidates.isNotEmpty()
    fun sort(mode: Int): List<Node>{
        val destination = ArrayList<Node>()
        val B = ArrayList<Node>()
        val S = ArrayList<Node>()
        val x = ArrayList<Node>()
        val R = ArrayList<Node>()
        candidates.forEach {
            when(it.kubun) {
                //駅計を集めておく
                "B","F","H","P" -> {
                    // Rewrites the node's own kubun in place, so F, H and P candidates read as B
                    // afterwards; a kubun matching no branch is dropped.
                    it.kubun = "B"
                    B.add(it)
                }
                //駅を集めておく
                "S" -> S.add(it)
                //直接入力地点
                "x" -> x.add(it)
                //乗継地
                "R" -> R.add(it)
            }
        }
        //直接入力地点
        if(x.isNotEmpty()) destination.addAll(x)
        if(R.isNotEmpty()) destination.addAll(R)
        //駅計
        if(B.isNotEmpty())
            // Output order is x, R, B, S; for example mode 2 keeps only x and R entries, while
            // mode 5 keeps all four groups.
            if(mode !in 1 .. 4) destination.addAll(B)
        //駅
        if(S.isNotEmpty())
            if(mode == 0 || mode == 5) destination.addAll(S)
        return destination
    }
}
