/*
 * Sealed base of the event hierarchy, which UserEvent extends for user events.
 */
package com.torvavo.moko.user.events

sealed class Event {
}
