/*
 * Nudges the user to feed Moko by photographing food. The eligibility check passes only on a
 * MokoAppearedAction, and that result then goes through withChance(0.3). When presented, it builds
 * a speech bubble from one randomly chosen message and adds a TRY NOW button that opens
 * CameraQuestActivity. Messages are rebuilt from the User on each presentation, so later showings
 * can differ.
 */
package com.torvavo.moko.components.presentations.tutorial

import android.content.Intent

import com.torvavo.moko.android.components.quest.photo.CameraQuestActivity
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.isWithin
import com.torvavo.moko.user.User

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

import org.joda.time.DateTime

object HowToFeedTutorial : Triggerable(
    Triggerable.Fitness.MEDIUM,
    14L,
    TimeUnit.DAYS,
    true
) {

    /**
     * The first entry depends on given(hungriness < 0.3), and listOfNotNull drops it if that
     * yields null, so random() picks from two or three messages.
     */
    private fun messages(user: User): List<String> = listOfNotNull(
        "I'm hungry... you know you can feed me by taking a photo of any food? #hungry".given(user.character.hungriness.value < 0.3),
        "${user.name}, you can feed me by taking a photo of any food :)",
        "${user.name}, take a photo of a fruit or your lunch to feed me \ud83d\ude46\u200d\u2640\ufe0f"
    )

    // Shown only when Moko appears within two days of the user's timestamp
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean =
        (newEvent == MokoAppearedAction
            && DateTime(user.timestamp.time).isWithin(2L, TimeUnit.DAYS)).withChance(0.3)

    /**
     * Always emits exactly one expression through Maybe.just and never completes empty.
     */
    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> =
        Maybe.just(
            PresentableExpression(
                Say(
                    text = messages(user).random(),
                    action = SayAction(
                        title = "TRY NOW",
                        intent = Intent(coreContext.context, CameraQuestActivity::class.java).apply {
                            // Android requires this flag when starting an activity from a context
                            // that is not an Activity, such as an application context.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                    )
                )
            )
                .ifNotSet(MokoAnimation.of(FaceAnimation.CheekyTounge))
        )

}
