/*
 * An RxJava Action that builds the generic capture message for the correct answer, translates it
 * and shows the result through the activity's say controller.
 */
package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.android.components.quest.QuestResover
import com.torvavo.moko.android.components.say.Translator

import io.reactivex.functions.Action

class GenericCaptureAction(
        val activity: CameraQuestActivity,
        private val otherGuesses: List<String>,
        private val correctAnswer: String
) : Action {

    override fun run() {
        val message = QuestResover.getGenericCaptureAnswer(correctAnswer)
        // Both consumers receive this action so they can reach its activity. The error consumer
        // also keeps the raw message to show in its place.
        Translator.translate(message)
                .subscribe(
                        GenericTranslatedSayConsumer(this),
                        GenericTranslationErrorSayConsumer(this, message)
                )
    }

}
