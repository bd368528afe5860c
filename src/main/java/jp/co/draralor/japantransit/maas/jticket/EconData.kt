package jp.co.draralor.japantransit.maas.jticket

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * EconData
 * 払い戻し時に受け取るレスポンスデータ
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class EconData (
    var status : String = "",
    var info : String = "",
    var infoCode : String = "",
    var sessionToken : String = "",
    var requestID : String = ""
)
