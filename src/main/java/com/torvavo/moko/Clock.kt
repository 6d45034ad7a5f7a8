package com.torvavo.moko

import java.util.TimeZone

import l.b.a.b_2
import l.b.a.f_2

object Clock {
  fun now(): b_2 = b_2.a(f_2.b)
  /**
   * The default time zone is read on every call, so zone changes on the device apply at once.
   */
  fun nowLocal(): b_2 = b_2.a(f_2.a(TimeZone.getDefault()))
}
