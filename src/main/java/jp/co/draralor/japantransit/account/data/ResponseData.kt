/*
 * Holds a response's three sections, each defaulting to its own new empty instance, so none starts
 * null.
 */
package jp.co.draralor.japantransit.account.data

data class ResponseData(
    var basicInformation: BasicInformation = BasicInformation(),
    var resultInformation: ResultInformation = ResultInformation(),
    var resultData: ResultData = ResultData()
)
