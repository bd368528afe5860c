/*
 * Asks the fused location provider for high-accuracy updates and treats the first delivered result
 * as final. It stops the updates, dismisses any progress dialog, stores the coordinates and
 * forwards the location to the listener. start must come before any result can arrive.
 * setProgressDialog is optional and is undone by stop. The companion helpers read device settings
 * without needing an instance.
 */
package jp.co.draralor.japantransit.Tool

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import jp.co.draralor.japantransit.R

class MyLocationManager(private val context: Context, private val listener: LocationCallbackListener) :
        LocationCallback() {
    /**
     * lat and lon stay -1.0 until a result with a location arrives; a result without one keeps the
     * previous values.
     */
    var lat = -1.0
    var lon = -1.0
    private val fusedLocationProviderClient: FusedLocationProviderClient

    var dialog: ProgressDialog? = null

    override fun onLocationResult(locationResult: LocationResult?) {
        Logger.d("MyLocationManager", "onLocationResult()")
        super.onLocationResult(locationResult)

        // Stopping first makes the request one-shot, so the listener is called once per start.
        stop()

        // The listener gets the location even when it is null.
        lat = locationResult?.lastLocation?.latitude ?: lat
        lon = locationResult?.lastLocation?.longitude ?: lon
        listener.onLocationResult(locationResult?.lastLocation)
    }

    fun start() {
        Logger.d("MyLocationManager", "start()")
        if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without fine-location permission nothing is requested and the listener is never
            // called.
            return
        }
        val locationRequest = LocationRequest().apply {
            setInterval(5000L)
            setFastestInterval(5000L)
            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        }
        // With a null Looper, callbacks are delivered on the calling thread's Looper.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, this, null)
    }

    fun stop() {
        Logger.d("MyLocationManager", "stop()")
        fusedLocationProviderClient.removeLocationUpdates(this)
        dialog?.apply {
            // The reference is cleared only when the dialog was showing and got dismissed.
            if (isShowing) {
                dismiss()
                dialog = null
            }
        }
    }

    fun setProgressDialog() {
        dialog = ProgressDialog(context)
        dialog!!.setMessage(context.getString(R.string.obtaining_location_information_))
        dialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        dialog!!.setCancelable(true)
        dialog!!.show()
    }

    interface LocationCallbackListener {
        fun onLocationResult(location: Location?)
    }

    companion object {
        @JvmStatic
        fun isAirplaneModeOn(context: Context): Boolean {
            // Before API 17 the airplane flag is read from Settings.System; from API 17 on it is
            // read from Settings.Global, and a missing value counts as off.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Settings.System.getInt(context.contentResolver, Settings.System.AIRPLANE_MODE_ON, 0) != 0
            } else {
                Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
            }
        }

        @JvmStatic
        fun isGPSEnabled(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Either the GPS provider or the network provider being enabled is enough to return
            // true.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
    }

    init {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    }
}
