/*
 * The four quest kinds, used as the type of each QuestTask.
 */
package com.torvavo.moko.android.components.quest.queue

enum class QuestType {
    PHOTO, GEO, APP, SPORTS
}
