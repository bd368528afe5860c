/*
 * Turns server or app error information into messages for the user, in two ways. One overload
 * takes a message text and swaps each known Japanese server phrase for a localized string
 * resource. The other takes an integer code and picks a string resource, a number text or a fixed
 * fallback. Its codes come from the constants in ErrorUtilsKt and the ErrorCode and CGIStatusCode
 * entries. Both overloads use the Context only to read resources, and no state is kept between
 * calls.
 */
package jp.co.draralor.japantransit.common

import android.content.Context
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.account.data.CGIStatusCode
import jp.co.draralor.japantransit.account.data.ErrorCode

/**
 * Stateless singleton; each lookup depends only on its arguments and the Context's resources.
 */
object ErrorUtils {
    /**
     * Text that contains none of the listed phrases comes back unchanged, and an empty string
     * comes back empty.
     */
    fun getErrorText(context: Context, text: String): String {
        // The replacements run in sequence, each on the result of the one before, and
        // String.replace changes every occurrence, so a text with two known phrases gets both
        // swapped. A phrase matches only as an exact substring, full-width punctuation included.
        return text
            .replace(
                "システムエラーが発生しました。",
                context.getString(R.string.a_system_error_has_occurred_)
            )
            .replace(
                "アプリケーションが最新ではありません。最新バージョンにアップデートしてください。",
                context.getString(R.string.the_application_is_not_up_to_date__please_update_to_the_latest_version_)
            )
            .replace(
                "パラメータの指定に誤りがあります。",
                context.getString(R.string.parameter_is_invalid_)
            )
            .replace(
                "JID(ユーザID)は4文字以上の英数字(および@+-_./?)をご入力ください。",
                "JID(ユーザID)は4文字以上の英数字(および@+-_./?)をご入力ください。"
            )
            .replace(
                "パスワードは4文字以上の英数字のみをご入力ください。",
                context.getString(R.string.please_enter_4_or_more_alphanumeric_characters_)
            )
            .replace(
                "パスワードは8文字以上64文字以下の半角英数字記号で異なる文字を3文字以上含めてください。",
                context.getString(R.string.password_must_be_between_8_to_64_characters_long_and_contain_more_than_3_different_characters_)
            )
            .replace(
                "JIDもしくはパスワードが違います。または既に登録されているJIDです。",
                "JIDもしくはパスワードが違います。または既に登録されているJIDです。"
            )
            .replace(
                "メールアドレスが違います。",
                context.getString(R.string.this_e_mail_address_is_not_registered_)
            )
            .replace(
                "デバイスIDが違います。",
                context.getString(R.string.device_id_is_incorrect_)
            )
            .replace(
                "すでに登録されているJIDです。",
                "すでに登録されているJIDです。"
            )
            .replace(
                "すでに登録済みのデバイスIDです。",
                context.getString(R.string.this_is_a_device_id_that_has_already_been_registered_)
            )
            .replace(
                "すでに登録されているメールアドレスです。",
                context.getString(R.string.this_is_a_registered_e_mail_address_)
            )
            .replace(
                "サーバがタイムアウトしました。",
                context.getString(R.string.the_server_has_timed_out_)
            )
            .replace(
                "すでに処理されているTIDです。",
                "すでに処理されているTIDです。"
            )
            .replace(
                "サービスご利用の有効期間が終了しております。再開されたい場合には、「課金手続き」よりチケットをご購入ください。",
                context.getString(R.string.the_service_usage_period_has_expired__if_you_want_to_reuse__please_purchase_the_plan_from__billing_procedure__)
            )
            .replace(
                "只今サーバメンテナンス中です。恐れ入りますが暫く後、アクセスし直してください。",
                context.getString(R.string.we_are_currently_under_server_maintenance__please_access_again_after_a_while_)
            )
            .replace(
                "ご登録いただける台数の制限を超えています。詳細は「お問合せ」をご覧ください。",
                context.getString(R.string.the_limit_for_the_number_of_terminals_that_can_be_registered_has_been_exceeded___please_reset_the_registration_terminal_and_select__reset__at_the_bottom_if_you_want____the_registered_terminal_you_use_now_can_be_used_continuously_even_after_reset__)
            )
    }

