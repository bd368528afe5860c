package jp.co.draralor.japantransit.maas

/** 何もしない。 */
internal suspend fun purchasedTicketsNoOp() {
}
