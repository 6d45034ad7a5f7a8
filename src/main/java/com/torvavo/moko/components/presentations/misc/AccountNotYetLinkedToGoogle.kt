/*
 * Nudges a user who is still signed in anonymously to save their profile with Google. It fires
 * when Moko appears, the user is above level 5 and the current Firebase user reports being
 * anonymous. presentation then shows a random reminder with a button whose intent opens
 * MainActivity.
 */
package com.torvavo.moko.components.presentations.misc

import android.content.Intent

import com.google.firebase.auth.FirebaseAuth
import com.torvavo.moko.android.MainActivity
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
import com.torvavo.moko.extension.flat
import com.torvavo.moko.user.User

import io.reactivex.Maybe

object AccountNotYetLinkedToGoogle : Triggerable(Triggerable.Fitness.HIGH, 10L) {

    /**
     * All five entries are non-null, so random() always has something to pick. user.name and
     * user.level are read at each call.
     */
    private fun messages(user: User) = listOfNotNull(
        "Seems like you are not logged in. If you lose your phone, you might lose me!",
        "${user.name}, did you know you are not registered? You might lose me if your phone breaks!",
        "Do you want to register your account so that you never lose me?",
        "Did you know you can register with Google profile so that you never lose me?",
        "Oh, wow - you are level ${user.level}! Do you want to save your profile?"
    )

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // There are three checks. The first is equality with MokoAppearedAction. The second
        // requires a level strictly above 5, so level 6 passes and level 5 does not. The third is
        // the anonymous flag, a Boolean? because currentUser may be null, which flat turns into a
        // Boolean. Since && short-circuits, the Firebase lookup only runs once the first two
        // checks pass.
        return (
                newEvent == MokoAppearedAction &&
                        user.level > 5 &&
                        FirebaseAuth.getInstance().currentUser?.isAnonymous.flat()
                )
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        val picked = PresentableExpression(
            Say(
                text = messages(user).random(),
                action = SayAction(
                    title = "SIGN-IN WITH GOOGLE",
                    intent = Intent(coreContext.context, MainActivity::class.java)
                        .apply {
                            // Android requires this flag when an activity is started from a
                            // context that is not an Activity, and coreContext.context is used
                            // here.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            // This custom action string is all that sets the intent apart from a
                            // plain launch of MainActivity.
                            action = "INTENT_ACTION_SIGN_IN_WITH_GOOGLE"
                        }
                )
            )
        ).ifNotSet(MokoAnimation.of(FaceAnimation.Wink))
        return Maybe.just(picked)
    }
}
