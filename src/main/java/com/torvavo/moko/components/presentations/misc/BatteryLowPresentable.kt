/*
 * Answers a BatteryLowAction with one randomly chosen battery warning for the user.
 * isEligibleQualifier accepts only that action type. presentation then rebuilds the message pool
 * from the current User, converts it with toPresentables, picks one entry at random and passes a
 * nervous, fearful animation to ifNotSet on that entry. No state is kept between calls, so name
 * and character values are read fresh each time.
 */
package com.torvavo.moko.components.presentations.misc

import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.BatteryLowAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User

import io.reactivex.Maybe

import kotlin.collections.listOfNotNull

/**
 * Chat buddy suggests to charge the battery if it's low!
 */
object BatteryLowPresentable : Triggerable(Triggerable.Fitness.VERY_HIGH) {

    /**
     * Seven plain lines are always in the pool. The two with blocks set their own animation and
     * are tied by given to character state, affection above 0.7 and hungriness below 0.3. A user
     * with affection 0.8 and hungriness 0.5 meets only the first condition.
     */
    private fun messages(user: User) = listOfNotNull(
        "Ohh mai ghaaadd! Your battery is dying! Will I also die? #anime_crying",
        "${user.name}! It's time to charge your battery, huh?",
        "Your battery is getting low... does that mean I will die? #anime_crying",
        "Your battery is getting low... I don't like darkness... charge it please! #anime_crying",
        "${user.name} if your battery dies, I will have to stay in darkness... It's scary! #anime_crying",
        "Your phones dying bro \uD83D\uDE45",
        "Khem... I think it's time for your to charge your battery, ${user.name}!",
        with("Hey, lovely! Let's charge the battery so we can see each other longer!") {
            animation = MokoAnimation(BodyAnimation.EXCITEMENT, FaceAnimation.Wink).asChain
        } given (user.character.affection > 0.7),
        with("Not only you are not feeding me, but also your phone battery! Rrrr!") {
            animation = MokoAnimation(BodyAnimation.ANGRY, FaceAnimation.Unsatisfied).asChain
        } given (user.character.hungriness < 0.3),
    )

    /**
     * Only the action's type is checked; the store, context and user are not read here.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ) = newEvent is BatteryLowAction

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> = Maybe.just(
        messages(user)
            .toPresentables()
            .random()
            .ifNotSet(MokoAnimation(BodyAnimation.NERVOUS, FaceAnimation.Fear))
    )

}
