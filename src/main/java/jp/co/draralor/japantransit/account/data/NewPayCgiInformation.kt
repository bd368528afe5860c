package jp.co.draralor.japantransit.account.data

/**
 * NewPay CGI情報データクラス
 *
 * @property resultCode 結果コード
 * @property resultText 結果テキスト
 */
data class NewPayCgiInformation(
    var resultCode: String = "",
    var resultText: String = ""
)
