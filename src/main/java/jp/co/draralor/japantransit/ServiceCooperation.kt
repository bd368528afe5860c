package jp.co.draralor.japantransit

import android.content.Intent
import android.net.Uri

import java.util.HashMap

/**
 * The link map of SplashActivity.handleIntent for a given link (host, from, to, ...), or null for
 * an unknown scheme or host.
 */
fun parse(uri: Uri): HashMap<String, String>? {
    val splash = SplashActivity()
    splash.intent = Intent(Intent.ACTION_VIEW, uri)
    return splash.handleIntent()
}
