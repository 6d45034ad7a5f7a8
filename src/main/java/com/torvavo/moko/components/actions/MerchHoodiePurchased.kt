/*
 * Defines an action with no payload, passing the name "MerchHoodiePurchased" to Action.
 */
package com.torvavo.moko.components.actions

class MerchHoodiePurchased : Action("MerchHoodiePurchased")
