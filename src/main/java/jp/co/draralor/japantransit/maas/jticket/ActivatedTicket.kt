package jp.co.draralor.japantransit.maas.jticket

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * ActivatedTicket
 * 有効化済のチケット情報(共通項目のみ)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ActivatedTicket (
    var ticket_code : String = "",
    var activate_time : String = "",
    var expire_time : String = ""
)
