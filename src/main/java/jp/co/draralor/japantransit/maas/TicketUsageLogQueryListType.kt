/*
 * A Jackson type token for reading a JSON array into an ArrayList of TicketUsageLogQuery.
 */
package jp.co.draralor.japantransit.maas

import com.fasterxml.jackson.core.type.TypeReference
import jp.co.draralor.japantransit.maas.jticket.TicketUsageLogQuery

class TicketUsageLogQueryListType : TypeReference<ArrayList<TicketUsageLogQuery>>()
