/*
 * Callbacks from NearestSearchTask; onPostExecute gets station and stop lists, and either may be
 * null.
 */
package jp.co.draralor.japantransit.Input.Nearest

interface NearestSearchTaskListener {
    /**
     * 処理開始時の動作を指定します.
     */
    fun onPreExecute()

    /**
     * キャンセル時の動作を指定します.
     */
    fun onCancelled()

    /**
     * 処理終了時の動作を指定します.
     */
    fun onPostExecute(result: Array<List<NearestSearchJSONObject.Result>?>)
}
