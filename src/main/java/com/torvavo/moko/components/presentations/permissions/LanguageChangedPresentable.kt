/*
 * When the app language changes, Moko speaks a short remark naming the new language, translated
 * into that language, as a sticky Say with a SPIN animation. isEligibleQualifier admits only
 * LanguageChangedAction. presentation picks a random English template, sends it through Translator
 * from English to the new language, and completes the Maybe from the translation callback. If the
 * translation fails, the untranslated English text is emitted instead, so both outcomes end in
 * onSuccess.
 */
package com.torvavo.moko.components.presentations.permissions

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.Translator
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.LanguageChangedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.Language
import com.torvavo.moko.user.User

import io.reactivex.Maybe

object LanguageChangedPresentable : Triggerable() {

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        return newEvent is LanguageChangedAction
    }

    /**
     * The templates are English, with the language's name text placed inside. The whole sentence,
     * name included, is then translated.
     */
    fun messages(lang: Language) = listOf("Just so you know, it might take up to 3 minutes for me to learn ${lang.name} 😉 #patience",
                                        "Oh, ${lang.name}? Oh yes I can! 😉 #yes_we_can",
                                        "Hahaha, I'm not good at ${lang.name} but I will do my best! 😘 #yes_sir",
                                        "I love donuts! This is the only thing I need to know in ${lang.name}! 😅",
                                        "Yes, sir! ${lang.name} it is! 🤖",
                                        "Loading viruses... I mean... language... 😅 #anime_laugh")

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> =
        Maybe.create { done ->
            val languageChange = event as LanguageChangedAction
            // The cast depends on isEligibleQualifier having accepted only LanguageChangedAction.
            // Any other event would throw here, inside Maybe.create, which reports the exception
            // as an error.
            val sayable = messages(languageChange.newLanguage).random()
            // English is always the source language, because every template above is written in
            // English.
            Translator.translate(sayable, Language.English, languageChange.newLanguage)
                .subscribe({ translation ->
                    done.onSuccess(
                        PresentableExpression(
                            Say.just(translation).copy(sticky = true),
                            MokoAnimation(BodyAnimation.SPIN)
                        )
                    )
                }, {
                    // translation failed: say the untranslated message instead
                    done.onSuccess(
                        PresentableExpression(
                            Say.just(sayable).copy(sticky = true),
                            MokoAnimation(BodyAnimation.SPIN)
                        )
                    )
                })
        }
}
