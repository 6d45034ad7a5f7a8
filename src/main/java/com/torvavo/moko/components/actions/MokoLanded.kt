/*
 * Defines an action with no payload, passing the name "MokoLanded" to Action.
 */
package com.torvavo.moko.components.actions

class MokoLanded : Action("MokoLanded")
