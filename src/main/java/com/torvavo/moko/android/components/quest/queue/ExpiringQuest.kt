/*
 * Ties a quest id to its list of captures as a QuestTask whose type defaults to PHOTO.
 */
package com.torvavo.moko.android.components.quest.queue

import com.torvavo.moko.Clock
import com.torvavo.moko.android.components.quest.QuestCapture
import java.util.Date

/**
 * The default expiration is read from Clock at construction and falls one month after now.
 */
data class ExpiringQuest (
    val questId: String = "",
    val captures: List<QuestCapture> = listOf(),

    override val objectId: String = "",
    override val expiration: Date = Clock.now().plusMonths(1).toDate(),
    override val type: QuestType = QuestType.PHOTO
) : QuestTask()
