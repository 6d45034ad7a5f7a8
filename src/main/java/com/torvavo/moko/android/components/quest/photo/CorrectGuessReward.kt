/*
 * A no-argument callback that stores the correct answer as the last guess in Environment, then
 * asks the activity to dispatch the quest's next reward.
 */
package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.Environment
import com.torvavo.moko.android.components.quest.ResolvedUserQuest

class CorrectGuessReward(
        private val userQuest: ResolvedUserQuest,
        private val activity: CameraQuestActivity,
        private val correctAnswer: String,
        private val path: String,
        private val otherGuesses: List<String>
) : () -> Unit {

    override fun invoke() {
        // This is set before the dispatch, so anything reading the last guess during the dispatch
        // already sees this answer.
        Environment.lastGuess = correctAnswer
        activity.dispatchReward(userQuest.quest.id, userQuest.nextReward())
    }

}
