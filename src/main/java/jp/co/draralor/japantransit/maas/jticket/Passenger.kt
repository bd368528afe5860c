package jp.co.draralor.japantransit.maas.jticket

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

// 乗車する乗客のデータ(乗客の人数分の情報が入る)
@JsonIgnoreProperties(ignoreUnknown = true)
data class Passenger(
    var name: String = "", // 氏名
    var gender: String = "", // 性別
    var age: Int = 0 // 年齢
)
