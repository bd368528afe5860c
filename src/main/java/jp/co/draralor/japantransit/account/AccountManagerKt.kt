/*
 * Builds the terms-of-use text and decides whether premium features apply, based on login state
 * and stored ticket expiration strings. getTermsOfUseText joins string resources in a fixed order
 * and adds two GDPR paragraphs only when Mlang.isEU() is true. isPremiumMode combines
 * AccountManager.isLoggedIn with isValid. isValid and isOldValid run the same check on different
 * keys: an empty stored string means not valid, and any other string is turned into remaining
 * seconds and passed to TicketExpirationDate.checkUsingTicket.
 */
package jp.co.draralor.japantransit.account

import android.content.Context

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.Tool.TicketExpirationDate
import jp.co.draralor.japantransit.Util.Mlang

/**
 * JTPのServiceIDです
 */
const val SERVICE_ID_JTP = "jtpand"

/**
 * Every section ends with a newline except the last one, so the returned text has no trailing line
 * break.
 */
fun getTermsOfUseText(context: Context): String {
    var msg = context.getString(R.string.data_policy) + "\n"
    msg += context.getString(R.string.the_handling_of_personal_information_acquired_by_draralor_co___ltd___the_privacy_policy___we____our____us__refers_to_draralor_co___ltd___will_be_published_below_) + "\n"
    // The EU check is made at each of its two places, so each GDPR paragraph follows right after
    // the section it belongs to.
    if (Mlang.isEU()) {
        msg += context.getString(R.string.please_confirm_and_agree_on_the_terms_of_the_eu_general_data_protection_rules__gdpr__below_) + "\n"
    }
    msg += context.getString(R.string.things_you_do_and_information_you_provide) + "\n"
    msg += context.getString(R.string.we_collect_the_content_and_other_information_you_provide_when_you_use_our_services__login__route_search__timetable__location_information_on_the_current_location__message_transmission__etc__) + "\n"
    if (Mlang.isEU()) {
        msg += context.getString(R.string.since_we_operate_in_japan__we_will_transfer_personal_information_outside_the_eu_) + "\n"
    }
    msg += context.getString(R.string.how_can_you_manage_or_delete_information_about_you) + "\n"
    msg += context.getString(R.string.we_store_data_for_as_long_as_it_is_necessary_to_provide_products_and_services_to_you_and_others) + "\n"
    msg += context.getString(R.string.information_associated_with_your_account_will_be_kept_until_the_account_is_deleted_) + "\n"
    msg += context.getString(R.string.this_is_not_the_case_if_the_data_is_no_longer_needed_to_provide_products_or_services_) + "\n"
    msg += context.getString(R.string.how_we_use_the_cookie) + "\n"
    msg += context.getString(R.string.we_may_use_cookie_to_know_the_using_situation_for_the_purpose_of_improving_service_in_the_internet_) + "\n"
    msg += context.getString(R.string.information_accumulated_in_cookie_does_not_include_information_specifying_an_individual__name__address__telephone_number__etc___) + "\n"
    msg += context.getString(R.string.how_we_use_google_analytics) + "\n"
    msg += context.getString(R.string.we_may_use_google_analytics_for_collecting_and_analyzing_access_log_in_order_to_improve_our_services_in_the_internet_) + "\n"
    msg += context.getString(R.string.for_the_information_collected_by_google_analytics__please_refer_to_the_page__how_google_uses_data_when_you_use_our_partners__sites_or_apps___)
    return msg
}

/**
 * 【共通】プレミアムモードを返します
 */
fun isPremiumMode(context: Context): Boolean {
    // The first branch needs both a login and a valid ticket. If it fails, isValid is asked again
    // only when the "ExpirationDate" string is empty, and any non-empty value there gives false.
    return when {
        // ログイン済み かつ 利用券持ち
        AccountManager.isLoggedIn(context) && isValid(context) -> true
        // 旧InApp利用券
        P.getString(context, "ExpirationDate", "").isEmpty() -> isValid(context)
        else -> false
    }
}

/**
 * 利用券情報が有効かを返します.
 * 期限内であれば True
 *
 * @param context context
 * @return True:有効
 */
fun isValid(context: Context): Boolean {
    // The default of "" means a missing "PREF_KEY_VALID" entry is treated like an empty one and
    // yields false.
    val oldExpirationDate =
        P.getString(context, "PREF_KEY_VALID", "")
    return when {
        oldExpirationDate.isEmpty() -> false
        else ->
            when {
                // The nested when only passes on checkUsingTicket's Boolean for the seconds left
                // until the stored date.
                TicketExpirationDate.checkUsingTicket(TicketExpirationDate.getNowSecondToExpirationDate(context, oldExpirationDate)) -> true
                else -> false
            }
    }
}

/**
 * 旧InApp利用券が有効かを返します.
 */
fun isOldValid(context: Context): Boolean {
    // Uses the same logic as isValid, but reads the "ExpirationDate" key.
    val oldExpirationDate =
        P.getString(context, "ExpirationDate", "")
    return when {
        oldExpirationDate.isEmpty() -> false
        else ->
            when {
                TicketExpirationDate.checkUsingTicket(TicketExpirationDate.getNowSecondToExpirationDate(context, oldExpirationDate)) -> true
                else -> false
            }
    }
}
