/*
 * Both attach and detach use the single id HeadphonesAttached, and only the attached flag tells
 * them apart.
 */
package com.torvavo.moko.components.actions

class HeadphonesStateChange(val attached: Boolean) : Action("HeadphonesAttached")
