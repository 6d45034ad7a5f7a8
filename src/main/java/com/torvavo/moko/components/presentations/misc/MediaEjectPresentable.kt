/*
 * Answers a media eject event with a nervous body, a shocked blushing face and one short line
 * picked at random, always returned through Maybe.just.
 */
package com.torvavo.moko.components.presentations.misc

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MediaEjectedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User
import io.reactivex.Maybe

object MediaEjectPresentable : Triggerable(fitness = Fitness.VERY_HIGH) {

    /**
     * The user parameter is not read and every entry is a non-null literal, so listOfNotNull here
     * always returns all four lines.
     */
    private fun messages(user: User) = listOfNotNull(
        "😨 What did I eject? #anime_confused",
        "😳 Something got ejected!",
        "😳 Something came out!",
        "😳"
    )

    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean {

        return newEvent is MediaEjectedAction
    }

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {

        // random() picks uniformly from those four lines; the list is never empty, so it does not
        // throw.
        val say = Say.just(messages(user).random())
        return Maybe.just(PresentableExpression(say, MokoAnimation(BodyAnimation.NERVOUS, FaceAnimation.ShockBLush)))
    }

}
