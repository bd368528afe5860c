/*
 * Shared integer status codes: zero for success, small positive values and 99999, and negative
 * values for app-side failures such as parsing or missing data. @file:JvmName exposes them to Java
 * on class ErrorUtilsKt, and ErrorUtils.getErrorText(Context, Int) maps many of them to messages.
 */
@file:JvmName("ErrorUtilsKt")

package jp.co.draralor.japantransit.common

// リクエストの成功
const val SUCCESS = 0
// サービス未登録のデバイスID
const val SERVICE_NOT_REGISTERED = 9
// 登録可能な端末数の上限超過
const val DEVICE_LIMIT_OVER = 13
// 失敗
const val FAILED = -99999
// 必須パラメータなし
const val MISSING_PARAMETER = -90001
// ネットワークに接続されていない
const val NOT_CONNECTED_TO_NETWORK = -90000
// XMLのパース処理の失敗
const val XML_PARSE_ERROR = -90010
// JSONのパース処理の失敗
const val JSON_PARSE_ERROR = -90011
// ヘッダーのパース処理の失敗
const val HEADER_PARSE_ERROR = -90012
// EIDが取得できていない
const val NOT_GET_EID = -90020
// NRSトークンが取得できていない
const val NOT_GET_NRS_TOKEN = -90021
// デバイスIDが取得できていない
const val NOT_GET_DID = -90022
// 登録しているメールアドレスの取得ができていない
const val NOT_GET_EMAIL = -90023
// JSONが取得できていない
const val NOT_GET_JSON = -90024
// EIDを持っていない
const val NOT_HAVE_EID = -90030
// 購入していない
const val NOT_PURCHASED = -94000
// メールが送られていない
const val NOT_SEND_TO_EMAIL = -93000
/**
 * Same digits as FAILED but positive; getErrorText returns it as the text "99999".
 */
const val DEFAULT = 99999
