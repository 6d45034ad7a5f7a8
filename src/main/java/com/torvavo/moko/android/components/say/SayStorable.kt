package com.torvavo.moko.android.components.say

import com.torvavo.moko.Clock

import java.util.Date

/**
 * Level and exp are mutable while everything else is fixed; user_uid and all stats must be supplied.
 * The property names are the stored Firestore field names.
 */
data class SayStorable(
    val id: String,
    val message: String,
    val type: SayType? = SayType.GENERIC,
    val category: String? = null,
    val tag: String? = null,
    val created_at: Date = Clock.now().toDate(),
    val user_uid: String,
    var user_level: Int,
    var user_exp: Int,
    val user_dust: Int,
    val character_status_hungriness: Float,
    val character_status_happiness: Float,
    val character_status_adventurous: Float,
    val character_status_affection: Float,
    val character_status_entertainment: Float
)
