/*
 * Fetches current weather for a device location from the OpenWeatherMap REST API and reduces it to
 * a WeatherReport. get builds a Single that, on subscription, enqueues an asynchronous OkHttp call
 * on the shared HttpExtensions client. The callback parses the JSON body into WeatherResponse and
 * converts it with WeatherReport.from. Transport failures, missing bodies and unparsable bodies
 * each end the Single with an error.
 */
package com.torvavo.moko.components.context

import android.location.Location
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.toObject
import io.reactivex.Single
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

object Weather {

    /**
     * Sent as the appid query parameter on every request.
     */
    private var key = "YOUR_OPENWEATHERMAP_API_KEY"

    fun get(location: Location): Single<WeatherReport> {
        // Single.create defers the work, so no HTTP call is made until subscription and each
        // subscriber triggers its own call; units=metric makes the API return temp in degrees
        // Celsius.
        return Single.create<WeatherReport> { emitter ->
            val request = Request.Builder()
                .url("https://api.openweathermap.org/data/2.5/weather?lat=${location.latitude}&lon=${location.longitude}&appid=${key}&units=metric")
                .get()
                .build()

            HttpExtensions.client.newCall(
                request
            ).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException?) {
                    // The exception parameter is nullable here, so a bare IOException keeps the
                    // error passed to the emitter non-null.
                    emitter.onError(e ?: IOException())
                }

                override fun onResponse(call: Call, response: Response?) {
                    response?.let { res ->
                        res.body()?.let { responseBody ->
                            responseBody.string().toObject(WeatherResponse::class.java)?.let {
                                // If toObject yields null the Single fails with a parse error; if
                                // the body is null it fails with the empty-report IOException
                                // instead.
                                emitter.onSuccess(WeatherReport.from(it))
                            } ?: emitter.onError(Exception("Could not parse weather response"))
                        } ?: emitter.onError(IOException("Empty ResponseWeatherState Report"))
                    }
                }
            })
        }

    }

    data class WeatherResponse(val weather: List<ResponseWeatherState>,
                          val main: ResponseWeatherDetails)
    
    data class ResponseWeatherState(val main: WeatherState)
    data class ResponseWeatherDetails(val temp: Double, val humidity: Double)

    
    /**
     * Constant names must match the condition strings in the response's weather main field, since
     * those strings are parsed straight into this enum.
     */
    enum class WeatherState { 
        Thunderstorm, Drizzle, Rain, Snow, Mist, Tornado, Fog, Clear, Clouds

    }


    data class WeatherReport(val state: WeatherState, val temp: Double) {
        companion object {
            internal fun from(response: WeatherResponse): WeatherReport {
                val weatherResponse = response.weather.firstOrNull()
                // Only the first weather entry is used, and an empty list falls back to Clear;
                // e.g. weather=[] with main.temp=12.5 gives WeatherReport(Clear, 12.5).
                val weatherState = weatherResponse?.main ?: WeatherState.Clear
                val temp = response.main.temp

                return WeatherReport(weatherState, temp)
            }
        }
    }
}
