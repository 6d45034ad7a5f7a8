package com.torvavo.moko.components.context

import android.location.Location
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.toObject
import g.d.w
import j.a0
import j.e_2
import j.f_2
import j.y
import java.io.IOException

object Weather {

    private var key = "YOUR_OPENWEATHERMAP_API_KEY"

    fun get(location: Location): w<WeatherReport> {
        // The request asks for metric units, so temp in the report is in degrees Celsius.
        return w.a<WeatherReport> { emitter ->
            val request = y.a()
                .b("https://api.openweathermap.org/data/2.5/weather?lat=${location.latitude}&lon=${location.longitude}&appid=${key}&units=metric")
                .b()
                .a()

            HttpExtensions.client.a(
                request
            ).a(object : f_2 {
                override fun onFailure(call:e_2, e: IOException?) {
                    // A null exception is replaced with a bare IOException, so a non-null error is
                    // always passed on.
                    emitter.a(e ?: IOException())
                }

                override fun onResponse(call:e_2, response: a0?) {
                    response?.let { res ->
                        res.a()?.let { responseBody ->
                            responseBody.o().toObject(WeatherResponse::class.java)?.let {
                                emitter.onSuccess(WeatherReport.from(it))
                            } ?: emitter.a(Exception("Could not parse weather response"))
                        } ?: emitter.a(IOException("Empty ResponseWeatherState Report"))
                    }
                }
            })
        }

    }

    data class WeatherResponse(val weather: List<ResponseWeatherState>,
                          val main: ResponseWeatherDetails)
    
    data class ResponseWeatherState(val main: WeatherState)
    data class ResponseWeatherDetails(val temp: Double, val humidity: Double)

    
    enum class WeatherState { 
        Thunderstorm, Drizzle, Rain, Snow, Mist, Tornado, Fog, Clear, Clouds

    }


    data class WeatherReport(val state: WeatherState, val temp: Double) {
        companion object {
            internal fun from(response: WeatherResponse): WeatherReport {
                val weatherResponse = response.weather.firstOrNull()
                // An empty weather list falls back to Clear. Only the first entry is used when
                // there are several. Temp always comes from main.
                val weatherState = weatherResponse?.main ?: WeatherState.Clear
                val temp = response.main.temp

                return WeatherReport(weatherState, temp)
            }
        }
    }
}
