/*
 * Celebrates the moment the account gets linked to Google. isEligibleQualifier accepts only an
 * AccountLinkedToGoogleAction, and presentation answers with a random line plus a High-five!
 * button. No state is kept between calls.
 */
package com.torvavo.moko.components.presentations.misc

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.AccountLinkedToGoogleAction
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User

import io.reactivex.Maybe

/**
 * Only fitness is given; every other Triggerable parameter keeps its default.
 */
object AccountLinkedToGoogle : Triggerable(Triggerable.Fitness.VERY_HIGH) {

    /**
     * Every entry is a non-null string, so listOfNotNull keeps all six and random() below can
     * never hit an empty list. Only the third line depends on user.name, which is read on each
     * call.
     */
    private fun messages(user: User) = listOfNotNull(
        "Hey, hey! Now you will never lose me :) #anime_happy",
        "Hohoho! Now we will always be together! \uD83D\uDE08",
        "Hohoho, ${user.name}! Now we are cannot be separated! \uD83D\uDE08",
        "Noice! If you lose your phone, you will never lose me :)",
        "Cool, even if you lose your phone, you will never lose me :) #anime_happy",
        "\uD83D\uDE08\uD83D\uDE08\uD83D\uDE08 Hohoho, I will always be with you *creepy music*"
    )

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        return newEvent is AccountLinkedToGoogleAction
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // The text is random, but the button is the same every time. Because the effect is a
        // lambda, BodyAnimation.VICTORY plays only when that effect is invoked, not while this
        // expression is being built. CheekyTounge is then handed to ifNotSet.
        val picked = PresentableExpression(
            Say(
                text = messages(user).random(),
                action = SayAction(
                    title = "High-five!",
                    effect = {
                        BodyAnimation.VICTORY.play()
                    }
                )
            )
        ).ifNotSet(MokoAnimation.of(FaceAnimation.CheekyTounge))
        return Maybe.just(picked)
    }
}
