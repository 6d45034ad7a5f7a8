/*
 * Holds one compile-time integer constant, GenericCaptureExperience, equal to 10.
 */
package com.torvavo.moko

object Constants {
    const val GenericCaptureExperience = 10
}
