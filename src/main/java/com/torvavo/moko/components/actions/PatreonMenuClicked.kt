/*
 * Declares a singleton Action named "PatreonMenuClicked", so every use shares one instance.
 */
package com.torvavo.moko.components.actions

object PatreonMenuClicked : Action("PatreonMenuClicked")
