/*
 * Holds trip, reservation, route and passenger details read from JSON, each defaulting to empty or
 * zero.
 */
package jp.co.draralor.japantransit.maas.jticket

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Xinfo(
    var trip_name: String = "",				// 旅程名

    var reserve_number: Long = 0L,			// 確定番号
    var reserve_name: String = "",			// 名前

    var depart_time: String = "",			// 乗車日時

    var depart_name: String = "",			// 乗車駅
    var arrive_name: String = "",			// 降車駅

    // 乗客情報
    var passengers: ArrayList<Passenger> = ArrayList()
) {
    /**
     * Data-class equality compares all fields, including list contents, so setting only
     * reserve_number to 5 already gives true.
     */
    fun has(): Boolean =
        // いずれかの項目が初期値と異なれば存在するとみなす
        this != Xinfo()
}
