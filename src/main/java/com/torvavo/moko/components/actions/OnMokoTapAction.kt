/*
 * Declares an Action named "OnMokoTap" with no payload, built fresh at each use.
 */
package com.torvavo.moko.components.actions

class OnMokoTapAction : Action("OnMokoTap")
