/*
 * Error consumer for GenericCaptureAction's translation. It shows the message it was built with as
 * a generic say.
 */
package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayType

import io.reactivex.functions.Consumer

class GenericTranslationErrorSayConsumer(
        private val parent: GenericCaptureAction,
        private val message: String
) : Consumer<Throwable> {

    // Falls back to the untranslated message when translation fails.
    override fun accept(e: Throwable?) {
        // The throwable is neither inspected nor logged. Every failure leads to the same
        // non-animated fallback say with an empty quest id.
        parent.activity.sayController.show(
                Say(
                        "",
                        message,
                        SayType.GENERIC
                ),
                animate = false
        )
    }

}
