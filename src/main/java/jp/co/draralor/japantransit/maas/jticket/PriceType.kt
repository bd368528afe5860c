package jp.co.draralor.japantransit.maas.jticket

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

// 料金内訳を構成するデータ(料金の内訳毎に情報が入る)
@JsonIgnoreProperties(ignoreUnknown = true)
data class PriceType(
    var price_type: Int = 0, // 料金種別
    var name: String = "", // 料金種別転写名
    var name_ja: String = "", // 料金種別
    var price: Int = 0, // 運賃金額
    var cancel_fee: Int = 0, // キャンセル料金
    var num: Int = 0 // 団体乗車人数
)
