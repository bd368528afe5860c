package jp.co.draralor.japantransit.maas.jticket

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * jTicketResponseData
 * jTicket・メインサーバからきたレスポンスデータ
 * response_info 乗車券のエラー情報
 * response_data 各乗車券情報の本体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class JTicketResponseData(
  var response_info: ResponseInfo = ResponseInfo(),
  var response_data: ResponseData = ResponseData()
)
