/*
 * Central singleton for the MaaS ticket feature. It wraps JMTSDK calls in suspend functions and
 * listener-based calls, fills HTML ticket templates stored under dirPath, and keeps per-ticket
 * activation state in preferences. init must run first: it sets dirPath, restores the environment
 * flag and logs in, and every template path is built from dirPath. The page builders read the
 * shared myTicket, so a caller sets it before calling createTopHtml, createTicketDetailJson or
 * createShopProductHtml. Templates are filled by plain string replacement of {name} tokens, with
 * activation and expiry dates taken from the Queue preferences when present.
 */
package jp.co.draralor.japantransit.maas

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AlertDialog

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.common.CryptUtils
import jp.co.draralor.japantransit.common.FileUtils
import jp.co.draralor.japantransit.common.NOT_HAVE_EID
import jp.co.draralor.japantransit.common.Utils
import jp.co.draralor.japantransit.ex.Toast
import jp.co.draralor.japantransit.ex.doPreviousDay
import jp.co.draralor.japantransit.ex.formatString2
import jp.co.draralor.japantransit.ex.fromDate
import jp.co.draralor.japantransit.ex.getDay
import jp.co.draralor.japantransit.ex.getDayOfWeek
import jp.co.draralor.japantransit.ex.getDayOfWeekJa
import jp.co.draralor.japantransit.ex.getHHmm
import jp.co.draralor.japantransit.ex.getMonth
import jp.co.draralor.japantransit.ex.getYear
import jp.co.draralor.japantransit.ex.is0_4
import jp.co.draralor.japantransit.ex.isHoliday
import jp.co.draralor.japantransit.ex.isWeekDay
import jp.co.draralor.japantransit.ex.readHtml
import jp.co.draralor.japantransit.maas.jticket.AvailableDayType
import jp.co.draralor.japantransit.maas.jticket.ChildTicketsShopProduct
import jp.co.draralor.japantransit.maas.jticket.JTicketResponseData
import jp.co.draralor.japantransit.maas.jticket.Shop
import jp.co.draralor.japantransit.maas.jticket.Ticket
import jp.co.draralor.japantransit.maas.jticket.TicketUsageLogQuery
import jp.co.draralor.mobiletickets.JMTSDK
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MaaS {

    const val JMAAS_TICKET = "jmaas-ticket:"
    const val URL_ACTION = "app://"
    const val URL_ACTION_GOTO_PURCHASE = "goto_purchase"
    const val URL_ACTION_CANCEL_PURCHASE = "cancel_purchase"
    const val URL_ACTION_TICKET = "ticket"
    const val URL_ACTION_TICKET_TOP = "ticket_top"
    const val URL_ACTION_SHOW_SHOP_LIST = "show_shop_list"
    const val URL_ACTION_SHOW_SHOP_PRODUCT = "show_shop_product"
    const val URL_ACTION_SHOW_MAP_SEARCH = "show_map_search"
    const val URL_ACTION_READ_QR = "read_qr"
    const val URL_ACTION_SHOW_TIME_TABLE = "show_time_table"
    const val URL_ACTION_TRY_ACTIVATE = "try_activate"
    const val URL_ACTION_TRY_ACTIVATE_PASSCODE = "try_activate_passcode"
    const val URL_ACTION_ACTIVATE_TICKET = "activate_ticket"
    /**
     * The pre hosts are chosen when isPre is true and the release hosts otherwise, both for the
     * ticket site and for the JTicket API.
     */
    private const val JTICKET_STG_HOST = "ticket-api-stg.example"
    private const val JTICKET_PRE_HOST = "ticket-api-pre.example"
    private const val JTICKET_RELEASE_HOST = "ticket-api.example"
    private const val JTICKET_API_PATH = "/jti/api/"
    private const val TICKET_PRE_HOST = "ticket-pre.example"
    private const val TICKET_STG_HOST = "ticket-stg.example"
    private const val TICKET_RELEASE_HOST = "ticket.example"
    /**
     * top.html is the template with placeholders. createTopHtml writes the filled copy as
     * top2.html, and isTopHtml matches a URL containing either name.
     */
    const val FILE_TOP_HTML = "top.html"
    const val FILE_TOP2_HTML = "top2.html"
    const val FILE_CONFIG_JSON = "config.json"
    const val FILE_TICKET_DETAIL_JSON = "ticket_detail.json"

    enum class JTicketAPI {
        logout,
        gotoPurchase,
        gotoChange,
        getPurchasedTicketList,
        getPurchasedTickets,
        activateTicket,
        cancelPurchase;

        /**
         * Takes the string JTicketApiUrlFunction builds for this constant. Only
         * getPurchasedTicketList gets "&order=expire_time" appended; every other constant returns
         * that string unchanged.
         */
        fun getURL(context: Context): String {

            val url = JTicketApiUrlFunction(context)

            return when (this) {
                getPurchasedTicketList ->
                    "${url.invoke(this)}&order=expire_time"
                else -> {
                    url.invoke(this)
                }
            }
        }
    }

    const val SHOP_PRODUCT_CODE = "shop_product_code"
    const val TICKET_PRODUCT_CODE = "ticket_product_code"
    const val ACTIVATE_TIME = "activate_time"
    const val EXPIRE_TIME = "expire_time"
    const val QUERY_TIME_FORMAT = "yyyyMMddHHmmss"
    const val JTICKET_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss" //APIリクエストのパラメータを作成する用
    const val JTICKET_LOG_DATE_FORMAT = "yyyyMMddHHmmss" //ログ送信用の日時フォーマット
    const val NOT_ACTIVATED = "-"
    const val TICKET_TYPE_RIDE = "RIDE"
    const val TICKET_TYPE_EXCHG = "EXCHG"
    const val TICKET_TYPE_SET = "SET"
    const val TICKET_TYPE_DISCOUNT = "DISCOUNT"
    const val TICKET_TYPE_WAIT = "WAIT"
    const val PAY_METHOD_ALIPAY = "alipay"
    const val TICKET_LAYOUT_HEIGHT = 200
    const val LAT = "lat"
    const val LON = "lon"
    private const val HTTPS = "https"
    private const val STATUS_CODE_OK = "000"
    private const val STATUS_OK = 0
    private const val ACTIVATE_STATUS_CODE_OK = "134"
    private const val ACTIVATE_STATUS_OK = 134
    private const val VERSION_1_0 = "1.0"
    /**
     * lang is computed once, when the object is first initialized. getLang below re-reads Mlang on
     * every call, so it follows a language change made later in the session, and getTicketTopUrl
     * uses it.
     */
    val lang: String = if (Mlang.isMaaSSupportedLanguage()) {
        Mlang.getWebLang()
    } else {
        "en"
    }

    internal fun getLang(): String {
        return if (Mlang.isMaaSSupportedLanguage()) Mlang.getWebLang() else "en"
    }

    var collectedCancelFee = 0
    var rawJsonString = ""
    var dirPath = ""
    var jmtError: JMTError = JMTError()
    var rawErrorMessage = ""
    var myTickets = ArrayList<Ticket>()

    /**
     * myTicket is the ticket the page builders work on. createTopHtml, createTicketDetailJson and
     * createShopProductHtml read it instead of taking a parameter, so it must be assigned before
     * they run.
     */
    var myTicket = Ticket()
    var usedTickets = ArrayList<Ticket>()
    var ticketDetailLayoutUrl = ""
    /**
     * Infix of generated shop product page names. For child product code "P1" and shop product
     * "S2" the file is "P1_s_p_h_S2.html", which isShopProductHtml recognizes by this infix.
     */
    const val SHOP_PRODUCT_HTML = "_s_p_h_"

    // 1: pre, 2: stg
    @JvmStatic
    val belsavikMode: Int
        get() = if (belsavikModeFlg) {
            1
        } else {
            2
        }

    /**
     * MaaS 通信先を切り替える
     *
     * @param context
     * @param _belsavikMode
     */
    @JvmStatic
    fun setBelsavikMode(context: Context, _belsavikMode: Int) {

        // The flag is set first so isPre and getJMTSDKEnvironment see the new mode at once. The
        // stored value lets initBelsavikModeFlg restore it on the next start.
        // JMTSDK.setEnvironment is only called from init and isLoggedIn, so the SDK picks up the
        // change on the next of those calls.
        MaaS.setBelsavikModeFlg(_belsavikMode)

        P.setInt(context, "PREF_KEY_BELSAVIK_MODE", _belsavikMode)

        Toast.makeText(context, "接続先を ${if (_belsavikMode == 1) "pre" else "stg"} に変更しました。", Toast.LENGTH_SHORT).show()

    }

    /**
     * 別接続時は変数を上書き
     *
     * @param context
     */
    fun initBelsavikModeFlg(context: Context) {

        // The default is the current belsavikMode, so when nothing is stored the flag keeps its
        // present value.
        MaaS.setBelsavikModeFlg(P.getInt(context, "PREF_KEY_BELSAVIK_MODE", MaaS.belsavikMode))
    }

    /**
     * Starts false, which makes belsavikMode 2 until a stored mode is restored or set.
     */
    private var belsavikModeFlg = false

    /**
     * MaaS 通信先のフラグを設定する
     *
     * @param _belsavikMode
     */
    private fun setBelsavikModeFlg(_belsavikMode: Int) {

        // Values other than 1 and 2 leave the flag as it was.
        when (_belsavikMode) {
            1 -> belsavikModeFlg = true
            2 -> belsavikModeFlg = false
        }
    }

    private fun getTicketHost(context: Context): String {
        // Pre host for pre builds or when the switchable flag is on, release host otherwise.
        return if (isPre(context)) {
            TICKET_PRE_HOST
        } else {
            TICKET_RELEASE_HOST
        }
    }

    fun cacheClear(context: Context): Boolean {
        // Deletes the whole cache directory and then recreates it empty, so later template writes
        // have a parent directory. Any exception is printed and reported as false.
        return try {
            FileUtils.deleteDirectory(context, dirPath)
            Logger.d("$dirPath = ${File(dirPath).mkdirs()}")
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun getRootDirPath(ticket: Ticket): String {
        // dirPath ends in "/" after init, so layout_id "L1" gives "<dirPath>L1/L1". The layout id
        // appears twice, as a folder and a subfolder.
        return "$dirPath${ticket.layout_id}/${ticket.layout_id}"
    }

    fun getTopHtmlPath(ticket: Ticket): String {
        return "${getRootDirPath(ticket)}/$FILE_TOP_HTML"
    }

    fun existsTopHtml(ticket: Ticket): Boolean {
        return File(MaaS.getTopHtmlPath(ticket)).exists()
    }

    fun getRideTicketHtmlPath(ticket: Ticket): String {
        return "${getRootDirPath(ticket)}/ride_ticket_info.html"
    }

    fun existsRideTicketHtml(ticket: Ticket): Boolean {
        return File(MaaS.getRideTicketHtmlPath(ticket)).exists()
    }

    fun isTopHtml(url: String): Boolean {
        // Matches either file name anywhere in the URL, so query strings after the name do not
        // matter.
        return url.contains(FILE_TOP_HTML) || url.contains(FILE_TOP2_HTML)
    }

    fun getTicketTopPath(ticket: Ticket): String {
        // activated is "false" only when activate_time is exactly "-"; any other value, including
        // an empty one, gives "true".
        return "file://${getRootDirPath(ticket)}/$FILE_TOP_HTML?activated=${activated(ticket.activate_time)}"
    }

    fun getTicketTop2Path(ticket: Ticket): String {
        return "file://${getRootDirPath(ticket)}/$FILE_TOP2_HTML?activated=${activated(ticket.activate_time)}"
    }

    fun getTicketTop2Path(ticket: Ticket, activated_time: String, expire_time: String): String {
        // Both times go through maasTimeToMaaSWebQueryFormatString before being added as extra
        // query parameters after the activated flag.
        return getTicketTop2Path(ticket) + "&activated_time=${activated_time.maasTimeToMaaSWebQueryFormatString()}&expire_time=${expire_time.maasTimeToMaaSWebQueryFormatString()}"
    }

    fun createTicketDetailJson() {
        // Opened with append set to false, so each call replaces the file. The layout directory
        // must already exist, or FileWriter throws FileNotFoundException, which this method does
        // not catch.
        val fw = FileWriter("${getRootDirPath(myTicket)}/$FILE_TICKET_DETAIL_JSON", false)
        PrintWriter(BufferedWriter(fw)).apply {
            println(myTicket.json)
            close()
        }
        fw.close()
    }

    /**
     * top.html のプレースホルダーを置換して top2.html を作成する
     */
    fun createTopHtml() {
        // Reads the template from myTicket's layout folder. myTicket must already point at the
        // ticket whose layout was stored there.
        val path = getRootDirPath(MaaS.myTicket) + "/$FILE_TOP_HTML"
        Logger.d(path)

        var html = File(path).readHtml()
                .replace("{ticket_name}", MaaS.myTicket.ticket_product_name)
                .replace("{ticket_name_ja}", MaaS.myTicket.ticket_product_name_ja)
        // Each price type fills four tokens. For price_type "adult" they are {price_name_adult},
        // {price_name_adult_ja}, {price_adult} and {num_adult}. The closing brace keeps
        // {price_name_adult} from matching inside {price_name_adult_ja}, so the order of these
        // replacements does not matter.
        MaaS.myTicket.price_types.forEach {
            html = html.replace("{price_name_" + it.price_type + "}", it.name)
                    .replace("{price_name_${it.price_type}_ja}", it.name_ja)
                    .replace("{price_" + it.price_type + "}", it.price.toString())
                    .replace("{num_" + it.price_type + "}", it.num.toString())
        }

        val replacedHtml = html.replace("{jtdata_url}", MaaS.myTicket.jtdata_url)

        // The filled page goes to top2.html beside the template, overwriting any earlier copy.
        // top.html itself stays unchanged, so this can be run again.
        val fw = FileWriter("${getRootDirPath(myTicket)}/${FILE_TOP2_HTML}", false)
        PrintWriter(BufferedWriter(fw)).apply {
            println(replacedHtml)
            close()
        }
        fw.close()
    }

    fun replaceRideTicketHtml(context: Context, base: String, ticket: Ticket, childTicket: Ticket, date: Date?): String {

        // Parent ticket fields fill the name, code and price tokens. childTicket supplies the
        // child name and is the key for the activation and expiry times read from Queue. date is
        // only the fallback expiry when no expiry is stored for the child.
        var replacedHTML = base.replace("{ticket_code}", ticket.ticket_code)
                .replace("{ticket_id}", ticket.ticketId)
                .replace("{ticket_name}", ticket.ticket_product_name)
                .replace("{ticket_name_ja}", ticket.ticket_product_name_ja)
                .replace("{provider_name}", ticket.provider_name)
                .replace("{provider_name_ja}", ticket.provider_name_ja)

        ticket.price_types.forEach {
            replacedHTML = replacedHTML
                    .replace("{price_name_" + it.price_type + "}", it.name)
                    .replace("{price_name_" + it.price_type + "_ja}", it.name_ja)
                    .replace("{price_" + it.price_type + "}", it.price.toString())
                    .replace("{num_" + it.price_type + "}", it.num.toString())
        }

        replacedHTML = replacedHTML.replace("{child_ticket_name}", childTicket.ticket_product_name)
                .replace("{child_ticket_name_ja}", childTicket.ticket_product_name_ja)

        // Queue returns "-" when no expiry was stored, so isActivated is false and the expiry
        // falls back to date through fromDate.
        val expireTime = Queue.getActivatedExpireTime(context, childTicket.ticket_code)
        val expireDate =
                if (MaaS.isActivated(expireTime))
                    MaaS.cnvMaaSTimeToCalendar(expireTime)
                else
                    Calendar.getInstance().fromDate(date)

        // {expire_time} が無いとき、0〜4時は前日の日付とする
        if (!replacedHTML.contains("{expire_time}")) {
            if (expireDate.is0_4()) {
                expireDate.doPreviousDay()
            }
        }

        // This runs after the 0 to 4 o'clock check above, because that check needs {expire_time}
        // still present in the template. All expire fields below read the same expireDate.
        replacedHTML = replacedHTML.replace("{expire_year}", expireDate.getYear().toString())
                .replace("{expire_month}", expireDate.getMonth().toString())
                .replace("{expire_day}", expireDate.getDay().toString())
                .replace("{expire_day_of_week}", expireDate.getDayOfWeek(context))
                .replace("{expire_day_of_week_ja}", expireDate.getDayOfWeekJa())
                .replace("{expire_time}", expireDate.getHHmm())

        // Looked up by the child code alone, without a shop product code. With nothing stored, the
        // activation fields show the current time.
        val activateTime = Queue.getActivateTime(context, childTicket.ticket_code)

        val activateDate =
                if (MaaS.isActivated(activateTime))
                    MaaS.cnvMaaSTimeToCalendar(activateTime)
                else
                    Calendar.getInstance()

        return replacedHTML.replace("{activate_year}", activateDate.getYear().toString())
                .replace("{activate_month}", activateDate.getMonth().toString())
                .replace("{activate_day}", activateDate.getDay().toString())
                .replace("{activate_day_of_week}", activateDate.getDayOfWeek(context))
                .replace("{activate_day_of_week_ja}", activateDate.getDayOfWeekJa())
                .replace("{activate_time}", activateDate.getHHmm())
    }

    /**
     * Builds the page for one shop product of a child ticket from the "ticket_<type>.html"
     * template, writes it under myTicket's layout folder and opens it in MaaSWebActivity. The
     * product is chosen by index, or by shop_product_code when the index is negative. Any guard
     * that fails returns without writing or opening anything.
     */
    fun createShopProductHtml(context: Context, childTicket: Ticket, _position: Int, shop_product_code: String, childTicketsShopProduct: ChildTicketsShopProduct, _activated_time: String = "") {
        if (!(childTicket.has() && childTicketsShopProduct.has())) {
            return
        }

        // Stops when there is neither a usable index nor a code, or when the index is at or past
        // the end of the list. An index past the end is rejected even when a code is also given.
        if ((_position < 0 && shop_product_code.isEmpty()) || _position >= childTicketsShopProduct.shop_products.size) {
            // 無効な位置
            return
        }

        val path = getRootDirPath(myTicket) + "/ticket_${childTicket.ticket_type}.html"
        Logger.d(path)

        val html = File(path).readHtml()

        // After the guard above, only a negative _position reaches -1 here; a valid index is used
        // as is.
        var current_position = if (_position < 0 || _position >= childTicketsShopProduct.shop_products.size) -1 else _position

        // Searches by code only when no index was usable. For example, _position -1 with code
        // "SP2" over products [SP1, SP2] selects index 1. A code that is not found leaves -1, and
        // the method returns below.
        if ((current_position == -1) && (shop_product_code.isNotEmpty())) {
            for (i in 0 until childTicketsShopProduct.shop_products.size) {
                if (childTicketsShopProduct.shop_products[i].shop_product_code == shop_product_code) {
                    current_position = i
                    break
                }
            }
        }

        if (current_position == -1) {
            return
        }

        val shopProduct = childTicketsShopProduct.shop_products[current_position]
        var shop = Shop()
        // Takes the first shop in myTicket whose shop_code matches the product's. If none matches,
        // shop stays a fresh Shop() and the has() check below decides whether to stop.
        run breaking@{
            myTicket.shops.forEach {
                if (it.shop_code == shopProduct.shop_code) {
                    shop = it
                    return@breaking
                }
            }
        }

        if (!shop.has()) {
            return
        }

        var replacedHTML = html.replace("{ticket_name}", myTicket.provider_name)
                .replace("{ticket_name_ja}", myTicket.provider_name_ja)

        myTicket.price_types.forEach {
            Logger.d("price_type = $it")
            replacedHTML = replacedHTML.replace("{price_name_" + it.price_type + "}", it.name)
                    .replace("{price_name_" + it.price_type + "_ja}", it.name_ja)
                    .replace("{price_" + it.price_type + "}", it.price.toString())
                    .replace("{num_" + it.price_type + "}", it.num.toString())
        }

        // The id tokens are the part of each code before the first "-", so "1234-5" gives "1234".
        // A code with no "-" is used whole.
        replacedHTML = replacedHTML.replace("{ticket_code}", myTicket.ticket_code)
                .replace("{ticket_id}", myTicket.ticket_code.split("-")[0])
                .replace("{child_ticket_code}", childTicket.ticket_code)
                .replace("{child_ticket_id}", childTicket.ticket_code.split("-")[0])
                .replace("{child_ticket_name}", childTicket.ticket_product_name)
                .replace("{child_ticket_name_ja}", childTicket.ticket_product_name_ja)
                .replace("{child_layout_id}", childTicket.layout_id)
                .replace("{shop_code}", shop.shop_code)
                .replace("{shop_id}", shop.shop_code)
                .replace("{shop_name}", shop.shop_name)
                .replace("{shop_name_ja}", shop.shop_name_ja)
                .replace("{address}", shop.address)
                .replace("{address_ja}", shop.address_ja)
                .replace("{phone}", shop.phone)
                .replace("{lat}", shop.lat.toString())
                .replace("{lon}", shop.lon.toString())
                .replace("{access}", shop.access)
                .replace("{access_ja}", shop.access_ja)
                .replace("{opening_hours}", shop.opening_hours)
                .replace("{opening_hours_ja}", shop.opening_hours_ja)
                .replace("{regular_day_off}", shop.regular_day_off)
                .replace("{regular_day_off_ja}", shop.regular_day_off_ja)
                .replace("{shop_description}", shop.description)
                .replace("{shop_description_ja}", shop.description_ja)
                .replace("{website_url}", shop.website_url)
                .replace("{shop_product_code}", shopProduct.shop_product_code)
                .replace("{shop_product_id}", shopProduct.shop_product_code.split("-")[0])
                .replace("{shop_product_name}", shopProduct.shop_product_name)
                .replace("{shop_product_name_ja}", shopProduct.shop_product_name_ja)
                .replace("{shop_product_description}", shopProduct.description)
                .replace("{shop_product_description_ja}", shopProduct.description_ja)
                .replace("{jtdata_url}", myTicket.jtdata_url)

        // Keyed by the child code plus the child's own shop product code, so each shop product of
        // a ticket has its own stored activation time.
        val activateTime = Queue.getActivateTime(context, childTicket.ticket_code, childTicket.shop_product_code)

        // The stored time wins unless it is "-" and the caller passed _activated_time. An empty
        // _activated_time always keeps the stored value, even "-".
        val activatedTime = if (_activated_time.isEmpty() || activateTime != NOT_ACTIVATED) activateTime else _activated_time

        // The query fragment is added only for a real time. "-" or an empty value adds nothing.
        val activated_time = if (MaaS.isActivated(activatedTime)) {

            "&activated_time=" + activatedTime.maasTimeToMaaSWebQueryFormatString()

        } else {

            ""
        }

        Logger.d("activate_time = $activatedTime, activated_time = $activated_time")

        // Named from the child product code, the infix and the shop product code, so each product
        // of each child ticket gets its own page file.
        val path2 = "${getRootDirPath(myTicket)}/${childTicket.ticket_product_code}${SHOP_PRODUCT_HTML}${shopProduct.shop_product_code}.html"

        val fw = FileWriter(path2, false)
        PrintWriter(BufferedWriter(fw)).apply {
            println(replacedHTML)
            close()
        }
        fw.close()

        // The page is opened through a file URL whose query carries auth_type, the activated flag,
        // the optional activated_time, the parent's expiry and the shop product code.
        val intent = Intent(context, MaaSWebActivity::class.java)
        intent.putExtra("code", 1)
        intent.putExtra("title", shop.shop_name)
        intent.putExtra("url", "file://${path2}?auth_type=${shopProduct.auth_type}&activated=${MaaS.activated(childTicket.activate_time)}" +
                "${activated_time}" +
                "&expire_time=${myTicket.expire_time.maasTimeToMaaSWebQueryFormatString()}" +
                "&shop_product_code=${shopProduct.shop_product_code}"
        )

        context.startActivity(intent)
    }

    /**
     * Fills the ride ticket info page of a single ticket, including its numbered child tickets
     * and, when present, trip details from xinfo. Activation and expiry times are looked up in
     * Queue under this ticket's own code.
     */
    fun replaceToRideTicketInfoHtml(context: Context, htmlString: String, ticket: Ticket, date: Date?): String {
        var replacedHTML = htmlString.replace("{ticket_code}", ticket.ticket_code)
        val splitStrings = ticket.ticket_code.split("-")
        replacedHTML = replacedHTML.replace("{ticket_id}", splitStrings[0])
                .replace("{ticket_name}", ticket.ticket_product_name)
                .replace("{ticket_name_ja}", ticket.ticket_product_name_ja)
                .replace("{provider_name}", ticket.provider_name)
                .replace("{provider_name_ja}", ticket.provider_name_ja)
                .replace("{num_adult}", ticket.num_adult.toString())
                .replace("{num_child}", ticket.num_child.toString())

        ticket.price_types.forEach {
            replacedHTML = replacedHTML
                    .replace("{price_name_" + it.price_type + "}", it.name)
                    .replace("{price_name_" + it.price_type + "_ja}", it.name_ja)
                    .replace("{price_" + it.price_type + "}", it.price.toString())
                    .replace("{num_" + it.price_type + "}", it.num.toString())
        }
        // Child tickets are numbered from 1 in list order, so the second child fills
        // {child_ticket_name_2} and {child_ticket_name_2_ja}.
        var i = 0
        ticket.child_tickets.forEach {
            i++
            replacedHTML = replacedHTML.replace("{child_ticket_name_$i}", it.ticket_product_name)
                    .replace("{child_ticket_name_${i}_ja}", it.ticket_product_name_ja)
        }

        // Without a stored expiry, the expiry shows date, and the 0 to 4 o'clock shift below
        // applies only when the template has no {expire_time}.
        val expireTime = Queue.getActivatedExpireTime(context, ticket.ticket_code)
        val expireDate =
                if (MaaS.isActivated(expireTime))
                    MaaS.cnvMaaSTimeToCalendar(expireTime)
                else
                    Calendar.getInstance().fromDate(date)

        // {expire_time} が無いとき、0〜4時は前日の日付とする
        if (!replacedHTML.contains("{expire_time}")) {
            if (expireDate.is0_4()) {
                expireDate.doPreviousDay()
            }
        }

        replacedHTML = replacedHTML.replace("{expire_year}", expireDate.getYear().toString())
                .replace("{expire_month}", expireDate.getMonth().toString())
                .replace("{expire_day}", expireDate.getDay().toString())
                .replace("{expire_day_of_week}", expireDate.getDayOfWeek(context))
                .replace("{expire_day_of_week_ja}", expireDate.getDayOfWeekJa())
                .replace("{expire_time}", expireDate.getHHmm())

        val activateTime = Queue.getActivateTime(context, ticket.ticket_code)

        // Fallback order is the time stored in Queue, then the ticket's own activate_time, then
        // the current time.
        val activateDate =
                if (MaaS.isActivated(activateTime))
                    MaaS.cnvMaaSTimeToCalendar(activateTime)
                else
                    if (MaaS.isActivated(ticket.activate_time))
                        MaaS.cnvMaaSTimeToCalendar(ticket.activate_time)
                    else
                        Calendar.getInstance()

        replacedHTML = replacedHTML.replace("{activate_year}", activateDate.getYear().toString())
                .replace("{activate_month}", activateDate.getMonth().toString())
                .replace("{activate_day}", activateDate.getDay().toString())
                .replace("{activate_day_of_week}", activateDate.getDayOfWeek(context))
                .replace("{activate_day_of_week_ja}", activateDate.getDayOfWeekJa())
                .replace("{activate_time}", activateDate.getHHmm())

        val xinfo = ticket.xinfo

        // Each depart token, year, month, day, weekday and time, receives the whole depart_time
        // string unchanged.
        if (xinfo.has()) {
            replacedHTML = replacedHTML.replace("{xinfo.trip_name}", xinfo.trip_name)
                    .replace("{xinfo.depart_year}", xinfo.depart_time)
                    .replace("{xinfo.depart_month}", xinfo.depart_time)
                    .replace("{xinfo.depart_day}", xinfo.depart_time)
                    .replace("{xinfo.depart_day_of_week}", xinfo.depart_time)
                    .replace("{xinfo.depart_time}", xinfo.depart_time)
                    .replace("{xinfo.depart_name}", xinfo.depart_name)
                    .replace("{xinfo.arrive_name}", xinfo.arrive_name)
                    .replace("{xinfo.reserve_number}", xinfo.reserve_number.toString())
                    .replace("{xinfo.reserve_name}", xinfo.reserve_name)
                    .replace("{xinfo.passenger_1.name}", xinfo.passengers[0].name)
            // Passengers are numbered from 1, matching {xinfo.passenger_1.name} for the first
            // entry above.
            var passengerNo = 0
            xinfo.passengers.forEach {
                passengerNo++
                replacedHTML = replacedHTML.replace("{xinfo.passenger_$passengerNo.name}", it.name)
                        .replace("{xinfo.passenger_$passengerNo.gender}", it.gender)
                        .replace("{xinfo.passenger_$passengerNo.age}", it.age.toString())
            }
        }
        return replacedHTML
    }

    fun isShopProductHtml(url: String): Boolean {
        return url.contains(MaaS.SHOP_PRODUCT_HTML)
    }

    fun showErrorDialog(context: Context, message: String) {
        showErrorDialog(context, message, null)
    }

    /**
     * With an error, the message is prefixed by the error code and description and a copy button
     * is added. The null check is the is JMTError test.
     */
    fun showErrorDialog(context: Context, message: String, error: JMTError?) {
        AlertDialog.Builder(context).apply {
            val text = StringBuilder()
            if (error is JMTError) {
                text.append(context.getString(R.string.error) + ": " + error.code + "\n")
                text.append(error.description + "\n\n")
            }
            setMessage(text.append(message).toString())
            setPositiveButton(context.getString(R.string.ok), null)
            if (error is JMTError) {
                setNeutralButton(context.getString(R.string.copy_to_clipboard)) { _, _ ->
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The copied text holds the code, description and message, so it matches what
                    // the dialog shows.
                    clipboard.setPrimaryClip(ClipData.newPlainText("error", "${error.code}\n${error.description}\n\n$message"))
                }
            }
            show()
        }
    }

    fun showMessageDialog(context: Context, message: String) {
        AlertDialog.Builder(context).apply {
            setMessage(message)
            setPositiveButton(context.getString(R.string.ok), null)
            show()
        }
    }

    /**
     * Shows nothing unless context is an Activity that is not finishing. The OK button starts
     * reLogin with the same eid and deviceSwitch.
     */
    fun showReLoginDialog(context: Context, eid: String, deviceSwitch: Boolean = false) {
        (context as? Activity)?.let { activity ->
            if (!activity.isFinishing) {
                AlertDialog.Builder(activity).apply {
                    setMessage(context.getString(R.string.it_is_necessary_to_synchronize_the_ticket__do_you_want_to_synchronize_))
                    setPositiveButton(context.getString(R.string.ok)) { _, _ ->
                        reLogin(context, eid, deviceSwitch)
                    }
                    setNegativeButton(context.getString(R.string.close), null)
                    show()
                }
            }
        }
    }

    /**
     * Runs on the Default dispatcher and returns the Job without waiting. The result dialog is
     * shown on Main, where AlertDialog must be built, and only a login result of 0 counts as
     * success.
     */
    internal fun reLogin(context: Context, eid: String, deviceSwitch: Boolean): Job = GlobalScope.launch(Dispatchers.Default) {
        // The SDK refuses a login while logged in (10021), so log out first as the other re-login paths do.
        logout()
        val result = login(context, eid, deviceSwitch)
        withContext(Dispatchers.Main) {
            if (result == 0) {
                showSyncSuccessDialog(context)
            } else {
                showSyncFailedDialog(context)
            }
        }
    }

    /**
     * Like the other dialog helpers, it silently shows nothing for a non-Activity context or a
     * finishing Activity.
     */
    internal fun showSyncSuccessDialog(context: Context) {
        (context as? Activity)?.let { activity ->
            if (!activity.isFinishing) {
                AlertDialog.Builder(activity).apply {
                    setMessage(context.getString(R.string.succeeded_to_process_ticket_synchronization_))
                    setPositiveButton(context.getString(R.string.ok), null)
                    show()
                }
            }
        }
    }

    internal fun showSyncFailedDialog(context: Context) {
        (context as? Activity)?.let { activity ->
            if (!activity.isFinishing) {
                AlertDialog.Builder(activity).apply {
                    setMessage(context.getString(R.string.failed_to_process_ticket_synchronization_))
                    setPositiveButton(context.getString(R.string.ok), null)
                    show()
                }
            }
        }
    }

    fun getJMTSDKEnvironment(context: Context): Int {

        // Build type 0 or 1 fixes the environment. Other builds follow the switchable flag, which
        // gives 1 for pre and 2 for stg, the same as belsavikMode.
        val environment = when (Utils.buildType(context)) {
            0 -> 0
            1 -> 1
            else -> {
                if (belsavikModeFlg) {
                    1
                } else {
                    2
                }
            }
        }

        // The returned value is the one init and isLoggedIn pass to JMTSDK.setEnvironment.
        Logger.d("JMTSDK.setEnvironment(environment = $environment)")

        return environment
    }

    fun isPre(context: Context): Boolean {
        // A pre build always counts as pre. Other builds count as pre when the switchable flag is
        // on, which is mode 1.
        return Utils.isPreBuild(context) || belsavikModeFlg
    }

    @Suppress("SimpleRedundantLet")
    @JvmStatic
    suspend fun init(application: Application, deviceSwitch: Boolean = false): Int {

        // The work runs in GlobalScope.async and is awaited, so the caller suspends until login
        // finishes. The result is 0 when already logged in or after a successful login,
        // NOT_HAVE_EID when no eid is stored, and otherwise the code from login.
        return GlobalScope.async {

            val context = application.applicationContext

            // The trailing "/" is needed by getRootDirPath, which appends the layout id directly.
            dirPath = FileUtils.getDataDir(context) + "maasdir/"
            File(dirPath).let { dir ->
                if (!dir.exists()) {
                    Logger.d("$dirPath = ${dir.mkdirs()}")
                }
            }

            // The stored mode must be restored before the environment is chosen, because
            // getJMTSDKEnvironment reads belsavikModeFlg.
            MaaS.initBelsavikModeFlg(context)

            // The environment is set before JMTSDK.init, the same order isLoggedIn uses.
            JMTSDK.setEnvironment(getJMTSDKEnvironment(context))

            JMTSDK.init(application)
                    .let {
                        Logger.d("JMTSDK.init = $it, isLoggedIn = ${JMTSDK.isLoggedIn()}")
                    }

            JMTSDK.setTicketInfoPriceColor("#00000000")

            if (JMTSDK.isLoggedIn()) return@async 0

            // Only reached when the SDK is not logged in. Login needs the eid that CryptUtils
            // keeps for this device.
            val myEid = CryptUtils.getEid(context)
            if (myEid.isEmpty()) {
                return@async NOT_HAVE_EID
            }

            // The splash and My Page both call init at start: a login of the other one that ends
            // after the check above makes this one answer 10021 (already logged in).
            return@async MaaS.login(context, myEid, deviceSwitch).let { if (it == JMTError.ALREADY_LOGGED_IN) 0 else it }
        }.await()
    }

    fun isLoggedIn(application: Application): Boolean {
        // Re-applies the environment and SDK init on every call, so it can be used without init
        // having run first.
        JMTSDK.setEnvironment(getJMTSDKEnvironment(application.applicationContext))
        JMTSDK.init(application)
        JMTSDK.setTicketInfoPriceColor("#00000000")
        return JMTSDK.isLoggedIn().also {
            Logger.d("maas: $it")
        }
    }

    /**
     * Returns whatever loginTask returns. init and reLogin treat 0 as success.
     */
    suspend fun login(context: Context, eid: String, deviceSwitch: Boolean): Int = GlobalScope.async {
        loginTask(context, eid, deviceSwitch)
    }.await()

    suspend fun logout(): Int {

        // Returns -1 unless LogoutListener writes another result. latch.await blocks the calling
        // thread, not just the coroutine, until the listener counts the latch down.
        val result = Ref.IntRef()
        result.element = -1

        val latch = Ref.ObjectRef<CountDownLatch>()
        latch.element = CountDownLatch(1)

        JMTSDK.logout(LogoutListener(result, latch))

        latch.element.await()

        return result.element
    }

    suspend fun getDeviceId(context: Context) = JMTSDK.getDeviceId(GetDeviceIdListener(context))

    suspend fun getDeviceId(listener: Listener<String?>) = JMTSDK.getDeviceId(listener)

    suspend fun syncWallet(context: Context) = GlobalScope.async(Dispatchers.Default) {
        syncWalletTask(context)
    }.await()

    /**
     * Several SDK calls have two forms: one takes the caller's listener, and a suspend form passes
     * a fixed listener class instead.
     */
    fun getTicketValidFrom(ticketId: String, listener: Listener<Date?>) = JMTSDK.getTicketValidFrom(ticketId, listener)

    suspend fun getTicketValidFrom(ticketId: String) = JMTSDK.getTicketValidFrom(ticketId, TicketValidFromListener())

    fun getTicketValidTo(ticketId: String, listener: Listener<Date?>) = JMTSDK.getTicketValidTo(ticketId, listener)

    fun activateTicket(ticketId: String, listener: Listener<Boolean?>) = JMTSDK.activateTicket(ticketId, listener)

    suspend fun activateTicket(ticketId: String) = JMTSDK.activateTicket(ticketId, ActivateTicketListener())

    fun showTicket(context: Context, ticketId: String) = JMTSDK.showTicket(context, ticketId)

    fun showTicket(context: Context, ticketId: String, layout: String, height: Int) {
        JMTSDK.showTicket(context, ticketId, layout, height)
    }

    suspend fun setTicketInfoPriceColor(color: String) = JMTSDK.setTicketInfoPriceColor(color)

    suspend fun setTicketInfoPriceColorToDefault() = JMTSDK.setTicketInfoPriceColorToDefault()

    suspend fun purchaseTest() = JMTSDK.purchaseTest(PurchaseTestListener())

    suspend fun getTicketId(): String {

        // Same latch pattern as logout. The result stays empty unless TicketIdListener sets it
        // before counting down, and the thread blocks until then.
        val ticketId = Ref.ObjectRef<String>()
        ticketId.element = ""

        val latch = CountDownLatch(1)

        JMTSDK.getTicketIdTest(TicketIdListener(ticketId, latch))

        latch.await()

        return ticketId.element
    }

    fun showJMTError(tag: String, e: JMTError) {
        Logger.d(
                "$tag" +
                        "\ndomain = ${e.domain}" +
                        "\ncode = ${e.code}" +
                        "\ndescription = ${e.description}" +
                        "\ncustomerMessage = ${e.customerMessage}" +
                        "\nshouldContactCustomerServices = ${e.shouldContactCustomerServices}"
        )
        // Only the description is kept in rawErrorMessage; the other fields are just logged.
        MaaS.rawErrorMessage = e.description
    }

    /**
     * JTicket API のホスト名
     *
     * @return jticket host
     */
    fun getJTicketApiHost(context: Context): String {

        // Same rule as getTicketHost: the pre API host when isPre is true, release otherwise.
        return if (isPre(context)) {
            JTICKET_PRE_HOST
        } else JTICKET_RELEASE_HOST
    }

    fun getJTicketApiDgdate(context: Context): String {
        // Empty for pre, or when the preference is off (the default). Otherwise it is the current
        // time formatted by formatString2 as a number followed by four zero-padded two-digit
        // fields.
        return if (isPre(context) || !P.getBoolean(context, "PREF_KEY_JTICKET_API_ADD_DGDATE_TO_REQUEST", false)) {
            ""
        } else {
            Calendar.getInstance().formatString2("%d%02d%02d%02d%02d")
        }
    }

    suspend fun logout(context: Context, eid: String) = GlobalScope.async {
        // Unlike the no-argument logout, this goes through logoutTask with the context and eid.
        logoutTask(context, eid)
    }.await()

    /**
     * All filters default to empty strings, which are passed on to getPurchasedTicketListTask as
     * they are.
     */
    suspend fun getPurchasedTicketList(context: Context, from_date: String = "", to_date: String = "", provider_code: String = "", order: String = "") = GlobalScope.async(Dispatchers.Default) {
        getPurchasedTicketListTask(context, from_date, to_date, provider_code, order)
    }.await()

    fun setFirstPurchasedTicketFlg(context: Context) {
        // Stores false, so getFirstPurchasedTicketFlg returns true only until this has been called
        // once.
        P.setBoolean(context, "PREF_KEY_MAAS_TICKET_FIRST_FLG", false)
    }

    fun getFirstPurchasedTicketFlg(context: Context): Boolean {

        val isFirst = P.getBoolean(context, "PREF_KEY_MAAS_TICKET_FIRST_FLG", true)

        Logger.d("first: ${if (isFirst) "yes" else "no"}")

        return isFirst
    }

    suspend fun isNotFirst(context: Context) = GlobalScope.async(Dispatchers.Default) {
        isNotFirstTask(context)
    }.await()

    /**
     * Passes empty lat and lon to the full overload.
     */
    suspend fun activateTicket(context: Context, ticket_code: String, shop_product_code: String = "", activate_time: String = "") = activateTicket(context, "", "", ticket_code, shop_product_code, activate_time)

    suspend fun activateTicket(context: Context, lat: String = "", lon: String = "", ticket_code: String, shop_product_code: String = "", activate_time: String = "") = GlobalScope.async {
        activateTicketTask(context, lat, lon, ticket_code, shop_product_code, activate_time)
    }.await()

    suspend fun getPurchasedTickets(context: Context, ticket_code: String) = GlobalScope.async(Dispatchers.Default) {
        getPurchasedTicketsTask(context, ticket_code)
    }.await()

    suspend fun getPurchasedTicketDetailLayoutUrl(context: Context, ticket_code: String): Int = GlobalScope.async(Dispatchers.Default) {
        getPurchasedTicketDetailLayoutUrlTask(context, ticket_code)
    }.await()

    suspend fun getTicketLayoutFile(context: Context, urlString: String): Int = GlobalScope.async(Dispatchers.Default) {
        getTicketLayoutFileTask(context, urlString)
    }.await()

    suspend fun cancelPurchase(context: Context, ticket_code: String, eid: String) = GlobalScope.async {
        cancelPurchaseTask(context, ticket_code, eid)
    }.await()

    fun activated(activate_time: String) = if (activate_time == NOT_ACTIVATED) "false" else "true"

    /**
     * Unlike activated, an empty string counts as not activated here.
     */
    fun isActivated(activate_time: String): Boolean {
        return activate_time.isNotEmpty() && activate_time != NOT_ACTIVATED
    }

    fun getActivatePrefKey(e_ticket_id: String): String {
        // For ticket "T1" the key is "T1_JMTSDK".
        return "${e_ticket_id}_JMTSDK"
    }

    /**
     * 現在時刻を yyyy-MM-dd HH:mm:ss 形式の文字列で返す
     *
     * @return
     */
    fun nowTime(): String {
        // Formats in Locale.JAPAN with the default time zone. cnvMaaSTimeToCalendar parses the
        // same pattern, so values round-trip between the two.
        val jTime = SimpleDateFormat(JTICKET_TIME_FORMAT, Locale.JAPAN)
        val calendar = Calendar.getInstance()

        return jTime.format(calendar.time)
    }

    /**
     * yyyy-MM-dd HH:mm:ss 形式の時刻文字列を Calendar に変換する
     *
     * @param _time
     * @return Calendar
     */

    fun cnvMaaSTimeToCalendar(_time: String): Calendar {

        return Calendar.getInstance().also {
            // SimpleDateFormat.parse throws ParseException on input such as "-" or "", so callers
            // must check isActivated first or catch, as isValid does.
            it.time = SimpleDateFormat(JTICKET_TIME_FORMAT, Locale.JAPAN).parse(_time)
        }
    }

    /**
     * 今日が利用可能日かどうか（負の値は指定した曜日を除外する）
     *
     * @param available_day_type
     * @return
     */
    fun isAvailableTicket(available_day_type: Int): Boolean {

        val todaysCalendar = Calendar.getInstance()
        // Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), and subtracting one gives the 0 to
        // 6 index of the day in AvailableDayType (Sun..Sat).
        var dayOfWeek = AvailableDayType.values()[todaysCalendar.get(Calendar.DAY_OF_WEEK) - 1].rawValue // -1 MaaS is (0~6)/ Java is (1~7)

        // Holiday is checked first, so a holiday that falls on a weekday adds only the Holiday
        // flag. At most one of the two extra flags is added.
        if (todaysCalendar.isHoliday()) {
            dayOfWeek += AvailableDayType.Holiday.rawValue
        } else if (todaysCalendar.isWeekDay()) {
            dayOfWeek += AvailableDayType.Week.rawValue
        }

        // Zero or negative means excluded days: the negated mask must share no bit with today's
        // flags. Positive means allowed days: at least one bit must be shared. Zero therefore
        // allows every day.
        return if (available_day_type <= 0) {
            available_day_type.times(-1).and(dayOfWeek) == 0
        } else {
            available_day_type.and(dayOfWeek) != 0
        }
    }

    fun getTotalCancelFee(ticket: Ticket): Int {

        // Sums num times cancel_fee over the price types. Two at 100 plus one at 50 gives 250; no
        // price types gives 0.
        var total = 0

        ticket.price_types.forEach {
            total += it.num * it.cancel_fee
        }

        return total
    }

    fun isCoupon(ticket: Ticket): Boolean {
        return ticket.ticket_type == TICKET_TYPE_DISCOUNT
    }

    fun isWaitTicket(ticket: Ticket): Boolean {
        // The type alone is not enough; the ticket also needs wait_ticket data.
        return ticket.ticket_type == TICKET_TYPE_WAIT && ticket.wait_ticket.has()
    }

    fun isAlipay(ticket: Ticket): Boolean {
        return ticket.wait_ticket.has() && ticket.wait_ticket.pay_method == PAY_METHOD_ALIPAY
    }

    fun isValid(ticket: Ticket): Boolean {

        try {

            val nowCalendar = Calendar.getInstance()

            // Parsed before the branch, so an unparsable expire_time makes even an activated
            // ticket invalid.
            val expireCalendar = cnvMaaSTimeToCalendar(ticket.expire_time)

            if (isActivated(ticket.activate_time)) {

                val activatedTimeMillis = cnvMaaSTimeToCalendar(ticket.activate_time).timeInMillis
                val expireTimeMillis = expireCalendar.timeInMillis
                val nowTimeMillis = nowCalendar.timeInMillis

                if (activatedTimeMillis > nowTimeMillis || expireTimeMillis < nowTimeMillis) {
                    return false
                }
            } else {
                if (nowCalendar.timeInMillis > expireCalendar.timeInMillis) return false
            }

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }

    fun getLatPrefKey(ticket_code: String): String {
        // For ticket "T1" this gives "T1lat", and getLonPrefKey gives "T1lon".
        return "${ticket_code}${LAT}"
    }

    fun getLonPrefKey(ticket_code: String): String {
        return "${ticket_code}${LON}"
    }

    fun saveTicketUsageLog(context: Context, query: TicketUsageLogQuery) {

        // The whole log is stored as one JSON array in a single preference. Each call reads it,
        // appends one query and writes the whole array back. An empty stored value starts a new
        // list.
        var list = arrayListOf<TicketUsageLogQuery>()

        val value = P.getString(context, "PREF_KEY_MAAS_TICKET_USAGE_LOG")

        if (value.isNotEmpty()) {
            list = ObjectMapper().readValue(value, object : TypeReference<ArrayList<TicketUsageLogQuery>>() {})
        }

        list.add(query)

        val cnvString = ObjectMapper().writeValueAsString(list)

        P.setString(context, "PREF_KEY_MAAS_TICKET_USAGE_LOG", cnvString)
    }

    fun saveLatLon(context: Context, lat: Long, lon: Long, ticket_code: String) {
        // The keys are the ticket code plus "lat" or "lon", as built by getLatPrefKey and
        // getLonPrefKey.
        P.setString(context, getLatPrefKey(ticket_code), "$lat")
        P.setString(context, getLonPrefKey(ticket_code), "$lon")
    }

    suspend fun sendTicketUsageLog(context: Context, query: TicketUsageLogQuery) = GlobalScope.async(Dispatchers.Default) {
        sendTicketUsageLogTask(context, query)
    }.await()

    /**
     * Launched without being awaited; the returned Job is the only handle to the work.
     */
    fun activateTickets(context: Context) = GlobalScope.launch {
        activateTicketsTask(context)
    }

    internal suspend fun activateTickets(context: Context, _queue: String, log: String) = GlobalScope.async(Dispatchers.Default) {
        activateTicketsQueueTask(context, _queue, log)
    }.await()

    fun getTicketUrl(context: Context): String {

        val host = getTicketHost(context)
        return "${HTTPS}://$host"
    }

    fun getTicketTopUrl(context: Context): String {

        val ticketUrl = getTicketUrl(context)
        return "$ticketUrl/jtdata/ticket_top/${getLang()}/index.html"
    }

    /**
     * Per-ticket activation data in preferences, plus one string of ticket codes under
     * PREF_KEY_MAAS_ACTIVATE_TICKETS. Each code in that string is followed by the separator, so
     * codes "A1" and "B2" are stored as "A1,B2,".
     */
    object Queue {

        const val SEPARATOR = ","

        private fun getQueue(context: Context): String {
            return P.getString(context, "PREF_KEY_MAAS_ACTIVATE_TICKETS")
        }

        private fun setQueue(context: Context, queue: String) {
            P.setString(context, "PREF_KEY_MAAS_ACTIVATE_TICKETS", queue)
        }

        fun delete(context: Context) {
            setQueue(context, "")
        }

        fun getActivatedTicketCodeKey(ticket_code: String): String {
            // The code plus separator is the unit stored in and removed from the queue string, for
            // example "A1,".
            return "$ticket_code$SEPARATOR"
        }

        private fun getActivatedShopProductCodeKey(ticket_code: String): String {
            return "${ticket_code}${SHOP_PRODUCT_CODE}"
        }

        fun getActivatedShopProductCode(context: Context, ticket_code: String): String {
            return P.getString(context, getActivatedShopProductCodeKey(ticket_code))
        }


        private fun getActivateTimeKey(ticket_code: String, shop_product_code: String = ""): String {
            // Ticket "T1" gives "T1activate_time" with no shop product and "T1S9activate_time"
            // with product "S9". Lookups must pass the same product code that was used when
            // storing.
            return "${ticket_code}${shop_product_code}${ACTIVATE_TIME}"
        }

        fun getActivateTime(context: Context, ticket_code: String, shop_product_code: String = ""): String {
            // Defaults to "-", so an unknown ticket reads as not activated in isActivated and
            // activated.
            return P.getString(context, getActivateTimeKey(ticket_code, shop_product_code), NOT_ACTIVATED)
        }

        private fun getActivatedExpireTimeKey(ticket_code: String): String {
            return "${ticket_code}${EXPIRE_TIME}"
        }

        fun getActivatedExpireTime(context: Context, ticket_code: String): String {
            return P.getString(context, getActivatedExpireTimeKey(ticket_code), NOT_ACTIVATED)
        }

        fun isTicketActivatedInApp(context: Context, ticket: Ticket): Boolean {
            // True when the ticket data says not activated but a local activation time is stored
            // under the plain ticket key.
            return !isActivated(ticket.activate_time) && P.getString(context, getActivateTimeKey(ticket.ticket_code)).isNotEmpty()
        }

        fun isShopProductActivatedInApp(context: Context, ticket: Ticket): Boolean {
            return ticket.shop_product_code.isEmpty() && P.getString(context, getActivatedShopProductCodeKey(ticket.ticket_code)).isNotEmpty()
        }

        fun isActivatedTicketInQueue(context: Context, ticket: Ticket): Boolean {
            // Checks only that the queue is non-empty and the ticket is activated; it does not
            // look for this ticket's code.
            return getQueue(context).isNotEmpty() && isActivated(ticket.activate_time)
        }

        fun exist(context: Context, ticket_code: String): Boolean {
            // Looks for the bare code text in the queue string, without the separator.
            val queue = getQueue(context)

            if (queue.isNotEmpty()) {
                if (queue.contains(ticket_code)) return true
            }

            return false
        }

        // 現在時刻を有効化時刻として記録する
        fun addActivateTime(context: Context, ticket_code: String, shop_product_code: String = "") {
            // Stores nowTime(), in the same format that cnvMaaSTimeToCalendar parses.
            addActivateTime(context, ticket_code, shop_product_code, nowTime())
        }

        fun addActivateTime(context: Context, ticket_code: String, shop_product_code: String = "", activate_time: String) {
            P.setString(context, getActivateTimeKey(ticket_code, shop_product_code), activate_time)
        }

        fun addExpireTime(context: Context, ticket_code: String, expire_time: String) {
            P.setString(context, getActivatedExpireTimeKey(ticket_code), expire_time)
        }

        fun addTicketCode(context: Context, ticket_code: String, shop_product_code: String = "") {

            // A ticket code that is already queued changes nothing, including its stored shop
            // product code. A product code is stored only when the ticket is newly added.
            val queue = getQueue(context)

            val key = getActivatedTicketCodeKey(ticket_code)

            if (!queue.contains(key)) {

                setQueue(context, queue + key)

                if (shop_product_code.isNotEmpty()) {
                    addShopProductCode(context, ticket_code, shop_product_code)
                }
            }
        }

        private fun addShopProductCode(context: Context, ticket_code: String, shop_product_code: String) {
            P.setString(context, getActivatedShopProductCodeKey(ticket_code), shop_product_code)
        }

        fun removeShopProductCode(context: Context, ticket_code: String) {
            P.setString(context, getActivatedShopProductCodeKey(ticket_code), "")
        }

        fun remove(context: Context, ticket: Ticket) {
            // Removes the code with its separator and clears the stored shop product code.
            // Activation and expiry times stay stored.
            val queue = getQueue(context)
            Logger.d("PREF_KEY_MAAS_ACTIVATE_TICKETS DELETE ${ticket.ticket_code}")
            setQueue(context, queue.replace(getActivatedTicketCodeKey(ticket.ticket_code), ""))
            P.setString(context, getActivatedShopProductCodeKey(ticket.ticket_code), "")
        }
    }

    private fun setUsedTicketList(tickets: ArrayList<Ticket>) {
    }

    interface Callback {
        fun onSuccess(status: Int, data: JTicketResponseData)
        fun onError(status: Int)
    }
}