    /**
     * Makes this overload callable from Java as a static method on ErrorUtils; the text overload
     * has no such annotation and needs ErrorUtils.INSTANCE there.
     */
    @JvmStatic
    fun getErrorText(context: Context, code: Int): String {
        // Every code is logged before lookup, including ones that end at the fallback.
        Logger.d("getErrorText", "ErrorCode = $code")
        // Branches are tried top to bottom and the first match wins, so a value appearing in two
        // branches gets the earlier message.
        return when (code) {
            NOT_CONNECTED_TO_NETWORK ->
                context.getString(R.string.please_confirm_network_setting_)

            // The range runs from -90099 up to -90001, so parse and missing-data codes such as
            // XML_PARSE_ERROR (-90010) or NOT_HAVE_EID (-90030) all show the generic fetch
            // failure. NOT_CONNECTED_TO_NETWORK (-90000) lies just outside the range and is
            // matched above.
            FAILED, in MISSING_PARAMETER - 98..MISSING_PARAMETER ->
                context.getString(R.string.failed_to_get_data_)

            ErrorCode.ER05.code ->
                context.getString(R.string.parameter_is_invalid_)

            ErrorCode.ER97.code ->
                context.getString(R.string.this_is_a_device_id_that_has_already_been_registered_)

            ErrorCode.ER98.code, ErrorCode.ER99.code ->
                context.getString(R.string.this_is_a_registered_e_mail_address_)

            // Several of these branches use the same resources that the text overload puts in
            // place of the matching Japanese phrases, so both paths show the same wording.
            CGIStatusCode.ER02.code ->
                context.getString(R.string.password_must_be_between_8_to_64_characters_long_and_contain_more_than_3_different_characters_)

            CGIStatusCode.ER03.code ->
                context.getString(R.string.there_is_an_error_in_the_password_or_e_mail_address__please_confirm_your_input_)

            CGIStatusCode.ER04.code ->
                context.getString(R.string.device_id_is_incorrect_)

            CGIStatusCode.ER06.code ->
                context.getString(R.string.this_is_a_device_id_that_has_already_been_registered_)

            CGIStatusCode.ER07.code ->
                context.getString(R.string.this_is_a_registered_e_mail_address_)

            CGIStatusCode.ER08.code ->
                context.getString(R.string.the_server_has_timed_out_)

            CGIStatusCode.ER10.code ->
                context.getString(R.string.device_id_rewrite_restriction_)

            CGIStatusCode.ER11.code ->
                context.getString(R.string.the_service_usage_period_has_expired__if_you_want_to_reuse__please_purchase_the_plan_from__billing_procedure__)

            CGIStatusCode.ER12.code ->
                context.getString(R.string.we_are_currently_under_server_maintenance__please_access_again_after_a_while_)

            CGIStatusCode.ER13.code ->
                context.getString(R.string.the_limit_for_the_number_of_terminals_that_can_be_registered_has_been_exceeded___please_reset_the_registration_terminal_and_select__reset__at_the_bottom_if_you_want____the_registered_terminal_you_use_now_can_be_used_continuously_even_after_reset__)

            // NOT_SEND_TO_EMAIL (-93000) is outside the range above and needs its own branch;
            // NOT_PURCHASED (-94000) and SUCCESS (0) have no explicit branch here. The listed
            // server codes come back as bare digits, e.g. 10201 gives "10201", and anything
            // unmatched returns the literal text "DEFAULT_ERROR_MESSAGE" rather than a resource.
            NOT_SEND_TO_EMAIL ->
                context.getString(R.string.failed_to_send_the_email_)

            // Known server codes are returned as their number text
            10001, 10021, 10022, 10023, 10026, 10041, 10042, 10081, 10082,
            10101, 10102, 10103, 10104, 10105, 10199,
            10201, 10202, 10203, 10204, 10205, 10206, 10207, 10208, 10209, 10299,
            20001, 20002, 99999 ->
                code.toString()

            else ->
                "DEFAULT_ERROR_MESSAGE"
        }
    }
}
