/*
 * Defines an action with no payload, passing the name "MerchPageOpened" to Action.
 */
package com.torvavo.moko.components.actions

class MerchPageOpened : Action("MerchPageOpened")
