/*
 * Records the user's answer to a bio question, with the answered item and its parent class.
 */
package com.torvavo.moko.user.events

import com.torvavo.moko.components.character.CharacterBioClass
import com.torvavo.moko.components.character.CharacterBioItem

data class BioAnswerEvent(val parent: CharacterBioClass, val item: CharacterBioItem) : UserEvent()
