/*
 * Sealed base giving every quest an id, type and expiration.
 */
package com.torvavo.moko.android.components.quest.queue

import java.util.Date

sealed class QuestTask {
    abstract val objectId: String
    abstract val type: QuestType
    abstract val expiration: Date
}
