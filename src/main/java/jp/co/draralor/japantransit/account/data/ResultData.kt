/*
 * Flat holder for result fields: status strings, a token, integer values, one registration, and
 * lists of registrations and payments. Every default is an empty string, zero, a new empty object
 * or a new empty list, so a default instance has no nulls.
 */
package jp.co.draralor.japantransit.account.data

import java.util.ArrayList

data class ResultData(
        var status : String = "",
        var jidStatus : String = "",
        var mailStatus : String = "",
        var uidStatus : String = "",
        var nrsToken : String = "",
        var jidUmu : Int = 0,
        var userRecord: UserRecord = UserRecord(),
        var registration: Registration = Registration(),
        var eid: String = "",
        var registrations : ArrayList<Registration> = ArrayList(),
        var nextFpRegistrations : ArrayList<Registration> = ArrayList(),
        var payments: ArrayList<Payment> = ArrayList(),
        var mostServiceLevel: String = "",
        var canNotPayment : Int = 0,
        var canReserve : Int = 0,
        var serviceLevel: String = "",
        var econId: String = ""
)
