/*
 * Holds one ticket waiting to be issued, as read from JSON. Every field defaults to empty or zero,
 * and has() counts the ticket as present only when ticket_code is non-empty.
 */
package jp.co.draralor.japantransit.maas.jticket

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * JSON keys not declared here are skipped instead of failing. Since every parameter has a default,
 * a no-argument constructor also exists.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class WaitTicket(
    // 発券待ちチケットのコード
    var ticket_code: String = "",
    // 発券待ちチケットの商品コード
    var ticket_product_code: String = "",
    // 発券待ちチケットの商品名
    var ticket_product_name: String = "",
    // 発券待ちチケットの商品名(日本語)
    var ticket_product_name_ja: String = "",
    // 発券待ちチケットの事業者コード
    var provider_code: String = "",
    // 発券待ちチケットの事業者
    var provider_name: String = "",
    // 発券待ちチケットの事業者(日本語)
    var provider_name_ja: String = "",
    // 発券待ちチケットの購入料金
    var purchase_price: Int = 0,
    // 発券待ちチケットの区間情報
    var section_info: String = "",
    // 発券待ちチケットの区間情報(日本語)
    var section_info_ja: String = "",
    // 発券待ちチケットのチケット種別
    var ticket_type: String = "",
    // pay_method(決済手段)
    var pay_method: String = ""
) {
    // 発券待ちチケットが存在するかを返す
    fun has(): Boolean {
        // 発券待ちチケットはticket_code で存在を判定する
        return ticket_code.isNotEmpty()
    }
}
