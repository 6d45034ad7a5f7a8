package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayType

import io.reactivex.functions.Consumer

class TranslatedSayConsumer(
        private val parent: GuessTranslationConsumer
) : Consumer<String> {

    override fun accept(translatedSayText: String) {
        // Empty quest id and GENERIC type, unlike the correct-guess path, which passes the quest
        // id.
        parent.activity.sayController.show(
                Say(
                        "",
                        translatedSayText,
                        SayType.GENERIC
                ),
                animate = false
        )
    }

}
