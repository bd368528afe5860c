package jp.co.draralor.japantransit.common

import android.content.Context
import android.net.ConnectivityManager

/**
 * 接続中のネットワークがあるかを返します
 * (callers use it as a function, as a Context extension function and as a Context extension property)
 */
fun isActiveNetwork(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    return cm.activeNetworkInfo?.isConnected == true
}

@JvmName("isActiveNetworkOf")
fun Context.isActiveNetwork(): Boolean = isActiveNetwork(this)

val Context.isActiveNetwork: Boolean
    @JvmName("getIsActiveNetwork") get() = isActiveNetwork(this)
