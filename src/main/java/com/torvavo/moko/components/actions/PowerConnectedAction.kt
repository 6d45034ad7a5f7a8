/*
 * Declares an Action named "PowerConnectedAction" with no payload, built fresh at each use.
 */
package com.torvavo.moko.components.actions

class PowerConnectedAction : Action("PowerConnectedAction")
