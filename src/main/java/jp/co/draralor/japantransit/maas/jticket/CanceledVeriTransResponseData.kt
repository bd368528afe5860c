/*
 * Declares the status, result code and error message fields that refund response types, such as
 * AlipayData, override.
 */
package jp.co.draralor.japantransit.maas.jticket

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * VeriTrans払い戻し情報のレスポンスデータ
 */
@JsonIgnoreProperties(ignoreUnknown = true)
interface CanceledVeriTransResponseData {
    var responseInfo_status: String
    var vResultCode: String
    var mstatus: String
    var merrMsg: String
}
