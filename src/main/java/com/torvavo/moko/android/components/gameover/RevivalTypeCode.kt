/*
 * Kinds of revival attempt: a poem, or UNKNOWN.
 */
package com.torvavo.moko.android.components.gameover

enum class RevivalTypeCode {
    POEM, UNKNOWN
}
