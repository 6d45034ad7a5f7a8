/*
 * Reacts to a name change by picking one line that mentions the old name, the new name or the
 * user's name. Some lines are offered only when the user's character stats pass a threshold, and
 * those lines carry their own animation. Whichever line is chosen gets a happy wink as its
 * animation if none was set.
 */
package com.torvavo.moko.components.presentations.misc

import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.NameUpdatedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import io.reactivex.Maybe

object NameUpdatedPresentable : Triggerable(fitness = Fitness.VERY_HIGH) {

    /**
     * Three entries go through given with a condition on user.character: hungriness below 0.3,
     * affection above 0.7, and happiness below 0.25. Any entry that comes out null is dropped by
     * listOfNotNull. For example, with hungriness 0.2 the feeding complaint's condition holds, but
     * at exactly 0.3 it fails, since the check is strict.
     */
    private fun messages(event: NameUpdatedAction, user: User) = listOfNotNull(
        "${event.newName} is a really nice name! I like it! #nice",
        "Oho! ${user.name}! It's like new version of your name? v2.0?",

        "Great, great... you have a new name... but what about feeding me? #anime_crying".with {
            animation = MokoAnimation(BodyAnimation.ANGRY, FaceAnimation.Unsatisfied).asChain
        }.given(user.character.hungriness < 0.3),

        "Hey, lovely! ${event.oldName} or ${event.newName} both make me happy :)".with {
            animation = MokoAnimation(BodyAnimation.EXCITEMENT, FaceAnimation.Wink).asChain
        }.given(user.character.affection > 0.7),

        "Hmm... so are you ${event.newName} or are you ${event.oldName}... suspicious!",
        "Okay! From now on I will call you ${event.newName}! (But my heart will always see you as ${event.oldName})",


        "I see... ${event.newName} it is then... Will this ${event.newName} treat me better than ${event.oldName}?".with {
            animation = MokoAnimation(BodyAnimation.DISAPPROVING, FaceAnimation.Unsatisfied).asChain
        }.given(user.character.happiness < 0.25),

        "Knock-knock! Who's there? ${event.oldName}! I don't know any ${event.oldName}, I only know ${event.newName}! :D",
    )

    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean {

        return newEvent is NameUpdatedAction
    }

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        // The cast assumes isEligibleQualifier admitted only a NameUpdatedAction; ifNotSet
        // supplies the wink fallback for the lines that set no animation of their own.
        val presentable = messages(event as NameUpdatedAction, user)
            .toPresentables()
            .random()
            .ifNotSet(MokoAnimation(BodyAnimation.HAPPY, FaceAnimation.Wink))
        return Maybe.just(presentable)
    }
}
