/*
 * Binds the TicketData list to rows of layout_purchase_ticket that show the ticket name,
 * description and price. When the lock flag is true, tapping the price text starts a purchase of
 * that row's item through BillingUtil.buyTicket, using the billing service the activity passed in.
 * Otherwise the price is shown greyed out and disabled.
 */
package jp.co.draralor.japantransit.MyPage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Util.BillingUtil;

public class TicketDatasListAdapter extends BaseAdapter {

    private Context context;
    private IInAppBillingService service;
    private LayoutInflater inflater;
    private ArrayList<TicketData> ticketDatas;
    private boolean lockFLg;

    /**
     * The list is kept by reference, not copied, so it must not be null when the ListView asks for
     * getCount.
     */
    public TicketDatasListAdapter(Context context, IInAppBillingService service, ArrayList<TicketData> ticketDatas, boolean lockFLg) {
        this.context = context;
        this.service = service;
        inflater = LayoutInflater.from(context);
        this.ticketDatas = ticketDatas;
        this.lockFLg = lockFLg;
    }

    @Override
    public int getCount() {
        return ticketDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return ticketDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable IDs of their own, so the position is used as the ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored. Because of this, a
        // reused view can never carry another row's click listener or disabled state.
        View view = inflater.inflate(R.layout.layout_purchase_ticket, parent, false);

        final TicketData ticketData = (TicketData) getItem(position);
        String title = ticketData.getTitle();
        String description = ticketData.getDescription();
        String price = ticketData.getPrice();

        TextView ticketNameText = view.findViewById(R.id.ticket_name);
        TextView ticketDescriptionText = view.findViewById(R.id.ticket_description);
        TextView ticketPriceText = view.findViewById(R.id.ticket_price);

        // Shows only the part of the title before the first "(". For example, "7 Day Plan (App)"
        // becomes "7 Day Plan ". A title without "(" is shown whole.
        String[] ticketNames = title.split("\\(");
        ticketNameText.setText(ticketNames[0]);
        ticketDescriptionText.setText(description);
        ticketPriceText.setText(price);

        // Only an unlocked mode hides the message in the activity, and that same mode disables
        // buying here.
        if (lockFLg) {
            ticketPriceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ticketData is captured as final, so each listener buys the item for its own
                    // row.
                    BillingUtil.buyTicket(context, service, ticketData.getItemId());
                }
            });
        } else {
            ticketPriceText.setEnabled(false);
            ticketPriceText.setTextColor(Color.argb(0xFF, 0x80, 0x80, 0x80));
            ticketPriceText.setBackgroundResource(R.drawable.ticket_price_button_not_enabled);
        }

        return view;
    }

}
