/*
 * Declares an Action named "WallpaperReceiverAction" with no payload, built fresh at each use.
 */
package com.torvavo.moko.components.actions

class WallpaperReceiverAction : Action("WallpaperReceiverAction")
