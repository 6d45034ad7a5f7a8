/*
 * Marker interface that both the face and hair shape enums implement; it declares no members.
 */
package com.torvavo.moko.components.animation.face

interface BlendShape {
}
