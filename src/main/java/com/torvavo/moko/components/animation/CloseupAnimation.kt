/*
 * Builds Animation objects targeting Girl, with ZoomIn and ZoomOut as state names.
 */
package com.torvavo.moko.components.animation

object CloseupAnimation {

    operator fun invoke(animationId: String): Animation {
        return Animation(animationId, "Girl")
    }

    const val ZOOM_IN = "ZoomIn"

    const val ZOOM_OUT = "ZoomOut"
}
