/*
 * Invites the user to support the project on Patreon when Moko appears, for users above level 2
 * and subject to withChance. The reply pairs a random message with a SayAction that carries a view
 * intent, plus an excitement animation. The object passes Fitness.HIGH, 30 days and true to
 * Triggerable.
 */
package com.torvavo.moko.components.presentations.greeting

import android.content.Intent
import android.net.Uri

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

object JoinPatreonPresentable : Triggerable(
    Triggerable.Fitness.HIGH,
    30L,
    TimeUnit.DAYS,
    true
) {

    /**
     * Five invitation lines are always present and the two patron thank-yous are added through
     * given and listOfNotNull, so patrons can still draw an invitation.
     */
    private fun messages(user: User) =
        listOfNotNull(
            "Hey ${user.name}, seems you really like MokoAI! Would you like to join our Patreon? \uD83E\uDD73",
            "${user.name}, join our creators group and help build MokoAI together! #family",
            "Would you like to join our Patreon group? Every little helps! \uD83E\uDD70\uFE0F" +
                    "#Patreon",
            "${user.name}, let's help with research on Emotional Intelligence \uD83E\uDD70\uFE0F",
            "Hohoho, ${user.name}! Would you like to become my patron? \uD83D\uDE43",
            given("Hey ${user.name}, you are already our supporter! Thank you very much! \uD83D\uDE43", user.tags.patron),
            given("I heard you are already supporting us! Thank you very much, ${user.name}!", user.tags.patron)
        )

    /**
     * The condition needs MokoAppearedAction and a level of 3 or more, since level > 2 is strict;
     * it goes with 0.2 to withChance, which makes the final call.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean =
        withChance(newEvent == MokoAppearedAction && user.level > 2, 0.2)

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://creator-page.example/support"))
        // FLAG_ACTIVITY_NEW_TASK lets the intent start an activity from a context that is not an
        // Activity, which Android otherwise rejects.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val action = SayAction("OPEN PATREON", intent)
        // Unlike the sibling presentables, the message is picked from the raw list with random()
        // and not run through toPresentables, and the animation is always EXCITEMENT.
        val presentable = PresentableExpression(
            Say(
                text = messages(user).random(),
                action = action
            ),
            MokoAnimation.of(BodyAnimation.EXCITEMENT)
        )
        return Maybe.just(presentable)
    }
}
