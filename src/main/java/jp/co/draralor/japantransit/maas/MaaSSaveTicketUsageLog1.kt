package jp.co.draralor.japantransit.maas

import com.fasterxml.jackson.core.type.TypeReference

import jp.co.draralor.japantransit.maas.jticket.TicketUsageLogQuery

// Jackson type token for a list of ticket usage log queries
class MaaSSaveTicketUsageLog1 : TypeReference<ArrayList<TicketUsageLogQuery>>()
