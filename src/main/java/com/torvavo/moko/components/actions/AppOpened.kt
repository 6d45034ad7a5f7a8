package com.torvavo.moko.components.actions

/**
 * The same action as AppOpenedAction (id "AppOpened"), so a check for either name matches what
 * AppUsageManager offers.
 */
typealias AppOpened = AppOpenedAction
