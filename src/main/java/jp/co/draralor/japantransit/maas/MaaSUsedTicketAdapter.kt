/*
 * Builds non-clickable rows for used tickets. getView reuses a recycled row through its ViewHolder
 * and fills the name, subtitle, price and one date line taken from expire_time. It then reads
 * config.json in the ticket's root folder to find an icon file and its background colour. Whether
 * that icon loads decides which badge is shown: the downloaded icon, or a SET or RIDE placeholder
 * chosen by ticket_type.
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
import android.widget.TextView

import java.io.File

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.ex.doPreviousDay
import jp.co.draralor.japantransit.ex.formatCost
import jp.co.draralor.japantransit.ex.formatString
import jp.co.draralor.japantransit.ex.is0_4
import jp.co.draralor.japantransit.ex.midColor
import jp.co.draralor.japantransit.ex.readConfig
import jp.co.draralor.japantransit.maas.jticket.Ticket

import org.json.JSONObject

class MaaSUsedTicketAdapter (context: Context, resource: Int, private var usedTickets: ArrayList<Ticket>) :
        ArrayAdapter<Ticket>(context, resource, usedTickets)  {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return usedTickets.size
    }

    /**
     * Every row reports itself disabled, so the list gives no click or selection feedback for any
     * used ticket.
     */
    override fun isEnabled(position: Int): Boolean { return false }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val holder: ViewHolder
        val view: View? = if (convertView == null) {
            val v = inflater.inflate(R.layout.maas_used_ticket_list3, null)
            holder = ViewHolder(v)
            v.tag = holder
            v
        } else {
            holder = convertView.tag as ViewHolder
            convertView
        }

        val ticket = usedTickets[position]
        // Starts false for each row so a recycled view never keeps the previous ticket's icon
        // badge; it turns true only once the icon file is found, and the catch can set it back.
        var isImageExist = false
        val calendar = MaaS.cnvMaaSTimeToCalendar(ticket.expire_time)
        // When is0_4 holds for the expiry time, doPreviousDay is applied before formatting, so the
        // shown date can differ from the calendar day stored in expire_time.
        if(calendar.is0_4()) {
            calendar.doPreviousDay()
        }
        holder.usedTicketTitle.text = ticket.ticket_product_name
        // Prefers xinfo.trip_name, then available_days_text, and leaves the subtitle blank when
        // both are empty.
        holder.usedTicketSubtitle.text = if (ticket.xinfo.trip_name.isNotEmpty()) {
            ticket.xinfo.trip_name
        } else if (ticket.available_days_text.isNotEmpty()) {
            ticket.available_days_text
        } else { "" }
        holder.usedTicketPrice.text = ticket.purchase_price.toString().formatCost(context)

        // Both branches print the same expiry date, with %@ replaced by month/day/year without
        // zero padding; activation only chooses the wording and which of the two TextViews is
        // visible.
        if (MaaS.isActivated(ticket.activate_time)){
            holder.usedTicketActivatedTime.text = context.getString(R.string.expires__).replace("%@", calendar.formatString("M/d/yyyy"))
            holder.usedTicketActivatedTime.visibility = View.VISIBLE
            holder.usedTicketExpireTime.visibility = View.GONE
        } else {
            holder.usedTicketExpireTime.text = context.getString(R.string.valid_until__).replace("%@", calendar.formatString("M/d/yyyy"))
            holder.usedTicketExpireTime.visibility = View.VISIBLE
            holder.usedTicketActivatedTime.visibility = View.GONE
        }

        val jsonPath = "${MaaS.getRootDirPath(ticket)}/config.json"
        val jsonFile = File(jsonPath)
        if (jsonFile.exists()) {
            var jsonStr = ""
            try {
                jsonStr = jsonFile.readConfig()
                val obj = JSONObject(jsonStr)
                // 画像
                val imgFileName = obj.getJSONObject("ticket_icon").optString("name")
                val iconBgColor = obj.getJSONObject("ticket_icon").optString("bgcolor")
                val imgFilePath = "${MaaS.getRootDirPath(ticket)}/$imgFileName"
                val imgFile = File(imgFilePath)
                if (imgFile.exists()) {
                    isImageExist = true
                    val downloadImage = holder.downloadImage
                    val dr = BitmapDrawable(context.resources, imgFilePath)
                    dr.setTargetDensity(context.resources.displayMetrics.densityDpi)
                    downloadImage.setImageDrawable(dr)
                    if (iconBgColor.isNotEmpty()) {
                        // The colour passes through midColor with #CECECE before parsing; if
                        // Color.parseColor rejects the result, the catch clears isImageExist and
                        // the row falls back to a placeholder even though the icon drawable was
                        // already set.
                        holder.download.setBackgroundColor(Color.parseColor(iconBgColor.midColor("#CECECE")))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                isImageExist = false
            }
        }

        // One badge shows when the icon loaded or the type is SET or RIDE; a ticket of any other
        // type without an icon shows none of the three.
        holder.set.visibility = if (!isImageExist && ticket.ticket_type == "SET") { View.VISIBLE } else { View.GONE }
        holder.ride.visibility = if (!isImageExist && ticket.ticket_type == "RIDE") { View.VISIBLE } else { View.GONE }
        holder.download.visibility = if (isImageExist) { View.VISIBLE } else { View.GONE }

        if (Mlang.isArabic()) {
            holder.ticketEnd.scaleX = -1f
        }

        return view!!
    }

    inner class ViewHolder(view: View) {
        val usedTicketTitle: TextView
        val usedTicketSubtitle: TextView
        val usedTicketActivatedTime: TextView
        val usedTicketPrice: TextView
        val usedTicketExpireTime: TextView
        val set: FrameLayout
        val ride: FrameLayout
        val download: FrameLayout
        val downloadImage: ImageView
        val ticketEnd: ImageView

        init {
            usedTicketTitle = view.findViewById(R.id.used_ticket_title)
            usedTicketSubtitle = view.findViewById(R.id.used_ticket_subtitle)
            usedTicketActivatedTime = view.findViewById(R.id.used_ticket_activated_time)
            usedTicketPrice = view.findViewById(R.id.used_ticket_price)
            usedTicketExpireTime = view.findViewById(R.id.used_ticket_expire_time)
            set = view.findViewById(R.id.set_layout)
            ride = view.findViewById(R.id.ride_layout)
            download = view.findViewById(R.id.download_layout)
            downloadImage = view.findViewById(R.id.download_image)
            ticketEnd = view.findViewById(R.id.ticket_end)
        }
    }
}
