package jp.co.draralor.japantransit.maas

import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

/**
 * チケット有効化のリスナー実装
 */
class ActivateTicketListener : Listener<Boolean?> {

    /**
     * 有効化の成功
     */
    override fun onResponse(response: Boolean?) {
        // The response may be null and is only logged; no state changes.
        Logger.d("JMT.activateTicket", "activated = $response")
    }

    /**
     * 有効化の失敗
     */
    override fun onError(error: JMTError) {
        // エラー文言
        MaaS.jmtError = error
        // MaaS.jmtError is set before the error is shown.
        MaaS.showJMTError("JMT.activateTicket", error)
    }
}
