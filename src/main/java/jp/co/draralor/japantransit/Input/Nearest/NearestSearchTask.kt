/*
 * Looks up the nearest stations, bus stops or both for a latitude and longitude, then hands the
 * parsed lists to a listener. The mkubun value picks the mode: 1 is stations only, 2 is stops
 * only, and any other value is both. doInBackground builds each URL with NearestUtil, fetches the
 * raw JSON text over HTTPS and waits for every request to finish. onPostExecute parses that text
 * and passes the listener a two-slot array of station list, then stop list.
 */
package jp.co.draralor.japantransit.Input.Nearest

import android.content.Context
import android.os.AsyncTask

import java.net.URL

import javax.net.ssl.HttpsURLConnection

import jp.co.draralor.japantransit.ex.toJsonString
import jp.co.draralor.japantransit.Tool.Logger

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class NearestSearchTask(val context: Context,
                        val mkubun: Int = 0,
                        private val listener: NearestSearchTaskListener) : AsyncTask<Double, Void, Array<String?>>() {
    /**
     * 処理開始時の動作を指定します.
     */
    override fun onPreExecute() {
        listener.onPreExecute()
    }

    /**
     * 非同期で行う処理を指定します.
     */
    override fun doInBackground(vararg params: Double?): Array<String?>? {
        var result: Array<String?>? = null
        // Params are read as latitude then longitude. Fewer than two values, or a null coordinate,
        // gives a null result, which onPostExecute turns into two null slots.
        if (!isCancelled && params.size >= 2) {
            val lat = params[0] ?: return null
            val lon = params[1] ?: return null

            // runBlocking holds the worker thread until the awaited requests finish, so result is
            // set before doInBackground returns.
            runBlocking {
                try {
                    when (mkubun) {
                        1 -> {  // 駅だけ
                            val url = NearestUtil.makeNearestSearchURL(context, 1, lat, lon)  // 駅
                            Logger.d("最寄り駅検索", url)
                            val deferredStation = GlobalScope.async {
                                search(url)
                            }
                            result = arrayOf(deferredStation.await())
                        }
                        2 -> {  // バス停だけ
                            val url = NearestUtil.makeNearestSearchURL(context, 2, lat, lon)  // バス停
                            Logger.d("最寄りバス停検索", url)
                            val deferredStop = GlobalScope.async {
                                search(url)
                            }
                            result = arrayOf(deferredStop.await())
                        }
                        else -> {
                            val stationUrl = NearestUtil.makeNearestSearchURL(context, 1, lat, lon)  // 駅
                            Logger.d("最寄り駅検索", stationUrl)
                            val station = GlobalScope.async {
                                search(stationUrl)
                            }
                            // Both requests start before either is awaited, so they run at the
                            // same time. The array order, station then stop, is what onPostExecute
                            // reads back.
                            val stopUrl = NearestUtil.makeNearestSearchURL(context, 2, lat, lon)  // バス停
                            Logger.d("最寄りバス停検索", stopUrl)
                            val stop = GlobalScope.async {
                                search(stopUrl)
                            }
                            result = arrayOf(station.await(), stop.await())
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    result = null
                }
            }
        }
        return result
    }

    /**
     * キャンセル時の動作を指定します.
     */
    override fun onCancelled() {
        listener.onCancelled()
    }

    /**
     * 処理終了時の動作を指定します.
     */
    override fun onPostExecute(result: Array<String?>?) {
        // A null result comes from missing coordinates or a failed request, and the listener then
        // receives null for both slots.
        if (result == null) {
            listener.onPostExecute(arrayOf<List<NearestSearchJSONObject.Result>?>(null, null))
            return
        }
        var station: List<NearestSearchJSONObject.Result>? = null
        var stop: List<NearestSearchJSONObject.Result>? = null

        // The mode must match the one used in doInBackground, because slot 0 holds the stop text
        // in mode 2 but the station text otherwise.
        when (mkubun) {
            1 -> {
                if (result.isNotEmpty()) {
                    station = NearestUtil.parseNearestJSONData(result[0])
                }
            }
            2 -> {
                if (result.isNotEmpty()) {
                    stop = NearestUtil.parseNearestJSONData(result[0])
                }
            }
            else -> {
                if (result.size >= 2) {
                    station = NearestUtil.parseNearestJSONData(result[0])
                    stop = NearestUtil.parseNearestJSONData(result[1])
                }
            }
        }
        // Slot 0 is always stations and slot 1 is always stops. A slot the mode did not request
        // stays null.
        listener.onPostExecute(arrayOf(station, stop))
    }

    /**
     * Returns the response body as a string, with 3-second connect and read timeouts. Exceptions
     * reach doInBackground only after the connection is closed.
     */
    fun search(url: String): String? {
        var connection: HttpsURLConnection? = null
        try {
            val url = URL(url)
            val con = url.openConnection()
            // A URL that does not open an HTTPS connection gives null here, so no request is made
            // and null is returned.
            connection = con as? HttpsURLConnection
            if (connection != null) {
                connection.readTimeout = 3000
                connection.connectTimeout = 3000
                connection.requestMethod = "GET"
                connection.doInput = true
                connection.connect()

                val stream = connection.inputStream
                if (stream != null) {
                    stream.use { return it.toJsonString() }
                }
            }
        } finally {
            connection?.disconnect()
        }
        return null
    }
}
