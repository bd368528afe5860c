/*
 * Hands the result of an asynchronous logout back to a thread blocked on the shared latch, putting
 * 0 or the SDK error code into the shared int holder.
 */
package jp.co.draralor.japantransit.maas

import java.util.concurrent.CountDownLatch

import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

import kotlin.jvm.internal.Ref

class LogoutListener(private val rt: Ref.IntRef, private val latch: Ref.ObjectRef<CountDownLatch>) : Listener<Void?> {

    override fun onResponse(v: Void?) {
        rt.element = 0
        latch.element.countDown()
    }

    override fun onError(e: JMTError) {
        MaaS.jmtError = e
        MaaS.showJMTError("JMTSDK.logout", e)
        // The code is written before countDown, so the released waiter reads the final value.
        rt.element = e.code
        latch.element.countDown()
    }
}
