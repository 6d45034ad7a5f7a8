/*
 * Records a level change for a user as a UserEvent, with a source that prints as its lowercase
 * key.
 */
package com.torvavo.moko.user.leveling

import com.torvavo.moko.user.events.UserEvent

/**
 * PureLeveling.mutateLevel ignores level.
 */
data class LevelMutationEvent(val level: Int = 0, val source: MutationSource = MutationSource.OTHER) : UserEvent() {
    enum class MutationSource(val key: String){
        OVERFLOW("overflow"),
        CAPTURE("capture"),
        OTHER("other");
        override fun toString(): String = key
    }
}
