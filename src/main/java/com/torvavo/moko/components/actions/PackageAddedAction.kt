/*
 * Declares an Action named "PackageAddedAction" that carries the added package's id as a string.
 */
package com.torvavo.moko.components.actions

class PackageAddedAction(val packageId: String) : Action("PackageAddedAction")
