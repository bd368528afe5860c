/*
 * Holds one shop product record read from JSON through Jackson, with paired English and Japanese
 * text fields.
 */
package jp.co.draralor.japantransit.maas.jticket

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON fields are skipped instead of raising an error, and every property defaults to an
 * empty string or zero, so any field missing from the input keeps that default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ShopProduct (
    var shop_product_code: String = "",
    var shop_product_name: String = "",
    var shop_product_name_ja: String = "",
    var description: String = "",
    var description_ja: String = "",
    var shop_code: String = "",
    var auth_type: String = "",
    var auth_passcode: String = "",

    var box_title: String = "",
    var box_title_ja: String = "",
    var box_body: String = "",
    var box_body_ja: String = "",

    var note: String = "",
    var note_ja: String = "",

    var num_images: Int = 0,
)
