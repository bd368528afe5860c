/*
 * Logs in through the SDK for up to six attempts, blocking the calling thread on a latch until
 * each attempt's listener answers. It stops early on success or on the device-switch error. The
 * result is 0, the last error code, or the initial 99999.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context

import java.util.concurrent.CountDownLatch

import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.common.NOT_CONNECTED_TO_NETWORK
import jp.co.draralor.japantransit.common.isActiveNetwork
import jp.co.draralor.mobiletickets.JMTSDK
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

internal suspend fun loginTask(context: Context, eid: String, deviceSwitch: Boolean): Int {

    if (!context.isActiveNetwork()) return NOT_CONNECTED_TO_NETWORK

    var finish = false
    // 99999 survives only if no attempt succeeded and none reported an error, for example when
    // every response was false or null.
    var rt: Int = 99999
    // Retries until the login succeeds or fails with error 10026
    for (i in 0..5) {
        // A CountDownLatch cannot be reset, so each attempt gets a fresh one.
        val latch = CountDownLatch(1)
        JMTSDK.login(eid, "APP_ID_PLACEHOLDER", deviceSwitch, object : Listener<Boolean> {
            override fun onResponse(result: Boolean?) {
                if (result != null) {
                    // A false or null response leaves finish unset, so the loop tries again.
                    if (result == true) {
                        finish = true
                        rt = 0
                    }
                }
                latch.countDown()
            }

            override fun onError(e: JMTError) {
                MaaS.jmtError = e
                MaaS.showJMTError("JMTSDK.login[$i]", e)
                rt = e.code
                // CAN_DEVICE_SWITCH ends the retries, and its code becomes the returned result.
                if (rt == JMTError.CAN_DEVICE_SWITCH) {
                    finish = true
                }
                latch.countDown()
            }
        })
        latch.await()
        if (finish) break
    }
    Logger.d("JMTSDK.login = $rt")
    return rt
}
