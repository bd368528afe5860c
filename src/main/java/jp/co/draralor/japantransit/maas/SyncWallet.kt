package jp.co.draralor.japantransit.maas

import android.content.Context
import java.util.concurrent.CountDownLatch
import jp.co.draralor.japantransit.common.NOT_CONNECTED_TO_NETWORK
import jp.co.draralor.japantransit.common.isActiveNetwork
import jp.co.draralor.mobiletickets.JMTSDK
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns NOT_CONNECTED_TO_NETWORK when offline. Otherwise it blocks an IO thread until the JMTSDK
 * wallet sync reports back, then returns 0 on success or the SDK error code.
 */
suspend fun MaaS.syncWalletTask(context: Context): Int = withContext(Dispatchers.IO) {
    if (!context.isActiveNetwork) {
        return@withContext NOT_CONNECTED_TO_NETWORK // 回線の接続が見つからないようです。ネットワーク設定を確認してください
    }

    val rt = Ref.IntRef()
    rt.element = 99999

    // 同期をとる
    val latch = CountDownLatch(1)

    JMTSDK.syncWallet(SyncWalletListener(rt, latch))

    // Waits with no timeout; SyncWalletListener counts down in both its callbacks.
    latch.await()
    rt.element
}
