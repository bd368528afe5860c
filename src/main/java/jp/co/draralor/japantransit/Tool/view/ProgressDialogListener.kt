package jp.co.draralor.japantransit.Tool.view

/**
 * Callback that ProgressDialog invokes from its onCancel when the dialog is cancelled.
 */
interface ProgressDialogListener {

    fun onCancel()
}
