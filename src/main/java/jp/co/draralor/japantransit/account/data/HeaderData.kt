package jp.co.draralor.japantransit.account.data

/**
 * CGI共通ヘッダー情報データクラス
 *
 * @property cgiStatus CGIステータス
 * @property errorText エラーテキスト
 * @property email ユーザーのメールアドレス
 * @property date 日付
 * @property time 時間
 * @property days 期間
 * @property notService サービス利用可否
 */
data class HeaderData(
    var cgiStatus: CGIStatusCode = CGIStatusCode.ER01,
    var errorText: String = "",
    var email: String = "",
    var date: String = "",
    var time: String = "",
    var days: String = "",
    var eid: String = "",
    var notService: String = "",
    var resetDid: String = ""
)
