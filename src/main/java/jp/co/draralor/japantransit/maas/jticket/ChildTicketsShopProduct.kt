/*
 * Pairs a ticket product code with its shop products for JSON binding, ignoring unknown fields.
 */
package jp.co.draralor.japantransit.maas.jticket

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * ChildTicketsShopProduct
 * 払い戻すチケットコード
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ChildTicketsShopProduct(
    var ticket_product_code : String = "",
    var shop_products : ArrayList<ShopProduct> = arrayListOf()
) {
    /**
     * Depends only on the code, so an empty shop_products list still counts as present.
     */
    fun has() : Boolean {
        return ticket_product_code.isNotEmpty()
    }
}
