/*
 * Builds a JTicket API URL from the enum constant's name, version 1.0 and the current language,
 * adding dgdate only when non-empty.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context

internal class JTicketApiUrlFunction (private val context: Context): (MaaS.JTicketAPI) -> String {
    override fun invoke(api: MaaS.JTicketAPI): String {
        return ("https://" + MaaS.getJTicketApiHost(context) + "/jti/api/"
            + api.name + "?" + "ver=" + "1.0" + "&lang=" + MaaS.lang
            + MaaS.getJTicketApiDgdate(context).let { if (it.isNotEmpty()) "&dgdate=$it" else ""})
    }
}
