/*
 * Orders TicketData by the day count that BillingUtil.getDays gives for each item ID, in ascending
 * order, so a sorted list runs from the shortest ticket to the longest.
 */
package jp.co.draralor.japantransit.MyPage;

import java.util.Comparator;

import jp.co.draralor.japantransit.Util.BillingUtil;

public class TicketDataComparator implements Comparator<TicketData> {
    @Override
    public int compare(TicketData ticketData1, TicketData ticketData2) {
        int days1 = BillingUtil.getDays(ticketData1.getItemId());
        int days2 = BillingUtil.getDays(ticketData2.getItemId());
        if (days1 > days2) {
            return 1;
        } else if (days1 == days2) {
            return 0;
        } else {
            return -1;
        }
    }
}
