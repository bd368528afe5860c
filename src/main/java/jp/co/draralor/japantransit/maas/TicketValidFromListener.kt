/*
 * Logs the valid-from date on response, and on error stores the error in MaaS.jmtError and shows
 * it. It holds no state and releases no waiter.
 */
package jp.co.draralor.japantransit.maas

import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError
import java.util.Date

class TicketValidFromListener internal constructor() : Listener<Date> {

    override fun onResponse(response: Date?) {
        Logger.d("JMT.getTicketValidFrom", "validFrom = " + response)
    }

    override fun onError(jmtError: JMTError) {
        MaaS.jmtError = jmtError
        MaaS.showJMTError("JMT.getTicketValidFrom", jmtError)
    }

}
