/*
 * Carries the cancel response status and error fields that CanceledVeriTransResponseData declares.
 */
package jp.co.draralor.japantransit.maas.jticket

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON properties are skipped rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class UpopData(
    override var responseInfo_status: String = "",
    override var mstatus: String = "",
    override var vResultCode: String = "",
    override var merrMsg: String = ""
) : CanceledVeriTransResponseData
