/*
 * Pairs an id with its message text as a value type.
 */
package com.torvavo.moko.components.say

data class ClothingSay(val id: String, val message: String)
