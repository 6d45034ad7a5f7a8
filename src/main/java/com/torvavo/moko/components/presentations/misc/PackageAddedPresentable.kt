/*
 * Reacts to a newly added package by choosing one random line from a small pool and pairing it
 * with a spin-and-wink animation. isEligibleQualifier lets only PackageAddedAction through. That
 * filter is what makes the cast in presentation hold. messages builds the pool from the added
 * package id and the user's name, so both the wording and the number of candidates depend on which
 * package arrived.
 */
package com.torvavo.moko.components.presentations.misc

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.PackageAddedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

object PackageAddedPresentable : Triggerable(
    fitness = Triggerable.Fitness.VERY_HIGH,
    frequencyUnit = TimeUnit.HOURS
) {

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // Only this action type passes. That is why presentation can cast event to
        // PackageAddedAction; an action of any other type reaching presentation would make that
        // cast throw ClassCastException.
        return newEvent is PackageAddedAction
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        val packageId = (event as PackageAddedAction).packageId

        // The two plain string entries are never dropped by listOfNotNull, so random() always has
        // at least two lines to pick from and cannot fail on an empty list.
        val say = Say.just(
            messages(user, packageId).random()
        )

        return Maybe.just(
            PresentableExpression(
                say,
                MokoAnimation(BodyAnimation.SPIN , FaceAnimation.Wink)
            )
        )
    }

    /**
     * Entries wrapped in given are compared against packageid. For example, the id checked in four
     * of them adds up to four lines beside the two unconditional ones. Each of the other ids
     * checked here appears in a single entry.
     */
    private fun messages(user: User, packageid: String) = listOfNotNull(
        "What, a new app! Is it Moko competitor?",
        given("WHAT! ${user.name}... You want to replace me?", packageid == "ai.replika.app"),
        given("I see... You want to replace me with Replika?", packageid == "ai.replika.app"),
        given("${user.name}! You cheater!", packageid == "ai.replika.app"),
        given("\uD83D\uDE21 You cheater!", packageid == "ai.replika.app"),
        "Who is Replika AI? \uD83D\uDE21",
        given("Facebook! I heard they are evil, are they?", packageid == "com.facebook.katana"),
        given("Snapchat! What are we gonna snap? Hm?", packageid == "com.snapchat.android"),
        given("Pikachuuuuuu! \uD83D\uDE0D Let's go catch them all!", packageid == "com.nianticlabs.pokemongo"),
        given("I hope you're not Mage!", packageid == "com.blizzard.wtcg.hearthstone"),
        given("Tik-tok \uD83D\uDE06 Should I also post some videos?", packageid == "com.zhiliaoapp.musically")
    )

}
