/*
 * Checks and requests coarse location permission and gets a device location as an RxJava Maybe
 * from the fused location provider. getCurrentLocation asks for one update and, when the result
 * holds no location, hands off to getLastKnownLocation. Without the permission both methods return
 * an empty Maybe rather than an error.
 */
package com.torvavo.moko.android.service.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.toMaybe
import io.reactivex.Maybe

object LocationServices {
    // Constants
    const val RequestCode = 10019

    // Methods
    fun isGranted(context: Context) =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    /**
     * Asks only for coarse location under RequestCode, matching the permission isGranted checks.
     */
    fun requestPermission(activity: Activity) {
        ActivityCompat.requestPermissions(activity,
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
            RequestCode)
    }

    // Requests a single location update; falls back to the last known location when none arrives
    fun getCurrentLocation(context: Context): Maybe<android.location.Location> =
        Maybe.create { emitter ->
            if (isGranted(context)) {
                val locationRequest = LocationRequest.create()
                locationRequest.interval = 4000
                locationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                locationRequest.fastestInterval = 5000
                // A single update means the callback emits at most once through this request.
                locationRequest.numUpdates = 1

                // The callback runs on the context's main looper, so the emitter is signalled on
                // the main thread.
                com.google.android.gms.location.LocationServices
                    .getFusedLocationProviderClient(context)
                    .requestLocationUpdates(
                        locationRequest,
                        object: LocationCallback() {
                            override fun onLocationResult(result: LocationResult?) {
                                // let yields Unit when a location is present and null otherwise,
                                // which sends the missing-location case to orElse.
                                result?.lastLocation?.let {
                                    Logger.d("Lat: ${it.latitude} Long: ${it.longitude}")
                                    emitter.onSuccess(it)
                                }.orElse {
                                    getLastKnownLocation(context)
                                        .subscribe({ emitter.onSuccess(it) },
                                            {
                                                // The fallback's error is forwarded before it is
                                                // logged; a null message logs as an empty string.
                                                emitter.onError(it)
                                                Logger.e(it.message ?: "")
                                            },
                                            { emitter.onComplete() })
                                }
                            }
                        },
                        context.mainLooper
                    )
            } else {
                // Missing permission completes with no value and no error, so subscribers must
                // treat empty as "no location".
                emitter.onComplete()
            }
        }


    /**
     * Reads the provider's cached last location, turned into a Maybe by toMaybe, with no new
     * location request.
     */
    fun getLastKnownLocation(context: Context): Maybe<android.location.Location> {
        return if (isGranted(context)) {
            com.google.android.gms.location.LocationServices
                .getFusedLocationProviderClient(context)
                .lastLocation
                .toMaybe()
        } else Maybe.empty()
    }
}
