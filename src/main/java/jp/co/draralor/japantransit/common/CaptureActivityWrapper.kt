/*
 * Subclasses the barcode scanner's CaptureActivity unchanged, adding no behavior.
 */
package jp.co.draralor.japantransit.common

import com.journeyapps.barcodescanner.CaptureActivity

class CaptureActivityWrapper : CaptureActivity()
