package jp.co.draralor.japantransit.maas.jticket

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

// レスポンス情報
@JsonIgnoreProperties(ignoreUnknown = true)
data class ResponseInfo(
    var status_code: String = "", // HTTPS ステータス
    var error_message: String = "", // エラーメッセージ
    var status: Int = 0, // 処理結果ステータス
    var message: String = "" // メッセージ
)
