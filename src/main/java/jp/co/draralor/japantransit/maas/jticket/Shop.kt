/*
 * Holds one shop's details for JSON binding, with most text fields paired with a Japanese variant;
 * every field has an empty or zero default.
 */
package jp.co.draralor.japantransit.maas.jticket

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON keys are skipped instead of failing the parse, and all-default parameters give
 * Kotlin a no-arg constructor.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Shop (
    var shop_code: String = "",
    var shop_name: String = "",
    var shop_name_ja: String = "",
    var address: String = "",
    var address_ja: String = "",
    var phone: String = "",
    var lat: Int = 0,
    var lon: Int = 0,
    var access: String = "",
    var access_ja: String = "",
    var opening_hours: String = "",
    var opening_hours_ja: String = "",
    var regular_day_off: String = "",
    var regular_day_off_ja: String = "",
    var description: String = "",
    var description_ja: String = "",
    var website_url: String = "",
    var pr: String = "",
    var pr_ja: String = "",
    var num_images: Int = 0) {

    /**
     * True only when shop_code is non-empty, so a default-built or code-less instance reports
     * false.
     */
    fun has(): Boolean {
        return shop_code.isNotEmpty()
    }
}
