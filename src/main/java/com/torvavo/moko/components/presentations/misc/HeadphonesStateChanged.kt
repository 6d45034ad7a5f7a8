/*
 * Reacts to headphones being plugged in or pulled out. Any headphones event qualifies, and
 * presentation picks one of two expressions from the event's attached flag. Plugging in plays a
 * spin and sends a wearable to GirlObj's ApplySingle in Unity. It also sets the Organized hair
 * blend to 100 and adds musical notes behind. Unplugging plays a happy animation, sends the same
 * slot number with name and texture set to the string "null", and sets that hair blend to 0. The
 * result is always wrapped in Maybe.just, so a qualified event never yields an empty Maybe.
 */
package com.torvavo.moko.components.presentations.misc

import com.torvavo.moko.android.components.room.MokoWear
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.HeadphonesStateChange
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.hair.HairBlendMono
import com.torvavo.moko.components.animation.hair.HairBlendShape
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.toJSON
import com.torvavo.moko.user.User
import com.unity3d.player.UnityPlayer
import io.reactivex.Maybe

/**
 * isLatched = false, so every plug and unplug event can trigger this again, not just the first one.
 */
object HeadphonesStateChanged : Triggerable(fitness = Fitness.VERY_HIGH, isLatched = false) {

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {

        // Only the event type is checked; the store, core and user are not consulted, so attach
        // and detach events both qualify.
        return newEvent is HeadphonesStateChange
    }

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {

        // The cast relies on isEligibleQualifier having admitted the event; any other Action
        // arriving here throws ClassCastException.
        val picked = if ((event as HeadphonesStateChange).attached)
            PresentableExpression(MokoAnimation.of(BodyAnimation.SPIN))
                .with {
                    UnityPlayer.UnitySendMessage("GirlObj", "ApplySingle", MokoWear.UnityWearable(6, "Headphones", "headphones_tx").toJSON())
                    HairBlendMono(HairBlendShape.Organized, 100)
                    FX(FX.Effect.MusicalNotes, FX.Position.Behind)
                }
        else
            PresentableExpression(MokoAnimation.of(BodyAnimation.HAPPY))
                .with {
                    UnityPlayer.UnitySendMessage("GirlObj", "ApplySingle", MokoWear.UnityWearable(6, "null", "null").toJSON())
                    HairBlendMono(HairBlendShape.Organized, 0)
                }

        return Maybe.just(picked)
    }
}
