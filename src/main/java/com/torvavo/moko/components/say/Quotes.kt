/*
 * Holds two fixed general quotes and exposes them through all.
 */
package com.torvavo.moko.components.say

object Quotes {

  val general = listOf(
    "Somebody once told me - Don't set yourself on fire to keep other people warm.",
    "Intelligent individuals learn from everything and every one; average people, from their experiences. The stupid already have all the answers."
  )

  /**
   * all holds one element, the general list itself, so its type is List<List<String>> rather than
   * a flat list of lines.
   */
  val all = listOf(general)
}
