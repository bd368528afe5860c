/*
 * Receives the device ID from the JMT SDK and saves it under PREF_KEY_MAAS_DID; a null response
 * saves nothing, and an error is shown and kept in MaaS.jmtError.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

class GetDeviceIdListener(private val context: Context) :

	Listener<String> {

	override fun onResponse(response: String?) {
		Logger.d("JMTSDK.getDeviceId()", "deviceId = $response")

		if (null != response) {
			P.setString(context, "PREF_KEY_MAAS_DID", response)
		}
	}

	override fun onError(e: JMTError) {
		MaaS.showJMTError("JMTSDK.getDeviceId()", e)

		MaaS.jmtError = e
	}
}
