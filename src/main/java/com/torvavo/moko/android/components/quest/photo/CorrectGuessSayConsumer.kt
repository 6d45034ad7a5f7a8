package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.android.components.quest.ResolvedUserQuest
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayType

import g.d.f0.e_2

class CorrectGuessSayConsumer(
        private val userQuest: ResolvedUserQuest,
        private val activity: CameraQuestActivity,
        private val correctAnswer: String,
        private val path: String,
        private val otherGuesses: List<String>
) : e_2<String> {

    override fun accept(sayText: String) {
        // Tagged with the quest id and QUEST type. The translation consumers instead pass a null
        // id and GENERIC.
        activity.sayController.show(
                Say(
                        userQuest.quest.id,
                        sayText,
                        SayType.QUEST
                ),
                exclamatory = false
        )
    }

}
