package com.torvavo.moko.android.components.say

import com.torvavo.moko.Clock

import java.util.Date

/**
 * Level and exp are mutable while everything else is fixed; userId and all stats must be supplied.
 */
data class SayStorable(
    val id: String,
    val message: String,
    val type: SayType? = SayType.GENERIC,
    val category: String? = null,
    val tag: String? = null,
    val timestamp: Date = Clock.now().toDate(),
    val userId: String,
    var level: Int,
    var exp: Int,
    val dust: Int,
    val hungriness: Float,
    val happiness: Float,
    val adventurous: Float,
    val affection: Float,
    val entertainment: Float
)
