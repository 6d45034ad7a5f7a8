/*
 * Declares an Action named "PhoneUnlockedAction" with no payload, built fresh at each use.
 */
package com.torvavo.moko.components.actions

class PhoneUnlockedAction : Action("PhoneUnlockedAction")
