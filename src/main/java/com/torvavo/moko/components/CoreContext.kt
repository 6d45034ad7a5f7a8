package com.torvavo.moko.components

import android.content.Context
import android.location.Location

import com.torvavo.moko.Environment
import com.torvavo.moko.android.service.location.LocationServices
import com.torvavo.moko.components.context.Weather
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.logException
import com.torvavo.moko.getExecutionContext
import com.torvavo.moko.getUserUpdates
import com.torvavo.moko.user.User
import com.torvavo.moko.user.getUser

import g.d.c0.a
import g.d.f0.e_2
import g.d.f0.f_2
import g.d.w

/**
 * This class holds the context object responsible for managing the most basic things
 * that has to be present and accessible by all components.
 */
class CoreContext(val context: Context) {
    /**
     * Every subscription made here is passed to addTo with this object, so stop() reaches all of
     * them through it.
     */
    val disposable = a()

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
            .a(e_2<User> { user ->
                if (user.permissions.locationServices) {
                    LocationServices.getLastKnownLocation(context)
                        .a(getExecutionContext())
                        .b(f_2<Location, w<Weather.WeatherReport>> { location ->
                            Weather.get(location)
                        })
                        .b(e_2<Weather.WeatherReport> { weatherReport ->
                            Environment.setWeather(weatherReport)
                            Log.d("Weather", "Weather for today is: ${weatherReport.state} with ${weatherReport.temp} C")
                        })
                        .addTo(disposable)
                }
            }, e_2<Throwable> { err ->
                logException(err)
            })
    }

    /**
     * userSnapshot stays the default User() until the first update arrives. The weather fetch
     * reads the user separately and does not wait for it.
     */
    fun start() {
        getUserUpdates()
            .invoke { userSnapshot = it }
            .addTo(disposable)

        fetchWeatherForecase()
    }

    fun stop() {
        disposable.a()
    }
}
