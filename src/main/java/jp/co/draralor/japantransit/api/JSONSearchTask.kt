/*
 * Runs one or more search requests off the main thread and reports the outcome to a listener. Each
 * non-null parameter goes in turn to ConnectManager.search. The shared code field records the
 * status of the latest attempt, with zero meaning success, while result keeps the most recent JSON
 * that came back. onPostExecute then chooses success or failure from both values. The context is
 * held weakly, so a parameter is skipped when the context has been collected.
 */
package jp.co.draralor.japantransit.api

import android.content.Context
import android.os.AsyncTask

import java.lang.ref.WeakReference

import jp.co.draralor.japantransit.common.ConnectManager
import jp.co.draralor.japantransit.common.FAILED
import jp.co.draralor.japantransit.common.NOT_CONNECTED_TO_NETWORK
import jp.co.draralor.japantransit.common.NOT_GET_JSON
import jp.co.draralor.japantransit.common.isActiveNetwork

class JSONSearchTask(context: Context,
                     private val listener: JSONSearchTask.Listener
                     ) : AsyncTask<String, Void, String?>() {

    interface Listener {
        fun onPreExecute()
        fun onCancelled()
        fun onSuccess(json: String)
        fun onFailed(code: Int)
    }

    private var contextRef = WeakReference(context)
    /**
     * Each attempt overwrites this value, so a later failure replaces an earlier success.
     */
    private var code: Int = 0

    override fun onPreExecute() {
        listener.onPreExecute()
    }

    override fun doInBackground(vararg params: String?): String? {
        if (isCancelled || params.isEmpty()) return null

        var result: String? = null

        for (param: String? in params) {
            if (param == null) continue

            var exception: Exception? = null

            try {
                // A collected context skips this parameter and leaves code unchanged.
                val context = contextRef.get() ?: continue

                if (!context.isActiveNetwork()) {
                    code = NOT_CONNECTED_TO_NETWORK
                    continue
                }

                val json = ConnectManager.search(param)
                if (json == null) {
                    code = NOT_GET_JSON
                    continue
                }

                result = json
                code = 0
            } catch (e: Exception) {
                exception = e
            } finally {
                if (exception != null) {
                    exception.printStackTrace()
                    code = FAILED
                }
            }
        }

        return result;
    }

    override fun onCancelled() {
        listener.onCancelled()
    }

    override fun onPostExecute(json: String?) {
        // Both values are checked. With params A then B, if A succeeds and B fails, json holds A's
        // result but code is nonzero, so onFailed is called. If every parameter is null, onFailed
        // receives 0.
        if(json != null && code == 0) {
            listener.onSuccess(json)
        } else {
            listener.onFailed(code)
        }
    }
}
