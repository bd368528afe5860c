package jp.co.draralor.japantransit.JSON

/**
 *  JSON関係でよく使うutilメソッドを管理する
 */
object JTPJSONObject {
    @JvmStatic
    /**
     * NodeArrayをソートするためのメソッド
     *
     * @param nodes: NodeArray The nodes that need sorting
     * @param mode: Int The mode
     *
     * @return List<Node>
     */
    fun sortNodes(nodes: List<Node>, mode: Int): List<Node> {
        val rNodes: ArrayList<Node> = ArrayList()
        val bNodes:ArrayList<Node> = ArrayList()
        val sNodes: ArrayList<Node> = ArrayList()
        val result: ArrayList<Node> = ArrayList()
        // Nodes of any other kubun, including null, are dropped. F, H and P are relabelled "B" in
        // place, which changes the caller's objects.
        nodes.forEach { node ->
            when (node.kubun) {
                "R" -> rNodes.add(node)
                "B" -> bNodes.add(node)
                "F", "H", "P" -> run { node.kubun = "B"; bNodes.add(node) }
                "S" -> sNodes.add(node)
            }
        }
        // Output is grouped R, then B, then S, each in input order; mode 0 includes all three.
        if (rNodes.isNotEmpty()) {
            result.addAll(rNodes)
        }
        if (bNodes.isNotEmpty() && (1 > mode || 4 < mode)) { // modes 1..4 exclude "B" nodes
            result.addAll(bNodes)
        }
        if (sNodes.isNotEmpty() && (mode == 0 || mode == 5)) { // "S" nodes only for modes 0 and 5
            result.addAll(sNodes)
        }
        return result
    }
}
