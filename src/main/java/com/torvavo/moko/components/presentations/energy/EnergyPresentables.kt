/*
 * Nudges a user who is low on energy. When a periodic wakeup or Moko appearing coincides with dust
 * below 10 and withChance passes, presentation picks one line from mesages and pairs it with an
 * OPEN APP button. That button starts MainActivity with the finances-summary action. The lines
 * interpolate the user's name and dust, and one depends on dustCilo.
 */
package com.torvavo.moko.components.presentations.energy

import android.content.Intent
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.random
import com.torvavo.moko.user.User
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

// Fitness is left at the Triggerable default
object EnergyPresentables : Triggerable(frequency = 3, frequencyUnit = TimeUnit.DAYS) {
    /**
     * Unlike Halloween, withChance is always called and receives the whole condition. Dust 9 on
     * PeriodicWakeup passes true, while dust 10 passes false, so the cutoff is strictly below 10.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User) =
        withChance((newEvent == PeriodicWakeup || newEvent == MokoAppearedAction) && user.dust < 10, .6)

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // Maybe.create runs this block per subscription, so the list, the pick and the intent are
        // built anew for each subscriber.
        return Maybe.create { done ->
            val list = mesages(user)
            if (list.isNotEmpty()) {
                // If random yields null, !! throws inside create, and RxJava delivers that to the
                // subscriber as an error.
                val message = list.random()!!
                val intent = Intent(
                    coreContext.context,
                    MainActivity::class.java
                )
                // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that
                // is not an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // NotEnoughEnergyForShop sets the same action string, so both buttons enter
                // MainActivity the same way.
                intent.action = "INTENT_ACTION_OPEN_SUMMARY_FINANCES"
                val action = SayAction("OPEN APP", intent)
                done.onSuccess(
                    PresentableExpression(
                        Say(message = message, action = action),
                        MokoAnimation(BodyAnimation.HEAD_NOD)
                    )
                )
            } else {
                done.onComplete()
            }
        }
    }

    /**
     * Six entries are unconditional, so the list is never empty. listOfNotNull drops the given
     * entry if it yields null for user.dustCilo > 0. The scouter line prints dust minus one, so
     * with dust 5 it reads "IT'S OVER 4!!".
     */
    fun mesages(user: User): List<String> {
        return listOfNotNull(
            "Seems like we have only ${user.dust} energy! Did you know you can watch a short ad to get 3 energies now?",

            "Do you want to watch a short ad to get 3 energies?",

            "Hey ${user.name}! ${user.dust} energy is cool, but do you know what else is cool? 3 extra!",

            given("Did you know you can collect energy in Summary section of the app?", user.dustCilo > 0),

            "Did you know you can earn 3 energy by watching a short ad? Just saying! \uD83D\uDE01",

            "We're low on energy, Morty! Morty. Low on energy, Morty! What.. What are you going to do?",

            "What does the energy level scouter say? IT'S OVER ${user.dust - 1}!! \uD83D\uDE05 But seriously, we need more energy!",
        )
    }
}
