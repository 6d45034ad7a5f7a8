/*
 * Coordinates plus timestamp; defaults give zero coordinates stamped at construction.
 */
package com.torvavo.moko.android.service.location

import com.torvavo.moko.Clock
import java.util.Date

data class Location(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val timestamp: Date = Clock.now().toDate()
)
