package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.android.components.quest.QuestResover
import com.torvavo.moko.android.components.say.Translator

import g.d.f0.a

class GenericCaptureAction(
        val activity: CameraQuestActivity,
        private val otherGuesses: List<String>,
        private val correctAnswer: String
) : a {

    override fun run() {
        val message = QuestResover.getGenericCaptureAnswer(correctAnswer)
        // message is handed to the error consumer so the untranslated answer still appears on
        // failure.
        Translator.translate(message)
                .a(
                        GenericTranslatedSayConsumer(this),
                        GenericTranslationErrorSayConsumer(this, message)
                )
    }

}
