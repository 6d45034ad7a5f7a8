/*
 * Checks whether the user stands near a geo quest's place. It fetches the current location as a
 * Maybe and measures the haversine distance to the place. It then reports whether that distance is
 * under 200 m, together with the distance.
 */
package com.torvavo.moko.android.components.quest.geo

import android.content.Context
import com.torvavo.moko.android.components.quest.queue.GeoQuest
import com.torvavo.moko.android.service.location.LocationServices
import io.reactivex.Maybe
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Methode um einen zugewiesenen Ort zu überprüfen.
 */
object GeoQuestHandler {

    data class GeoQuestResult(val result: Boolean, val distance: Int)

    fun checkIfUserIsAt(quest: GeoQuest, context: Context): Maybe<GeoQuestResult> {
        /**
         * If the location Maybe completes empty, map is skipped and the result is empty too.
         */
        return LocationServices.getCurrentLocation(context).map {

            val distance =
                distance_between( quest.place.location.latitude, quest.place.location.longitude, it.latitude, it.longitude)

            // The comparison is strict and toInt truncates. For example, 199.7 m gives true with
            // distance 199, and exactly 200.0 m gives false.
            return@map GeoQuestResult(distance < 200, distance.toInt())
        }
    }

    /**
     * Haversine-Formel, Ergebnis in Metern (Erdradius 6371 km)
     */
    fun distance_between(
        lat1: Double,
        lon1: Double,
        lat2: Double,
        lon2: Double
    ): Double {
        val halfLat = (lat2 - lat1) * Math.PI / 180 / 2
        val halfLon = (lon2 - lon1) * Math.PI / 180 / 2
        val a = sin(halfLat) * sin(halfLat) +
                sin(halfLon) * sin(halfLon) * cos(lat1 * Math.PI / 180) *
                cos(lat2 * Math.PI / 180)
        // Central angle times the radius in meters. For example, two points one degree of latitude
        // apart on the same meridian give about 111195 m.
        return 2 * atan2(sqrt(a), sqrt(1 - a)) * 6371.0 * 1000
    }
}
