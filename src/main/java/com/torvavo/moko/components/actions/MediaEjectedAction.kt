/*
 * A plain class, so each instance gets its own time and identity-based equality.
 */
package com.torvavo.moko.components.actions

class MediaEjectedAction : Action("MediaEjectedAction")
