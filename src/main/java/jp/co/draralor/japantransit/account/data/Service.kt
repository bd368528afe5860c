/*
 * Pairs a service id with its name, and both default to empty strings.
 */
package jp.co.draralor.japantransit.account.data

data class Service(
	var id: String = "",
	var name: String = ""
)
