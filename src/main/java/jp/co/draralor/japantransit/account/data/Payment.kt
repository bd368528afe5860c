package jp.co.draralor.japantransit.account.data

/**
 * 支払い情報
 */
data class Payment(
    var id: String = "",
    var ticket: Ticket = Ticket(),
    var payway: Payway = Payway(),
    var status: String = "",
    var price: Int = 0,
    var regTime: String = "",
    var relTime: String = "",
    var updTime: String = "",
    var limTime: String = "",
    var fromTime: String = "",
    var toTime: String = "",
    var day: Int = 0,
    var infinityFlg: Int = 0,
    var waitFlg: Int = 0,
    var repeatCreditDate: String = "",// 繰り返し購入カード認証日付
    var cgiErrNo: String = ""// cgiエラーコード
)
