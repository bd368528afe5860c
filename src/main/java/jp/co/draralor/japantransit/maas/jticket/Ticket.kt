package jp.co.draralor.japantransit.maas.jticket

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * チケット情報
 *
 * @property ticket_code      [String](チケットコード)
 * @property ticket_product_code         [String](商品コード)
 * @property ticket_type[String  ](チケットタイプ)
 * @property ticket_product_name 商品名
 * @property ticket_product_name_ja 商品名(日本語)
 * @property e_ticket_id      [String] チケットID
 * @property provider_code      プロバイダコード
 * @property provider_name プロバイダ名
 * @property provider_name_ja プロバイダ名(日本語)
 * @property price            [Int] 金額(販売商品情報[0].金額)
 * @property price_child      [Int] 子供運賃
 * @property purchase_price   [Int] 購入金額
 * @property ticket_product_description commnent(商品説明文)
 * @property ticket_product_description_ja comment(商品説明文  日本語)
 * @property section_info     子チケット分類文言
 * @property section_info_ja  子チケット分類文 (日本語)
 * @property purchase_time    購入日時
 * @property activate_time    利用開始日時
 * @property expire_time      利用満了日時
 * @property expire_time_in_millis  利用満了日時ミリ秒
 * @property expire_year      利用満了日 年
 * @property expire_month     利用満了日 月
 * @property expire_day       利用満了日 日
 * @property expire_day_of_week 利用満了日 曜日
 * @property expire_day_of_week_ja 利用満了日 曜日(日本語)
 * @property expire_year_one_day 利用満了日 年(1日券用)
 * @property expire_month_one_day 利用満了日　月(1日券用)
 * @property expire_day_one_day   利用満了日　日(1日券用)
 * @property expire_day_of_week_one_day 利用満了日　曜日(1日券用)
 * @property expire_hm        利用満了時間 時：分
 * @property beginning_use    開始利用日
 * @property available_day_type 利用可能日タイプ
 * @property available_days   [ArrayList] 利用可能日リスト
 * @property available_days_text [String] 利用可能日
 * @property available_days_text_ja [String] 利用可能日(日本語)
 * @property note             注意事項
 * @property note_ja          注意事項(日本語)
 * @property beginning_use_disp 利用開始日チケット表示用
 * @property deadline_use_disp  利用満了日チケット表示用
 * @property purchase_num_min 購入可能数（最小）
 * @property purchase_num_max 購入可能数（最大）
 * @property num_adult        購入数
 * @property num_child        購入数
 * @property shop_product_code パートナー様側の商品ID
 * @property layout_id        チケット外観ID
 * @property cancel_fee       解約手数料
 * @property layout_url       チケットレイアウトurl
 * @property jtdata_url       チケットレイアウトJSON(jtdata.json)url
 * @property child_tickets    子チケット情報リスト
 * @property child_tickets_shop_products 子チケットのID
 * @property shops            販売箇所情報リスト
 * @property price_types      運賃種別
 * @property price_type_nums   運賃種別数
 * @property xinfo            チケット情報
 * @property wait_ticket      待ち受け画面情報
 * @property json             チケットJSON文字列(json)
 */
@JsonIgnoreProperties(ignoreUnknown=true)
data class Ticket (var ticket_code : String = "",
                   var ticket_product_code : String = "",
                   var ticket_type : String = "",
                   var ticket_product_name: String = "",
                   var ticket_product_name_ja: String = "",
                   var e_ticket_id   : String = "",
                   var provider_code : String = "",
                   var provider_name   : String = "",
                   var provider_name_ja : String = "",
                   var price: Int = 0,
                   var price_child: Int = 0,
                   var purchase_price: Int = 0,
                   var ticket_product_description : String = "",
                   var ticket_product_description_ja: String = "",
                   var section_info: String = "",
                   var section_info_ja: String = "",
                   var purchase_time: String = "",
                   var activate_time: String = "",
                   var expire_time: String = "",
                   var expire_time_in_millis: Long = 0L,
                   var expire_year: Int = 0,
                   var expire_month: Int = 0,
                   var expire_day: Int = 0,
                   var expire_day_of_week: String = "",
                   var expire_day_of_week_ja: String = "",
                   var expire_year_one_day: Int = 0,
                   var expire_month_one_day: Int = 0,
                   var expire_day_one_day: Int = 0,
                   var expire_day_of_week_one_day: String = "",
                   var expire_hm : String = "",
                   var beginning_use: String = "",
                   var available_day_type: Int = 0,
                   var available_days : ArrayList<String> = ArrayList(),
                   var available_days_text: String = "",
                   var available_days_text_ja: String = "",
                   var note: String = "",
                   var note_ja: String = "",
                   var beginning_use_disp: String = "",
                   var deadline_use_disp: String = "",
                   var purchase_num_min: Int = 0,
                   var purchase_num_max: Int = 0,
                   var num_adult: Int = 0,
                   var num_child: Int = 0,
                   var shop_product_code: String = "",
                   var layout_id: String = "",
                   var cancel_fee: Int = 0,
                   var layout_url: String = "",
                   var jtdata_url: String = "",
                   var child_tickets: ArrayList<Ticket> = ArrayList(),
                   var child_tickets_shop_products: ArrayList<ChildTicketsShopProduct> = ArrayList(),
                   var shops: ArrayList<Shop> = ArrayList(),
                   var price_types: ArrayList<PriceType> = ArrayList(),
                   var price_type_nums: HashMap<Int, Int> = HashMap(),
                   var xinfo: Xinfo = Xinfo(),
                   var wait_ticket: WaitTicket = WaitTicket(),
                   var json : String = "") {

    // This is the part of ticket_code before the first dash. It is recomputed on every read, so it
    // follows later changes to ticket_code.
    val ticketId : String
        get(){
            // split always returns at least one element, so index 0 never throws: "ABC-12-3" gives
            // "ABC", a code with no dash comes back whole, and an empty code gives "".
            return ticket_code.split("-")[0]
        }

    // Reports whether this instance holds a real ticket. A Ticket built from default arguments has
    // an empty ticket_code and so returns false here.
    fun has() : Boolean {
        // Only ticket_code is checked. A ticket with a non-empty code counts as present even when
        // e_ticket_id, provider_code and the other fields are still empty.
        return ticket_code.isNotEmpty()
    }
}
