/*
 * Turns a wrong answer into reply text: a random incorrect reaction of the quest with %ANSWER%
 * replaced, ignoring case, by the answer. If there is no such reaction, it uses QuestResover's
 * text built from the answer and quest.answers.head.
 */
package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.android.components.quest.Quest
import com.torvavo.moko.android.components.quest.QuestResover
import com.torvavo.moko.extension.head
import com.torvavo.moko.extension.random

internal class IncorrectAnswerReply(private val incorrectAnswer: String) : kotlin.Function1<Quest, String> {
    override fun invoke(quest: Quest) =
        quest.incorrectReactions?.random()?.replace("%ANSWER%", incorrectAnswer, true) ?:
            QuestResover.getIncorrectAnswer(incorrectAnswer, quest.answers.head)
}
