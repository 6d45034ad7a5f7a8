/*
 * Carries the GeoQuest. It is not a data class, so equality is by identity.
 */
package com.torvavo.moko.components.actions

import com.torvavo.moko.android.components.quest.queue.GeoQuest

class GeoQuestSuccess(val quest: GeoQuest) : Action("GeoQuestSuccess")
