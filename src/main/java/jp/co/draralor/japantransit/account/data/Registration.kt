package jp.co.draralor.japantransit.account.data

/**
 * ユーザ情報
 */
data class Registration(
    var id: String = "",
    var service: Service = Service(),
    var mail: String = "",
    var regTime: String = "",
    var relTime: String = "",
    var updTime: String = ""
)
