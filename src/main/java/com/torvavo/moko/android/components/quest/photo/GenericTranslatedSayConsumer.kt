/*
 * Success consumer for GenericCaptureAction's translation. It shows the translated text as a say
 * through the parent action's activity, without animation.
 */
package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayType

import io.reactivex.functions.Consumer

/**
 * The parent action is held only to reach its activity on each call.
 */
class GenericTranslatedSayConsumer(
        private val parent: GenericCaptureAction
) : Consumer<String> {

    override fun accept(translatedSayText: String) {
        // Empty quest id and GENERIC type, the same as TranslatedSayConsumer.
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
