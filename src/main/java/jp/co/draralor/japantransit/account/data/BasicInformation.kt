/*
 * Mutable holder of four strings, each defaulting to empty.
 */
package jp.co.draralor.japantransit.account.data

data class BasicInformation(
        var version   : String = "",
        var dataType  : String = "",
        var systemDate: String = "",
        var systemTime: String = ""
)
