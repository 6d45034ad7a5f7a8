/*
 * Registers every tutorial Triggerable; currently only HowToFeedTutorial.
 */
package com.torvavo.moko.components.presentations.tutorial

import com.torvavo.moko.components.trigger.Triggerable

object AllTutorialPresentables {
    val all: List<Triggerable> = listOf(HowToFeedTutorial)
}
