/*
 * Holds quest capture counts and users, both keyed by string and empty by default.
 */
package com.torvavo.moko.android.components.summary

import com.torvavo.moko.user.User

data class UserStats(

        val quest_captures: Map<String, Int> = mapOf(),

        val user: Map<String, User> = mapOf()
)
