/*
 * Gives the single scripted greeting for the MokoFirstAppear action. isEligibleQualifier matches
 * only that action by equality. presentation always returns a Maybe holding the same fixed line
 * with the HappySurprise face animation.
 */
package com.torvavo.moko.components.presentations.greeting

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoFirstAppear
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User

import io.reactivex.Maybe

object OnFirstEverAppearGreeting : Triggerable(
    fitness = Triggerable.Fitness.VERY_HIGH
) {

    /**
     * This compares by equality against the MokoFirstAppear object, so every other action is
     * rejected here, including MokoAppearedAction.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ) = newEvent == MokoFirstAppear

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {

        // Maybe.just means the result is never empty, and the text reads no user data.
        return Maybe.just(
            PresentableExpression(
                Say.just(
                    "Haha wow, you look so HD! Like 4K or something! Is this the real life I've been hearing about?"
                ),
                MokoAnimation.of(FaceAnimation.HappySurprise)
            )
        )
    }
}
