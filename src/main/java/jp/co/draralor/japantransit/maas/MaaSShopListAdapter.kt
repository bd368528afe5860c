/*
 * Builds list rows for shop products, each with a remote shop image, the matching shop's name, the
 * product name and a check mark. getView reuses a recycled row through the ViewHolder kept in its
 * tag. It loads the image with Picasso, takes the checked state from the child tickets and looks
 * up the shop in MaaS.myTicket.shops by shop_code. The checked state drives both the check mark's
 * visibility and the text colours.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.squareup.picasso.Picasso

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.maas.jticket.Shop
import jp.co.draralor.japantransit.maas.jticket.ShopProduct
import jp.co.draralor.japantransit.maas.jticket.Ticket

/**
 * shopProducts is handed to ArrayAdapter and also read directly by getCount and getView;
 * childTickets is only searched, never changed.
 */
class MaaSShopListAdapter (context: Context, resource: Int, private var shopProducts: ArrayList<ShopProduct>, private var childTickets: ArrayList<Ticket>) :
        ArrayAdapter<ShopProduct>(context, resource, shopProducts)  {


    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return shopProducts.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val holder: ViewHolder
        val view: View? = if (convertView == null) {
            val v = inflater.inflate(R.layout.maas_child_ticket_list2, null)
            holder = ViewHolder(v)
            v.tag = holder

            v

        } else {
            holder = convertView.tag as ViewHolder

            convertView
        }

        val shopProduct = shopProducts[position]

        val picasso = Picasso.with(context)
        // The image name uses only the part of shop_product_code before the first hyphen, so code
        // A12-3 with shop_code S1 loads shop_img/S1/A12_01.jpg under jtdata_url; a code without a
        // hyphen is used whole.
        picasso.load("${MaaS.myTicket.jtdata_url}shop_img/${shopProduct.shop_code}/${shopProduct.shop_product_code.split("-")[0]}_01.jpg").into(holder.shopIv)

        // The first child ticket for this product decides the checked state
        var isChecked = false
        for (ticket in childTickets) {
            if (ticket.shop_product_code == shopProduct.shop_product_code){
                isChecked = MaaS.isActivated(ticket.activate_time)
                break
            }
        }

        // Falls back to a fresh Shop when no entry in MaaS.myTicket.shops has this shop_code, so
        // the name shown is then whatever Shop() holds.
        var shop = Shop()
        for (myShop in MaaS.myTicket.shops) {
            if (myShop.shop_code == shopProduct.shop_code){
                shop = myShop
                break
            }
        }

        holder.checkS.visibility = if (isChecked) { View.VISIBLE } else { View.GONE }
        holder.shopNameTv.text = shop.shop_name
        holder.descriptionTv.text = shopProduct.shop_product_name
        // Checked rows grey out both lines; unchecked rows use the dark colour for the shop name
        // and the coupon colour for the description.
        holder.shopNameTv.setTextColor(ContextCompat.getColor(context, if(isChecked){ R.color.nacolor_typo_dark_strong_grayish }else{ R.color.nacolor_typo_dark }))
        holder.descriptionTv.setTextColor(ContextCompat.getColor(context, if(!isChecked){ R.color.coupon }else{ R.color.nacolor_typo_dark_strong_grayish }))

        if (Mlang.isArabic()) {
            holder.arrowIv.scaleX = -1f
        }

        return view!!
    }

    inner class ViewHolder(view: View) {
        val checkS: ImageView
        val shopIv: ImageView
        val shopNameTv: TextView
        val descriptionTv: TextView
        val arrowIv: ImageView

        init {
            checkS = view.findViewById(R.id.check_s)
            shopIv = view.findViewById(R.id.shop_image)
            shopNameTv = view.findViewById(R.id.shop_name)
            descriptionTv = view.findViewById(R.id.description)
            arrowIv = view.findViewById(R.id.arrow)
        }
    }

}
