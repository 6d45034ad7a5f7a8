package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayType

import g.d.f0.e_2

class TranslatedSayConsumer(
        private val parent: GuessTranslationConsumer
) : e_2<String> {

    override fun accept(translatedSayText: String) {
        // Null quest id and GENERIC type, unlike the correct-guess path, which passes the quest
        // id.
        parent.activity.sayController.show(
                Say(
                        null,
                        translatedSayText,
                        SayType.GENERIC
                ),
                exclamatory = false
        )
    }

}
