/*
 * Gives the current time as a Joda DateTime, in UTC or in the device's default time zone.
 */
package com.torvavo.moko

import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

object Clock {
  fun now(): DateTime = DateTime.now(DateTimeZone.UTC)
  fun nowLocal(): DateTime = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getDefault()))
}
