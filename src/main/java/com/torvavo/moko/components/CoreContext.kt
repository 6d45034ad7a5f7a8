package com.torvavo.moko.components

import android.content.Context
import android.location.Location

import com.torvavo.moko.Environment
import com.torvavo.moko.android.service.location.LocationServices
import com.torvavo.moko.components.context.Weather
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.logException
import com.torvavo.moko.executionContext
import com.torvavo.moko.userUpdates
import com.torvavo.moko.user.User
import com.torvavo.moko.user.getUser

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * This class holds the context object responsible for managing the most basic things
 * that has to be present and accessible by all components.
 */
class CoreContext(val context: Context) {
    /**
     * Every subscription made here is passed to addTo with this object, so stop() reaches all of
     * them through it.
     */
    val disposable = CompositeDisposable()

    // Base snapshot of the user object
    var userSnapshot = User()

    // When moko is sitting it means the app is closed or no one is interacting with it
    var isSitting = false


    /**
     * Weather is fetched only when the user has granted location services. Otherwise Environment
     * keeps whatever weather it had. Failures of the user lookup are only logged.
     */
    private fun fetchWeatherForecase() {
        getUser()
            .subscribe(Consumer<User> { user ->
                if (user.permissions.locationServices) {
                    LocationServices.getLastKnownLocation(context)
                        .observeOn(executionContext)
                        .flatMapSingle(Function<Location, Single<Weather.WeatherReport>> { location ->
                            Weather.get(location)
                        })
                        .subscribe(Consumer<Weather.WeatherReport> { weatherReport ->
                            Environment.weather = weatherReport
                            Log.d("Weather", "Weather for today is: ${weatherReport.state} with ${weatherReport.temp} C")
                        }, Consumer<Throwable> { err ->
                            logException(err)
                        })
                        .addTo(disposable)
                }
            }, Consumer<Throwable> { err ->
                logException(err)
            })
    }

    /**
     * userSnapshot stays the default User() until the first update arrives. The weather fetch
     * reads the user separately and does not wait for it.
     */
    fun start() {
        userUpdates
            .invoke { userSnapshot = it }
            .addTo(disposable)

        fetchWeatherForecase()
    }

    fun stop() {
        disposable.clear()
    }
}
