/*
 * Reacts to the DrawerOpened action by choosing one random line from a small message pool and
 * returning it as a presentable expression, with an arm-gesture animation handed to ifNotSet as
 * the fallback. The object passes Fitness.HIGH, 5 days and true to Triggerable, which decides how
 * they are used. isEligibleQualifier decides whether an incoming action applies, and presentation
 * then builds the single-item Maybe.
 */
package com.torvavo.moko.components.presentations.greeting

import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.DrawerOpened
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

object DevelopmentTaskBoardVisiblePresentable : Triggerable(
    Triggerable.Fitness.HIGH,
    5L,
    TimeUnit.DAYS,
    true
) {
    /**
     * listOfNotNull drops null entries, so the patron thank-you, wrapped in given with
     * user.tags.patron, joins the seven fixed strings only when given yields a value.
     */
    private fun messages(user: User): List<Any> =
        listOfNotNull(
            "Don't forget to vote for the feature you want to see next! \uD83D\uDE4B\u200D\u2640\uFE0F #vote_now",
            "Oh wow, I haven't seen this section before! Haha, the more you know! \uD83D\uDE4B\u200D\u2640\uFE0F",
            "Oh, look! We can vote for the next feature! Which one do you want?",
            "Oh, look! We can leave a feedback and a thank you 5-stars on Google Play store \uD83D\uDE47\u200D\u2640\uFE0F#anime_begging",
            "Oh, what is this? \uD83D\uDE2E #anime_surprised",
            "\uD83E\uDD14",
            "Can we vote for 'Give Moko over 9000 donuts?' \uD83E\uDD37\u200D\u2640\uFE0F#donuts",
            given("You see, those things are being developed with your support on Patreon.com - thank you, ${user.name}!", user.tags.patron)
        )

    /**
     * Eligibility is plain equality with the DrawerOpened object, with no chance roll and no look
     * at the action history.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean =
        newEvent == DrawerOpened

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        val picked = messages(user).toPresentables().random().ifNotSet(MokoAnimation.of(BodyAnimation.ARM_GUESTURE))
        return Maybe.just(picked)
    }
}
