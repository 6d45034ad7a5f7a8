/*
 * Defines a generic action that carries one captured item string.
 */
package com.torvavo.moko.components.actions

data class GenericCapture(val item: String) : Action("GenericCapture")
