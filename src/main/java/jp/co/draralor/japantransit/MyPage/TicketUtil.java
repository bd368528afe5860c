/*
 * Static helpers for tickets. hasTicket treats an empty owned-ticket ID as owning none.
 * getTicketData maps each of three product IDs to a localized title and description, and returns
 * null for null or any other ID.
 */
package jp.co.draralor.japantransit.MyPage;

import android.content.Context;

import jp.co.draralor.japantransit.R;

public class TicketUtil {

    public static boolean hasTicket(String ownTicketId) {
        // The argument must not be null. The empty string is the only value that means no ticket
        // is owned.
        return !ownTicketId.equals("");
    }

    public static TicketData getTicketData(Context context, String ticketId) {
        // Only the title and description are filled here; the price and item ID are left unset.
        TicketData ticketData = new TicketData();

        if (ticketId == null) {
            return null;
        }

        switch (ticketId) {
            case "jp.co.draralor.japantransitplanner.7days":    // 7日券
                ticketData.setTitle(context.getString(R.string._7_day_plan));
                ticketData.setDescription(context.getString(R.string.it_s_available_for_7_days_));
                break;
            case "jp.co.draralor.japantransitplanner.15days":    // 15日券
                ticketData.setTitle(context.getString(R.string._15_day_plan));
                ticketData.setDescription(context.getString(R.string.it_s_available_for_15_days_));
                break;
            case "jp.co.draralor.japantransitplanner.30days":    // 30日券
                ticketData.setTitle(context.getString(R.string._30_day_plan));
                ticketData.setDescription(context.getString(R.string.it_s_available_for_30_days_));
                break;
            default:
                return null;
        }

        return ticketData;
    }

}
