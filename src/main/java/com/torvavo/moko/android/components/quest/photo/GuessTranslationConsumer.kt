package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.android.components.quest.QuestResover
import com.torvavo.moko.android.components.say.Translator

import g.d.f0.e_2

class GuessTranslationConsumer(
        val activity: CameraQuestActivity,
        private val otherGuesses: List<String>,
        private val correctAnswer: String
) : e_2<String> {

    override fun accept(guessText: String) {
        // Case-insensitive and also inside longer words. With "cat", "Cat and category" has both
        // "Cat" and the "cat" in "category" replaced.
        val formattedResponse = guessText.replace(correctAnswer, QuestResover.correct(correctAnswer), ignoreCase = true)
        // formattedResponse is kept for the error path, so the replacement survives a failed
        // translation.
        Translator.translate(formattedResponse)
                .a(
                        TranslatedSayConsumer(this),
                        TranslationErrorSayConsumer(this, formattedResponse)
                )
    }

}
