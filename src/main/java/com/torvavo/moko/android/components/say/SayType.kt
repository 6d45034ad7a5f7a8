/*
 * Kinds of say; Say defaults its type to GENERIC.
 */
package com.torvavo.moko.android.components.say

enum class SayType {
    GENERIC,
    QUEST,
    LOCAL_CHANGE_CLOTHES,
    UNKNOWN
}
