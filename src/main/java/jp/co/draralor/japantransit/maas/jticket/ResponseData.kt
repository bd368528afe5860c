/*
 * Holds the data part of a ticket response as one object that Jackson fills from JSON. Every field
 * has a default, so a key missing from the JSON leaves an empty list, an empty object, zero or an
 * empty string.
 */
package jp.co.draralor.japantransit.maas.jticket

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.util.ArrayList

/**
 * JSON properties with no matching field here are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ResponseData(
    var tickets: ArrayList<Ticket> = arrayListOf(), // チケット一覧を格納
    var wait_tickets: ArrayList<WaitTicket> = arrayListOf(), // お預かり一覧を格納
    var activated_ticket: ActivatedTicket = ActivatedTicket(), // 乗車中チケット情報を格納
    var ticket: Ticket = Ticket(), // チケット情報を格納
    var collected_cancel_fee: Int = 0, // 徴収されたキャンセル料金を格納
    var cancel_time: String = "", // キャンセル時刻を格納
    var econ_data: EconData = EconData(), // JR電子チケット情報を格納
    var upop_data: UpopData = UpopData(), // 銀聯決済用のデータを格納
    var alipay_data: AlipayData = AlipayData() // Alipay決済用のデータを格納
)
