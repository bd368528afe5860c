/*
 * Holds the account's ID, EID and email in memory and builds and sends the account server's CGI
 * calls; init loads the three values from encrypted preferences and logout empties them. The
 * tasks' calls go through request, which moves to the IO dispatcher and picks header-form or
 * XML-form handling by type. A Task runs one call between its listener's onPreExecute and
 * onPostExecute on the main thread. CreateUserTask follows a successful createuser.cgi call with
 * loginApp, so its listener receives the login result.
 */
package jp.co.draralor.japantransit.account

import android.content.Context
import android.net.Uri

import androidx.appcompat.app.AlertDialog

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.account.data.CGIStatusCode
import jp.co.draralor.japantransit.account.data.ErrorCode
import jp.co.draralor.japantransit.account.data.HeaderData
import jp.co.draralor.japantransit.account.data.ResponseData
import jp.co.draralor.japantransit.common.CryptUtils
import jp.co.draralor.japantransit.common.NOT_CONNECTED_TO_NETWORK
import jp.co.draralor.japantransit.common.isActiveNetwork

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * アカウント管理 (plus CGI)
 * The CGI calls, logout and the dialog listeners stand in the files beside this one.
 */
object AccountManager {

    /**
     * plusUri builds https URIs on host HOST_PLUS_CGI whose path is PATH_PLUS_API followed by the
     * CGI name, as in plus/api/adduser.cgi.
     */
    const val HOST_PLUS_CGI = "jid.example"
    const val PATH_PLUS_API = "plus/api"

    /**
     * An empty string means no account is loaded. The public setters change only these fields and
     * never the preferences, so a later init replaces them with the stored values.
     */
    var mID = ""
        private set
    var mEid = ""
        private set
    var mEmail = ""
        private set

    /** gettickets.cgi のプランID → 最終列の値 */
    var planMap: HashMap<String, Int> = HashMap()

    /**
     * status is a var so that AddUserTask can put an error code in it. CreateUserTask treats 0 as
     * success. The tasks read plusResult after a type 1 request and commonResult after the
     * XML-form request.
     */
    class Result(var status: Int) {
        var plusResult: HeaderData? = null
        var commonResult: ResponseData? = null
    }

    interface AsyncTaskListener {
        fun onPreExecute()
        fun onPostExecute(result: Result)
    }

    /** 保存済みのアカウント情報を読み込みます */
    @JvmStatic
    fun init(context: Context) {
        mID = decrypt(context, "PREF_KEY_ID")
        mEid = decrypt(context, "PREF_KEY_EID")
        mEmail = decrypt(context, "PREF_KEY_EMAIL")
    }

    private fun decrypt(context: Context, key: String): String {
        val value = P.getAccountString(context, key)
        return if (value.isEmpty()) "" else String(CryptUtils.decrypt(context, value.toByteArray()))
    }

    /**
     * Reads the stored EID rather than mEid, so the answer is right before init runs and turns
     * false as soon as logout clears the preferences.
     */
    @JvmStatic
    fun isLoggedIn(context: Context): Boolean = P.getAccountString(context, "PREF_KEY_EID").isNotEmpty()

    fun getEid(): String = mEid

    fun getEmail(): String = mEmail

    fun setID(id: String) {
        mID = id
    }

    fun setEid(eid: String) {
        mEid = eid
    }

    fun setEmail(email: String) {
        mEmail = email
    }

    /** type 1: ヘッダー形式(GET), それ以外: XML形式(POST) */
    suspend fun request(uri: Uri, type: Int): Result = withContext(Dispatchers.IO) {
        if (type == 1) AccountRequestHeaders(uri) else AccountRequestResponse(uri)
    }

    suspend fun loginApp(context: Context, email: String, password: String, reg: Boolean = false): Result =
        jp.co.draralor.japantransit.account.loginApp(context, email, password, reg)

    suspend fun getenddate(context: Context): Int = jp.co.draralor.japantransit.account.getenddate(context)

    suspend fun resetDid(context: Context, eid: String): Int = resetDidRequest(context, eid)

