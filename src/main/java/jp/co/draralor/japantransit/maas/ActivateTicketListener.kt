package jp.co.draralor.japantransit.maas

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.mobiletickets.JMTSDK
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

/**
 * チケット有効化のリスナー実装
 *
 * With a fragment and layout (the ride-ticket display chain) the ticket is then shown.
 * MaaS.myTicket is read when the callback fires, so it must still be the ticket that was
 * activated.
 */
class ActivateTicketListener internal constructor(
    private val fragment: MaaSMyTicketFragment? = null,
    private val layout: String = ""
) : Listener<Boolean?> {

    /**
     * 有効化の成功
     */
    override fun onResponse(response: Boolean?) {
        // The response may be null and is only logged; no state changes.
        Logger.d("JMT.activateTicket", "activated = $response")
        if (fragment == null) return
        Logger.d("JMTSDK.activateTicket(e_ticket_id = ${MaaS.myTicket.e_ticket_id}): onResponse(): activated = $response")
        // layout is the ticket HTML built by the ValidTo step.
        JMTSDK.showTicket(
            fragment.mActivity, MaaS.myTicket.e_ticket_id, layout,
            200
        )
    }

    /**
     * 有効化の失敗
     */
    override fun onError(error: JMTError) {
        // エラー文言
        MaaS.jmtError = error
        // MaaS.jmtError is set before the error is shown.
        MaaS.showJMTError("JMT.activateTicket", error)
        if (fragment == null) return
        MaaS.showErrorDialog(fragment.mActivity, fragment.getString(R.string.failed_to_display_the_ticket_))
    }
}
