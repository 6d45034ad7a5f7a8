/*
 * Error consumer that shows the text held in a shared reference as a QUEST say, tagged with the
 * user quest's id and shown without animation.
 */
package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.android.components.quest.ResolvedUserQuest
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayType

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

class CorrectGuessErrorSayConsumer(
        private val userQuest: ResolvedUserQuest,
        private val sayText: Ref.ObjectRef<String>,
        private val activity: CameraQuestActivity,
        private val correctAnswer: String,
        private val path: String,
        private val otherGuesses: List<String>
) : Consumer<Throwable> {

    // Falls back to the untranslated text when translation fails.
    override fun accept(e: Throwable?) {
        // The text is read from sayText.element at call time, so whatever was last written into
        // the reference is shown. MutationBatchConsumer writes such a reference. The throwable is
        // not used.
        activity.sayController.show(
                Say(
                        userQuest.quest.id,
                        sayText.element,
                        SayType.QUEST
                ),
                animate = false
        )
    }

}
