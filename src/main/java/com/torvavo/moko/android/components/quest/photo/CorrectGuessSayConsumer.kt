package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.android.components.quest.ResolvedUserQuest
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayType

import io.reactivex.functions.Consumer

class CorrectGuessSayConsumer(
        private val userQuest: ResolvedUserQuest,
        private val activity: CameraQuestActivity,
        private val correctAnswer: String,
        private val path: String,
        private val otherGuesses: List<String>
) : Consumer<String> {

    override fun accept(sayText: String) {
        // Tagged with the quest id and QUEST type. The translation consumers instead pass an empty
        // id and GENERIC.
        activity.sayController.show(
                Say(
                        userQuest.quest.id,
                        sayText,
                        SayType.QUEST
                ),
                animate = false
        )
    }

}
