/*
 * Single shared user event, so its timestamp is fixed at first load.
 */
package com.torvavo.moko.user.events

object ClearUser : UserEvent()
