/*
 * Bridges the JMTSDK callback to the blocking sync. Each callback writes its result into the
 * shared IntRef before releasing the latch, so the waiting thread reads the final value.
 */
package jp.co.draralor.japantransit.maas

import java.util.concurrent.CountDownLatch
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError
import kotlin.jvm.internal.Ref

class SyncWalletListener(val rt: Ref.IntRef, val latch: CountDownLatch) : Listener<Void> {
    // 成功したとき
    override fun onResponse(v: Void?) {
        rt.element = 0
        latch.countDown()
    }

    // エラーが発生した場合
    override fun onError(e: JMTError) {
        MaaS.jmtError = e
        MaaS.showJMTError("JMTSDK.syncWallet", e)
        rt.element = e.code
        latch.countDown()
    }
}
