/*
 * Re-establishes the SDK session by chaining logout, login and wallet sync as nested callbacks,
 * each step starting only from the previous step's success. An error at any step shows the SDK
 * error and a failure dialog. A completed sync shows the success dialog. The function returns
 * right after starting the logout, so it does not wait for the chain to finish.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context

import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.mobiletickets.JMTSDK
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

internal suspend fun reLogin(eid: String, deviceSwitch: Boolean, context: Context) {
    JMTSDK.logout(object : Listener<Void?> {
        override fun onResponse(v: Void?) {
            Logger.d("JMTSDK.logout(): onResponse(): void = $v")
            JMTSDK.login(eid, "APP_ID_PLACEHOLDER", deviceSwitch, object : Listener<Boolean> {
                override fun onResponse(result: Boolean?) {
                    Logger.d("JMTSDK.login(eid = $eid): onResponse(): result = $result")
                    // Both true and false proceed to the sync. A null result ends the chain
                    // without showing any dialog.
                    if (result is Boolean) {
                        JMTSDK.syncWallet(object : Listener<Void?> {
                            override fun onResponse(v: Void?) {
                                Logger.d("JMTSDK.syncWallet(): onResponse(): void = $v")
                                MaaS.showSyncSuccessDialog(context)
                            }

                            override fun onError(e: JMTError) {
                                MaaS.showJMTError("JMTSDK.syncWallet(): onError():", e)
                                MaaS.showSyncFailedDialog(context)
                            }
                        })
                    }
                }

                override fun onError(e: JMTError) {
                    MaaS.showJMTError("JMTSDK.login(): onError():", e)
                    MaaS.showSyncFailedDialog(context)
                }
            })
        }

        override fun onError(e: JMTError) {
            MaaS.showJMTError("JMTSDK.logout(): onError():", e)
            MaaS.showSyncFailedDialog(context)
        }
    })
}
