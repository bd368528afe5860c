package jp.co.draralor.japantransit.account.data

/**
 * 支払い方法
 */
data class Payway(
    var id: String = "",
    var name: String = "",
    var type: String = ""
)
