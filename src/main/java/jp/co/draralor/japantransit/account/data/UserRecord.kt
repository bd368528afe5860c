/*
 * Plain holder of one user's identifiers and registration and update timestamps.
 */
package jp.co.draralor.japantransit.account.data

data class UserRecord (
    var eid: String = "",
    var jid: String = "",
    var regTime: String = "",
    var updTime: String = ""
)
