/*
 * Builds account-setting page links and shows a login dialog for HTTP basic auth requests from a
 * WebView. The dialog settles the HttpAuthHandler in every path: OK proceeds with the typed
 * credentials, and both cancelling and an activity that is already finishing call cancel.
 */
package jp.co.draralor.japantransit.common

import android.app.Activity
import android.view.LayoutInflater
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Util.Mlang

object WebUtils {

    private const val PUBLIC_URL = "https://world.example/mln/"
    private const val PRIVATE_URL = "https://world-stg.example/mln/"
    private const val TEST_URL = "https://imbt.example/mln_test/"

    @Suppress("unused")
    class AccountSetting {
        /**
         * These values are passed as the c argument of makeAccountSettingUrl.
         */
        companion object {
            const val RESET_PASSWORD = 120
            const val CHANGE_EMAIL_AND_PASSWORD = 150
            const val CHANGE_EMAIL = 160
            const val CHANGE_PASSWORD = 170
        }
    }

    /**
     * Always starts from PUBLIC_URL. For example, c = CHANGE_EMAIL and eid "x1" give PUBLIC_URL +
     * lang + "/?c=160&eid=x1". eid is appended as is, without encoding, and is left out when it is
     * empty.
     */
    fun makeAccountSettingUrl(c: Int, eid: String = ""): String {

        val url = StringBuilder(PUBLIC_URL)
        url.append(Mlang.getWebLang()).append("/")
        url.append("?")
        url.append("c=$c")
        if (eid.isNotEmpty()) {
            url.append("&eid=$eid")
        }
        return url.toString()
    }

    fun showHttpBasicAuthDialog(activity: Activity, handler: HttpAuthHandler?, view: WebView?, host: String?, realm: String?) {
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_http_basic_auth, null)
        val userNameEt = dialogView.findViewById<TextInputEditText>(R.id.user_name)
        val passwordEt = dialogView.findViewById<TextInputEditText>(R.id.password)
        val alertDialog = AlertDialog.Builder(activity)
            .setView(dialogView)
            .setTitle(R.string.login)
            .setMessage(realm.toString())
            .setPositiveButton(R.string.ok) { _, _ ->
                handler?.proceed(userNameEt.text.toString(), passwordEt.text.toString())
            }
            .setOnCancelListener { handler?.cancel() }
        // When the activity is finishing, the handler is cancelled at once instead of showing a
        // dialog, so the auth request still gets an answer.
        if (!activity.isFinishing) {
            alertDialog.show()
        } else {
            handler?.cancel()
        }
    }
}
