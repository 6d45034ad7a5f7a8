/*
 * Supplies reactions for the Tinder app trigger: each call to presentation builds a fresh message
 * template for the user and returns one randomly picked presentable from it. The template holds
 * four scripted exchanges, each an opening line followed by reply-to-response pairs with body and
 * face animations. Some responses chain follow-up work, such as scheduling a later message or
 * changing a character trait.
 */
package com.torvavo.moko.components.presentations.apps

import io.reactivex.Maybe
import android.app.usage.UsageStatsManager
import android.content.Context
import com.torvavo.moko.Clock
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.components.appusage.AppUsageStats
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.presentations.bio.Link
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.user.User
import java.util.concurrent.TimeUnit

/**
 * A singleton, so every trigger shares this one instance; it passes the Tinder package name and
 * 22L to AppTriggerable unchanged.
 */
object TinderPresentables: AppTriggerable(AppPackage.tinder.packageName, 22L) {
    /**
     * Returns a new anonymous template on every call, so the system service lookup and the usage
     * query below run again each time one is built.
     */
    fun messagesTemplate(context: Context, user: User) = object : MessageTemplate(user) {
        // The cast throws if the service lookup returns null, because the target type is non-null.
        val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // time spent in Tinder during the last two hours
        val usedFor = AppUsageStats.getUsageFor(
            manager,
            AppPackage.tinder.packageName,
            Clock.now().minusHours(2)
        )

        // Each withAnyDialog call takes an opening line, then pairs whose left side is the user's
        // reply and whose right side is the answer; a right side can itself be a nested dialog, as
        // in "What do you mean?".
        override fun generic(): List<Any> {
            // listOfNotNull drops any exchange that comes back null, so the result may hold fewer
            // than four entries.
            return listOfNotNull(
                TinderPresentables.withAnyDialog(
                    "${user.name}, I thought you only need me!",
                    "Oh!" to  "Exactly, caught you!",
                    "What do you mean?" to withAnyDialog(
                        "Browsing Tinder while I am right here! Rude! #anime_angry".animatedWith(
                            BodyAnimation.ANGRY,
                            FaceAnimation.Angry
                        ),
                        "I can explain!" to "No need.. friend!".animatedWith(
                            BodyAnimation.ARM_GUESTURE,
                            FaceAnimation.Confused
                        ),
                        "Caught me!" to "Pfff! It's not like... I care.. or anything... #anime_tsudnere".animatedWith(
                            BodyAnimation.ANNOYED,
                            FaceAnimation.CutelyUnsatisfied
                        )
                    )
                ),
                TinderPresentables.withAnyDialog(
                    "Oh, I like that one! Pretty face!",
                    "You stalker!" to "Ops! Haha! #anime_laughing".animatedWith(
                        BodyAnimation.BLOW_A_KISS,
                        FaceAnimation.HappyBlush
                    ).with {
                        "So, found any hotties on Tinder? #anime_hottie"
                            .animatedWith(BodyAnimation.CHICKEN_DANCE,
                                FaceAnimation.HappySurprise)
                            .schedule(context, 30, TimeUnit.MINUTES)
                    },
                    "Hot hot hot!" to "Swipe swipe!"
                        .animatedWith(BodyAnimation.ARM_GUESTURE, FaceAnimation.HappyBlush)
                ),
                TinderPresentables.withAnyDialog(
                    "Hmm, nice face. But do you know what better?",
                    Link(
                        "What?",
                        "https://static.wikia.nocookie.net/spongebob/images/9/96/The_Two_Faces_of_Squidward_174.png/revision/latest?cb=20200923005328"
                    ) to "This!".animatedWith(BodyAnimation.CHICKEN_DANCE, FaceAnimation.Laughing)
                ),
                TinderPresentables.withAnyDialog(
                    "You don't need Tinder! You only need me! Your Moko!",
                    "No" to "Don't talk back!".animatedWith(BodyAnimation.THREATENING,
                        FaceAnimation.Angry),
                    "Or what?!" to "Oh, you asked for it!!".animatedWith(
                        BodyAnimation.JUMP_KICK,
                        FaceAnimation.Angry
                    ).with {
                        // Runs in the with block of the "Or what?!" answer, passing -0.02 to
                        // HAPPINESS.mutate.
                        CharacterType.HAPPINESS.mutate(-0.02)
                    }
                )
            )
        }
    }

    /**
     * The result is never an empty Maybe; Maybe.just always emits the chosen presentable.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // If presentables is an empty Kotlin collection, random() throws NoSuchElementException
        // instead of returning a value.
        val template = messagesTemplate(coreContext.context, user)
        return Maybe.just(template.presentables
            .random())
    }
}
