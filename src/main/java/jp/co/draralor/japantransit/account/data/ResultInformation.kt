/*
 * Bundles a result code with detailed and new-pay information. Every property has a default, so
 * Kotlin also generates a no-argument constructor.
 */
package jp.co.draralor.japantransit.account.data

data class ResultInformation(
        var resultCode: String = "",
        var detailedInformation: DetailedInformation = DetailedInformation(),
        var newPayCgiInformation: NewPayCgiInformation = NewPayCgiInformation()
)
