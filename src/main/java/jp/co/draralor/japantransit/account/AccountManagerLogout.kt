/*
 * Logs out through MaaS and then clears its cache for the given context, writing the result of
 * each call to the debug log. The logout always runs before the cache clear.
 */
package jp.co.draralor.japantransit.account

import android.content.Context

import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.maas.MaaS

internal suspend fun logoutAndLog(ctx: Context) {
    StringBuilder().let {
        it.append("JMTSDK.logout = ")
        it.append(MaaS.logout())
        it.toString()
    }.let {
        Logger.d(it)
    }
    StringBuilder().let {
        it.append("MaaS.cacheClear = ")
            .append(MaaS.cacheClear(ctx))
        it.toString()
    }.let {
        Logger.d(it)
    }
}
