/*
 * Fills each row of a ticket list with one ticket's name, price, dates, status stamps and an icon.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag, so each call has to
 * set every field it shows and also hide every field it doesn't. A ticket's status decides the
 * date text: tickets waiting for payment, activated tickets and tickets not yet activated each get
 * different text. If a downloaded config.json names an existing icon file, that icon replaces the
 * type-specific SET or RIDE frames. Otherwise a payment-waiting ticket gets a payment-method
 * image.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import java.io.File
import java.util.Calendar

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.ex.doPreviousDay
import jp.co.draralor.japantransit.ex.formatCost
import jp.co.draralor.japantransit.ex.formatString
import jp.co.draralor.japantransit.ex.is0_4
import jp.co.draralor.japantransit.ex.readConfig
import jp.co.draralor.japantransit.maas.jticket.Ticket

import org.json.JSONObject

/**
 * The same list is passed to the superclass and kept here, so getCount and getView read the list
 * the adapter was built with.
 */
class MaaSMyTicketAdapter(
    context: Context,
    resource: Int,
    private val tickets: ArrayList<Ticket>
) : ArrayAdapter<Ticket>(context, resource, tickets) {
    /**
     * Looks up every child view of maas_ticket_list once, when the row is inflated, so recycled
     * rows skip the findViewById calls. Each cast fails at construction if the layout lacks an id
     * or uses another widget type.
     */
    inner class ViewHolder(view: View) {
        val title: TextView
        val depart_arrive: TextView
        val expire_time: TextView
        val price: TextView
        val activated_time: TextView
        val set: FrameLayout
        val tour_ticket_inuse: ImageView
        val ride: FrameLayout
        val boarding_ticket_inuse: ImageView
        val download: FrameLayout
        val download_image: ImageView
        val download_inuse: ImageView
        val download_progress: ProgressBar
        val other_image: ImageView
        val ticket_end: ImageView

        init {
            title = view.findViewById<View>(R.id.ticket_title) as TextView
            depart_arrive = view.findViewById<View>(R.id.ticket_subtitle) as TextView
            expire_time = view.findViewById<View>(R.id.ticket_expire_time) as TextView
            price = view.findViewById<View>(R.id.ticket_price) as TextView
            activated_time = view.findViewById<View>(R.id.ticket_activated_time) as TextView
            set = view.findViewById<View>(R.id.set_layout) as FrameLayout
            tour_ticket_inuse = view.findViewById<View>(R.id.tour_ticket_inuse) as ImageView
            ride = view.findViewById<View>(R.id.ride_layout) as FrameLayout
            boarding_ticket_inuse =
                view.findViewById<View>(R.id.boarding_ticket_inuse) as ImageView
            download = view.findViewById<View>(R.id.download_layout) as FrameLayout
            download_image = view.findViewById<View>(R.id.download_image) as ImageView
            download_inuse = view.findViewById<View>(R.id.download_inuse) as ImageView
            download_progress = view.findViewById<View>(R.id.download_progress) as ProgressBar
            other_image = view.findViewById<View>(R.id.other_image) as ImageView
            ticket_end = view.findViewById<View>(R.id.ticket_end) as ImageView
        }
    }

    private val inflater: LayoutInflater
    /**
     * Counts the held list directly, so the count stays equal to tickets.size.
     */
    override fun getCount(): Int {
        return tickets.size
    }

    override fun getView(position: Int, _convertView: View?, parent: ViewGroup): View {
        var convertView = _convertView
        val viewHolder: ViewHolder
        if (convertView == null) {
            // A null parent means the root element's layout params from the XML are not applied.
            // The row takes the ListView's default params instead.
            convertView = inflater.inflate(R.layout.maas_ticket_list, null)
            viewHolder = ViewHolder(convertView)
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        // 表示言語の設定
        val language = if (Mlang.isMaaSSupportedLanguage()) {
            Mlang.getWebLang()
        } else {
            "en"
        }

        // 「使用中」アイコンを設定
        viewHolder.boarding_ticket_inuse.setImageResource(R.drawable.icon_ticket_inuse_en)
        viewHolder.tour_ticket_inuse.setImageResource(R.drawable.icon_ticket_inuse_en)
        viewHolder.download_inuse.setImageResource(R.drawable.icon_ticket_inuse_en)
        // アラビア語は左右反転
        if (language == "ar") {
            // A negative scaleX flips the stamp horizontally in place, for right-to-left display.
            viewHolder.boarding_ticket_inuse.scaleX = -1f
            viewHolder.tour_ticket_inuse.scaleX = -1f
            viewHolder.download_inuse.scaleX = -1f
        }
        val ticket = tickets[position]

        // 有効期限の日付（0〜4時は前日扱い）
        var calendar: Calendar
        // With no expiry, the current time fills the variable only to keep it non-null. The branch
        // below hides both date views in that case, so this value is never shown.
        if (ticket.expire_time.isNotEmpty()) {
            calendar = MaaS.cnvMaaSTimeToCalendar(ticket.expire_time)
            if (calendar.is0_4()) {
                calendar.doPreviousDay()
            }
        } else {
            calendar = Calendar.getInstance()
        }

        // 表示項目を設定
        viewHolder.title.text = ticket.ticket_product_name
        viewHolder.depart_arrive.text = ticket.available_days_text
        viewHolder.depart_arrive.visibility =
            if (ticket.section_info.isNotEmpty()) View.VISIBLE else View.GONE
        // A price of zero or less hides the view in the next line, even though it is still
        // formatted here.
        viewHolder.price.text = ticket.purchase_price.toString().formatCost(context)
        viewHolder.price.visibility = if (ticket.purchase_price > 0) View.VISIBLE else View.GONE

        // 有効期間の表示
        when (ticket.ticket_type) {
            "WAIT" -> {
                // 決済待ち
                viewHolder.expire_time.text = context.getString(R.string.waiting_for_payment)
                viewHolder.expire_time.visibility = View.VISIBLE
                viewHolder.activated_time.visibility = View.GONE
            }

            else -> {
                if (ticket.expire_time.isNotEmpty()) {
                    // 利用有効期間
                    if (MaaS.isActivated(ticket.activate_time)) {
                        // 有効化済み→有効期限
                        viewHolder.activated_time.text = context.getString(R.string.expires__)
                            .replace("%@", calendar.formatString("M/d/yyyy"))
                        viewHolder.activated_time.visibility = View.VISIBLE
                        viewHolder.expire_time.visibility = View.GONE
                    } else {
                        // 有効化前→利用有効期限
                        viewHolder.expire_time.text = context.getString(R.string.valid_until__)
                            .replace("%@", calendar.formatString("M/d/yyyy"))
                        viewHolder.expire_time.visibility = View.VISIBLE
                        viewHolder.activated_time.visibility = View.GONE
                    }
                } else {
                    viewHolder.expire_time.visibility = View.GONE
                    viewHolder.activated_time.visibility = View.GONE
                }

            }
        }
        // These flags gather the outcome of the icon branch below. The visibility of the frames is
        // applied once, at the end, so every path leaves each frame in a defined state.
        var showDownloadImage = false
        var showOtherImage = false



        // config.jsonを読み込み
        val configPath: String = "${MaaS.getRootDirPath(ticket)}/config.json"
        // The icon path is taken only for tickets with a layout_id whose config.json is on disk.
        // Anything else falls through to the payment-waiting image.
        if (ticket.layout_id.isNotEmpty() && File(configPath).exists()) {
            try {
                val config = JSONObject(File(configPath).readConfig())
                // getJSONObject throws if "ticket_icon" is missing, and the catch below absorbs
                // that. optString returns an empty string for a missing name or bgcolor.
                val icon = config.getJSONObject("ticket_icon")
                val name = icon.optString("name")
                val bgColor = icon.optString("bgcolor")
                val iconPath: String = "${MaaS.getRootDirPath(ticket)}/${name}"
                if (File(iconPath).exists()) {
                    viewHolder.download_image.setImageDrawable(
                        BitmapDrawable(
                            context.resources,
                            iconPath
                        ).apply {
                            // Scales the file's bitmap to the screen's density, so the icon keeps
                            // the same physical size on every device.
                            setTargetDensity(context.resources.displayMetrics.densityDpi)
                        })
                    if (bgColor.isNotEmpty()) {
                        // Color.parseColor throws on a malformed value after the image is already
                        // set. showDownloadImage then stays false, and the download frame is
                        // hidden.
                        viewHolder.download.setBackgroundColor(Color.parseColor(bgColor))
                    }
                    showDownloadImage = true
                }
            } catch (e: Exception) {
                // JSON解析エラーの場合の処理
                e.printStackTrace()
            }
        } else {
            // Only "WAIT" tickets get an image here. Every other type leaves showOtherImage false,
            // so other_image is hidden.
            when (ticket.ticket_type) {
                "WAIT" -> {
                    // 決済待ち
                    viewHolder.other_image.setImageResource(
                        if (MaaS.isAlipay(ticket)) {
                            R.drawable.payment_china
                        } else {
                            R.drawable.payment_card
                        }
                    )
                    val backgroundColor = ContextCompat.getColor(context, R.color.maas_pay_process)
                    viewHolder.other_image.setBackgroundColor(backgroundColor)
                    showOtherImage = true
                }
            }
        }

        // 有効化済みの場合「使用中」スタンプを表示
        if (MaaS.isActivated(ticket.activate_time)) {
            viewHolder.tour_ticket_inuse.visibility = View.VISIBLE
            viewHolder.boarding_ticket_inuse.visibility = View.VISIBLE
            viewHolder.download_inuse.visibility = View.VISIBLE
        } else {
            viewHolder.tour_ticket_inuse.visibility = View.GONE
            viewHolder.boarding_ticket_inuse.visibility = View.GONE
            viewHolder.download_inuse.visibility = View.GONE
        }

        // The type frames appear only when no downloaded icon was shown. For example, a "SET"
        // ticket without a config shows set and hides ride and download, while any type with a
        // loaded icon shows only download.
        viewHolder.set.visibility =
            if (!showDownloadImage && ticket.ticket_type == "SET") View.VISIBLE else View.GONE
        viewHolder.ride.visibility =
            if (!showDownloadImage && ticket.ticket_type == "RIDE") View.VISIBLE else View.GONE
        viewHolder.download.visibility = if (showDownloadImage) View.VISIBLE else View.GONE
        viewHolder.other_image.visibility = if (showOtherImage) View.VISIBLE else View.GONE
        // This reads Mlang.isArabic directly, not the language chosen above, so ticket_end can
        // flip even when the stamp decision used the "en" fallback.
        if (Mlang.isArabic()) {
            viewHolder.ticket_end.scaleX = -1f
        }
        // Both branches above assign convertView, so the non-null assertion cannot fail here.
        return convertView!!
    }

    init {
        // LayoutInflater.from takes the adapter's context, so inflated rows use that context's
        // theme.
        inflater = LayoutInflater.from(context)
    }
}
