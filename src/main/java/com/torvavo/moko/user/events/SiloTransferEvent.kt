/*
 * User event holding an integer silo amount; equality compares only that amount.
 */
package com.torvavo.moko.user.events

data class SiloTransferEvent(val siloAmount: Int): UserEvent()
