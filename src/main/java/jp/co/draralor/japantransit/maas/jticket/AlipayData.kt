package jp.co.draralor.japantransit.maas.jticket

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Alipay決済時のレスポンスデータ
 * responseInfo_status 情報ステータス
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class AlipayData (
    override var responseInfo_status : String = "",
    override var mstatus : String = "",
    override var vResultCode : String = "",
    override var merrMsg : String = ""
): CanceledVeriTransResponseData
