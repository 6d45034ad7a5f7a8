/*
 * Answers heavy tapping with an angry line. When a tap action arrives and the action store already
 * holds more than 20 taps, the trigger qualifies, and presentation returns one fixed expression
 * with an angry body and face animation.
 */
package com.torvavo.moko.components.presentations.greeting

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

/**
 * Hands Triggerable a high fitness, the amount 2 with TimeUnit.MINUTES, and a true flag.
 */
object PatreonUserSpecial : Triggerable(
    Triggerable.Fitness.HIGH, 2, TimeUnit.MINUTES, true
) {
    override fun isEligibleQualifier(
        newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User
    ): Boolean {
        if (newEvent is OnMokoTapAction) {
            // Counts every tap the store currently holds, not only recent ones.
            val taps = eventStore.filterIsInstance<OnMokoTapAction>()
            // The check is strictly greater, so 20 stored taps do not qualify and 21 do.
            if (taps.size > 20) return true
        }
        // Any action other than a tap never qualifies.
        return false
    }

    override fun presentation(
        coreContext: CoreContext, event: Action, store: ActionStore, user: User
    ): Maybe<PresentableExpression> = Maybe.just(
        PresentableExpression(
            Say.just("Will you quit poking me? 😡"),
            MokoAnimation(
                BodyAnimation.ANGRY, FaceAnimation.Angry
            ).asChain,
            true
        )
    )
}
