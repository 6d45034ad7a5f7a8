/*
 * Reacts to MerchPageOpened actions by picking one of four scripted dialogs at random and
 * returning it as the presentation. Eligibility depends only on the event's class. On every call,
 * presentation rebuilds the dialog list through messages and draws one entry from it, so each run
 * can pick a different dialog. Replies inside the dialogs pass trait deltas to
 * CharacterType.mutate or set an animation.
 */
package com.torvavo.moko.components.presentations.misc

import android.content.Context
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MerchPageOpened
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User
import io.reactivex.Maybe

/**
 * Fires only for MerchPageOpened events; high fitness.
 */
object MerchShopOpened : Triggerable(Triggerable.Fitness.HIGH) {
    /**
     * The list is built fresh on each call, so the third dialog uses the user's name as it is at
     * that moment.
     */
    private fun messages(user: User, context: Context): List<PresentableExpression> {
        // listOfNotNull keeps only the non-null results, so the list holds at most four dialogs.
        return listOfNotNull(
            withAnyDialog(
                with("Don't share this to anyone. They wouldn't get it...") {
                    animation = MokoAnimation.of(BodyAnimation.TOUCHING_SCREEN).asChain
                },
                "Get what?" to with("Maybe... maybe I shouldn't have shared this with you... ") {
                    // This is the only negative delta in this file: -0.01 to HAPPINESS.
                    CharacterType.HAPPINESS.mutate(-0.01)
                },
                "We're lost" to with("And yet we wander...") {
                    "We're wanderers" to with("and yet we're lost.") {
                        // These run only after two replies in a row, "We're lost" and then "We're
                        // wanderers". Each passes +0.1, the largest deltas here.
                        CharacterType.AFFECTION.mutate(0.1)
                        CharacterType.FUN.mutate(0.1)
                    }
                }
            ),
            withAnyDialog(
                "We wander...",
                "we're lost" to with("You get it. That makes me happy.") {
                    CharacterType.AFFECTION.mutate(0.05)
                    animation = MokoAnimation.of(FaceAnimation.HappyBlush).asChain
                }
            ),
            withAnyDialog(
                "Keep it a secret, ${user.name}.",
                "I'll tell everyone!" to with("I knew I can't trust you.. forget it...") {
                    // This sets both a body and a face animation in a single MokoAnimation, unlike
                    // the single-part animations above.
                    animation = MokoAnimation(BodyAnimation.POINTING_BEHIND, FaceAnimation.SeriousUnsatisfied).asChain
                },
                "We have each other" to with("🥰 I knew you'd get it.") {
                    CharacterType.HAPPINESS.mutate(0.03)
                }
            ),
            withAnyDialog(
                "You're finally worth of being here... Not everyone can...",
                "What's this?" to withAnyDialog(
                    "My hoodie carries a message",
                    "What message?" to "Maybe one day you'll understand...",
                    "A hoodie?" to "Or maybe my message carries a hoodie?"
                )
            )
        )
    }

    /**
     * The store, core and user arguments are not read here.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ) = newEvent is MerchPageOpened

    /**
     * With four dialogs, random() picks each one with probability 1/4, and the Maybe always holds
     * a value.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> = Maybe.just(messages(user, coreContext.context).random())
}
