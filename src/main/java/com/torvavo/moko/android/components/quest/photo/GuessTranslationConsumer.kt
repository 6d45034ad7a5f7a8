/*
 * Marks the correct answer inside a guess sentence, translates the sentence and shows it through
 * the activity's say controller.
 */
package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.android.components.quest.QuestResover
import com.torvavo.moko.android.components.say.Translator

import io.reactivex.functions.Consumer

class GuessTranslationConsumer(
        val activity: CameraQuestActivity,
        private val otherGuesses: List<String>,
        private val correctAnswer: String
) : Consumer<String> {

    override fun accept(guessText: String) {
        // The match is case-insensitive and by substring. With correctAnswer "cat", both "Cat" and
        // "cat" in "A Cat and a cat" are replaced with QuestResover.correct("cat").
        val formattedResponse = guessText.replace(correctAnswer, QuestResover.correct(correctAnswer), ignoreCase = true)
        // On failure, TranslationErrorSayConsumer shows this formatted but untranslated text
        // instead.
        Translator.translate(formattedResponse)
                .subscribe(
                        TranslatedSayConsumer(this),
                        TranslationErrorSayConsumer(this, formattedResponse)
                )
    }

}
