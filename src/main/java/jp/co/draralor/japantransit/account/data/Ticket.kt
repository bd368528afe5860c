/*
 * Describes one ticket: its prices, validity period, linked services and payways, and several
 * integer flags, all mutable and defaulting to zero or empty values.
 */
package jp.co.draralor.japantransit.account.data

data class Ticket(
    var id: String = "",
    var name: String = "",
    var price: Int = 0,
    var priceNotax: Int = 0,
    var period: Int = 0,
    var periodUnit: String = "",
    var services: ArrayList<Service> = arrayListOf(),
    var payways: ArrayList<Payway> = arrayListOf(),
    var releasable: Int = 0,
    var exTicketId: String = "",
    var serviceLevel: String = "",
    var cycleFlg: Int = 0,
    var autoFlg: Int = 0,
    var wifiFlg: Int = 0,
    var kabuFlg: Int = 0,
    var houjinFlg: Int = 0
)
