package jp.co.draralor.japantransit.account.data

/**
 * 詳細情報
 *
 * @property errorCode エラーコード
 * @property errorText エラーメッセージ
 */
data class DetailedInformation(
        var errorCode: String = "",
        var errorText: String = ""
)
