/*
 * Asks the user to rate the app and, after a good rating, points them to its Google Play store
 * page. isEligibleQualifier limits triggering to purchases or app opens by users above a dust and
 * level threshold. presentation builds the message template for the user and returns one of its
 * dialogs at random. Each dialog branches on the user's rating reply: positive paths end in a
 * store Link, a negative path ends in a feedback Link, and the "Later" path schedules a reminder
 * dialog using the Android Context passed into messages.
 */
package com.torvavo.moko.components.presentations.misc

import android.content.Context
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.AppOpenedAction
import com.torvavo.moko.components.actions.ItemPurchasedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.presentations.bio.Link
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

/**
 * Fifteen-day cooldown between review prompts; the prompt can come back after
 * that cooldown.
 */
object LeaveGoolgePlayReview: Triggerable(frequency = 15, frequencyUnit = TimeUnit.DAYS) {

    /**
     * The Context is needed here for scheduling the six-hour reminder. The template is rebuilt on
     * each call, so user.name is always current.
     */
    private fun messages(user: User, context: Context) = object : MessageTemplate(user) {
        // There are two variants. The first offers "Already rated!", "It's okay..." and "Not
        // good"; the "Not good" feedback Link is paired with null, so no reaction follows it. The
        // second offers "Later" instead, plus two low-rating replies that are plain strings with
        // no animation.
        override fun generic(): List<Any> {
            return listOf(
                    withAnyDialog(
                            "${user.name}, how would you rate MokoAI?",
                            "5 STARS! \ud83d\ude0d" to withAnyDialog(
                                    animatedWith("Arigato my baka! \ud83e\udd70 Can you leave 5 stars on my Google Play page?", FaceAnimation.HappySurprise),
                                            Link("Okay!", "https://play.google.com/store/apps/details?id=com.torvavo.moko") to
                                                    animatedWith("Thank you \ud83e\udd73", MokoAnimation(BodyAnimation.ANNOYED, FaceAnimation.TeethSmile)).with {
                                                        // Tapping the store link raises happiness by 0.05
                                                        // inside the reaction's with block, together with a
                                                        // white sparkle above Moko. This same block appears
                                                        // three times, so tuning the reward means changing
                                                        // each copy.
                                                        CharacterType.HAPPINESS.mutate(+0.05)
                                                        FX(FX.Effect.SparkleWhite, FX.Position.Above)
                                                    },
                                            "Already rated!" to animatedWith("Yeeey! \ud83e\udd73", MokoAnimation(BodyAnimation.HAPPY, FaceAnimation.HappySurprise))),
                            "It's okay..." to animatedWith("That makes me feel happy! \ud83d\ude07 I'll make sure I improve! \ud83d\ude0a", BodyAnimation.ANNOYED, FaceAnimation.HappyClosedEyes),
                            "Not good" to withAnyDialog(
                                    "\ud83d\ude13 Sorry about that. Leave feedback for me - I really care what you think about me...",
                                    Link("Leave feedback", "https://forms.example/to/feedback") to null)),

                    withAnyDialog("${user.name}, how would you rate me?",
                            "5 STARS! \ud83d\ude0d" to withAnyDialog(
                                    "Can you leave 5 stars on my Google Play page? \ud83e\udd2d",
                                            Link("Okay!", "https://play.google.com/store/apps/details?id=com.torvavo.moko") to
                                                    animatedWith("Thank you \ud83e\udd73", MokoAnimation(BodyAnimation.ANNOYED, FaceAnimation.TeethSmile)).with {
                                                        // This is the same reward as in the first variant:
                                                        // +0.05 happiness and the sparkle effect, applied
                                                        // when the store link is tapped straight away.
                                                        CharacterType.HAPPINESS.mutate(+0.05)
                                                        FX(FX.Effect.SparkleWhite, FX.Position.Above)
                                                    },
                                            "Later" to "Okay! \ud83e\udd70 I'll remind you later!".with {
                                        // Ask again in six hours
                                        withAnyDialog("Hey, you promised to leave 5 stars on my Google Play page \ud83e\udd73",
                                                    Link("Okay!", "https://play.google.com/store/apps/details?id=com.torvavo.moko") to
                                                            animatedWith("Thank you \ud83e\udd73", MokoAnimation(BodyAnimation.ANNOYED, FaceAnimation.TeethSmile)).with {
                                                                // The reminder's store link repeats the identical
                                                                // reward, so rating after the reminder gives the
                                                                // same happiness gain. Answering "NO!" only shows
                                                                // the angry face and schedules nothing further.
                                                                CharacterType.HAPPINESS.mutate(+0.05)
                                                                FX(FX.Effect.SparkleWhite, FX.Position.Above)
                                                            },
                                                    "NO!" to animatedWith("\ud83d\ude21", FaceAnimation.Angry))
                                                .schedule(context, 6, TimeUnit.HOURS)
                                    }),
                            "2 stars!" to "Oh, I'll do better! \ud83d\ude1e",
                            "\ud83e\udd2e" to "\ud83d\ude44 #whatever")
            )
        }
    }

    /**
     * Requires a purchase or app open, dust strictly above 5 and level at least 2. For example,
     * dust 5 at level 3 fails, and dust 6 at level 2 passes. Unlike the health prompt, this
     * qualifier adds no random chance.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean =
            (newEvent is ItemPurchasedAction || newEvent is AppOpenedAction) && user.dust > 5 && user.level >= 2

    /**
     * Maybe.just emits exactly one dialog. random() over presentables throws if the list is empty,
     * so generic must keep at least one variant.
     */
    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        return Maybe.just(messages(user, coreContext.context).presentables.random())
    }
}
