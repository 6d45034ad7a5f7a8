/*
 * Merges the default values of every remote config enum into one map.
 */
package com.torvavo.moko

val defaultConfig = ConfigConstants.getDefaults() + Switch.getDefaults() + MagicNumbers.getDefaults()
