/*
 * Error consumer for GuessTranslationConsumer's translation. It shows the formatted but
 * untranslated response as a generic say with an empty quest id, without animation.
 */
package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayType

import io.reactivex.functions.Consumer

class TranslationErrorSayConsumer(
        private val parent: GuessTranslationConsumer,
        private val formattedResponse: String
) : Consumer<Throwable> {

    // Falls back to the untranslated response when translation fails.
    override fun accept(e: Throwable?) {
        // The throwable is ignored, so every translation failure shows the same text and nothing
        // is logged here.
        parent.activity.sayController.show(
                Say(
                        "",
                        formattedResponse,
                        SayType.GENERIC
                ),
                animate = false
        )
    }

}
