package jp.co.draralor.japantransit.maas

import android.content.Context
import android.content.DialogInterface

/**
 *　再ログインを行う
 *
 * @param context Context
 * @param eid String eid
 * @param deviceSwitch Boolean デバイス切り替えの可否
 */
class ReLoginClickListener constructor(private val context: Context, private val eid: String, private val deviceSwitch: Boolean)
    : DialogInterface.OnClickListener {
    /**
     * Any button starts re-login with the eid and deviceSwitch given at construction.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        MaaS.reLogin(context, eid, deviceSwitch)
    }

}
