package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayType

import g.d.f0.e_2

class GenericTranslatedSayConsumer(
        private val parent: GenericCaptureAction
) : e_2<String> {

    override fun accept(translatedSayText: String) {
        // Null quest id and GENERIC type, the same as TranslatedSayConsumer.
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