    /**
     * The preferences are cleared first, so isLoggedIn is false at once. The server call then runs
     * in GlobalScope, outside any screen's lifecycle, and gets the application context so the job
     * holds no Activity.
     */
    fun logout(context: Context) {
        P.clearAccountPreferences(context)
        P.removeKey(context, "PREF_KEY_VALID")
        mID = ""
        mEid = ""
        mEmail = ""
        GlobalScope.launch(Dispatchers.IO) { logoutAndLog(context.applicationContext) }
    }

    /** 端末ID(UUID)を作り直します. 0:成功 */
    fun resetUUID(context: Context): Int {
        P.removeKey(context, "PREF_KEY_UUID")
        return if (CryptUtils.getUUID(context).isNotEmpty()) 0 else -1
    }

    fun showResetUUIDDialog(context: Context) {
        AlertDialog.Builder(context).run {
            setMessage(context.getString(R.string.this_is_a_device_id_that_has_already_been_registered_))
            setPositiveButton(context.getString(R.string.reset), ResetUUIDDialogListener(context))
            setNegativeButton(context.getString(R.string.cancel), null)
            show()
        }
    }

    /**
     * Parameters keep a fixed order: jid, then the caller's pairs, then uuid, cipher and jtp=1.
     * appendQueryParameter percent-encodes each value, so an & or = in an email or password stays
     * inside its own parameter.
     */
    private fun plusUri(cgi: String, email: String, context: Context, vararg params: Pair<String, String>): Uri =
        Uri.Builder().run {
            scheme("https")
            authority(HOST_PLUS_CGI)
            path(PATH_PLUS_API)
            appendPath(cgi)
            appendQueryParameter("jid", email)
            params.forEach { appendQueryParameter(it.first, it.second) }
            appendQueryParameter("uuid", CryptUtils.getEncryptUUID(context))
            appendQueryParameter("cipher", CryptUtils.getCipherText(context))
            appendQueryParameter("jtp", "1")
            build()
        }

    /** AsyncTask 相当: onPreExecute → 通信 → onPostExecute (メインスレッド) */
    abstract class Task(private val listener: AsyncTaskListener) {
        protected abstract suspend fun doInBackground(): Result

        fun execute() {
            // Each call starts a new coroutine. doInBackground suspends while request runs on IO,
            // so the main thread stays free between the two callbacks.
            GlobalScope.launch(Dispatchers.Main) {
                listener.onPreExecute()
                listener.onPostExecute(doInBackground())
            }
        }
    }

    /** メールアドレス(JID)を仮登録します. XML応答: ResultCode OK/NG, ResultData/Status ok/ng/exists */
    class AddUserTask(
        private val context: Context,
        private val type: Int,
        private val email: String,
        listener: AsyncTaskListener
    ) : Task(listener) {
        override suspend fun doInBackground(): Result {
            if (!isActiveNetwork(context)) return Result(NOT_CONNECTED_TO_NETWORK)
            val uri = plusUri("adduser.cgi", email, context, "type" to type.toString())
            val result = request(uri, 2)
            val info = result.commonResult?.resultInformation ?: return result
            if (info.resultCode == "NG") {
                // Only an NG answer changes status. The server's detailed error code string is
                // mapped through ErrorCode, and the listener sees that code instead of the
                // request's status.
                result.status = ErrorCode.fromString(info.detailedInformation.errorCode).code
            }
            return result
        }
    }

    /** アカウントを作成し, 作成したアカウントでログインします */
    class CreateUserTask(
        private val context: Context,
        private val email: String,
        private val password: String,
        listener: AsyncTaskListener
    ) : Task(listener) {
        override suspend fun doInBackground(): Result {
            if (!isActiveNetwork(context)) return Result(NOT_CONNECTED_TO_NETWORK)
            val uri = plusUri("createuser.cgi", email, context, "pass" to password,
                "gt" to CryptUtils.getEncryptUnixTime(context))
            val result = request(uri, 1)
            // A failed request or a CGI status other than OK ends here with the createuser result.
            // Only success goes on to log in with the same email and password.
            if (result.status != 0 || result.plusResult!!.cgiStatus != CGIStatusCode.OK) return result
            return loginApp(context, email, password, true)
        }
    }
}
