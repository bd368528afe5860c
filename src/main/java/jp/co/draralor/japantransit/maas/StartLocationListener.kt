/*
 * Dialog button handler that calls startLocation on the web client's activity when pressed.
 */
package jp.co.draralor.japantransit.maas

import android.content.DialogInterface

internal class StartLocationListener(private val client: MaaSWebActivity.MaaSWebClient) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        client.activity.startLocation()
    }
}
