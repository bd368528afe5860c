/*
 * Logs a success message for a purchase-test call, and on failure records the SDK error in MaaS
 * and displays it.
 */
package jp.co.draralor.japantransit.maas

import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

class PurchaseTestListener : Listener<Void?> {

    override fun onResponse(v: Void?) {
        Logger.d("JMT.purchaseTest", "チケット購入成功")
    }

    override fun onError(e: JMTError) {
        MaaS.jmtError = e
        MaaS.showJMTError("JMT.purchaseTest", e)
    }

}
