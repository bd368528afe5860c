/*
 * Two fare kinds, IC and Ticket, stored as the raw integers 0 and 1.
 */
package jp.co.draralor.japantransit.Util

enum class Fare(val rawValue: Int) {
    IC(0),
    Ticket(1);
}
