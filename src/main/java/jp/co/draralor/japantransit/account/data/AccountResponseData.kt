/*
 * Constants for result codes and add-user statuses; result codes are upper case and add-user
 * statuses lower case.
 */
package jp.co.draralor.japantransit.account.data

internal const val RESULT_CODE_OK = "OK"
internal const val RESULT_CODE_NG = "NG"

private const val ZERO  = 0
private const val EMPTY = ""

internal const val ADDUSER_STATUS_OK     = "ok"
internal const val ADDUSER_STATUS_NG     = "ng"
internal const val ADDUSER_STATUS_EXISTS = "exists"
