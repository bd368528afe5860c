package jp.co.draralor.japantransit.maas

import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Passes the ticket id out through the shared ref. A null response leaves the ref's current value
 * as it is. Both callbacks count down the latch, so a waiter is released either way.
 */
class TicketIdListener internal constructor(private val ticketIdRef: Ref.ObjectRef<String>, private val latch: CountDownLatch) : Listener<String> {

    override fun onResponse(response: String?) {
        Logger.d("JMT.getTicketIdTest", "ticketId = $response")

        if (null != response) {
            ticketIdRef.element = response
        }
        latch.countDown()
    }

    /**
     * The error is kept in MaaS.jmtError for callers to inspect after the call.
     */
    override fun onError(jmtError: JMTError) {
        MaaS.jmtError = jmtError
        MaaS.showJMTError("JMT.getTicketIdTest", jmtError)
        latch.countDown()
    }

}
