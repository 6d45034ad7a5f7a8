/*
 * Lists string keys for configuration values; each key's string is the same as its constant's
 * name.
 */
package com.torvavo.moko

object ConfigConstant {
  const val maxRevivalAttempts: String = "maxRevivalAttempts"
  const val cacheAllQuests: String = "cacheAllQuests"
  const val cacheShopItems: String = "cacheShopItems"
  const val switchPajamas: String = "switchPajamas"
  const val switchVoice: String = "switchVoice"
  const val prdVersion: String = "prdVersion"
  const val sentimentThreshold: String = "sentimentThreshold"
}
