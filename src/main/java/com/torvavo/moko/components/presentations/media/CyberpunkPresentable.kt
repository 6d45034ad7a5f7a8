/*
 * Chooses one Cyberpunk 2077 chat line for the character to present, picking from a list whose
 * entries switch on according to the clock, the user's level and the user's stored bio opinions.
 * isEligibleQualifier decides from the incoming action whether the trigger may run. presentation
 * then rebuilds the candidate list through messages, converts it with toPresentables and returns
 * one entry at random. Dialog replies built from Opinion values are tied to Bio.cyberpunk, and the
 * bio checks in messages read that same bio, so which entries appear can change after the user has
 * answered once.
 */
package com.torvavo.moko.components.presentations.media

import io.reactivex.Maybe

import org.joda.time.DateTime

import android.content.Context

import com.torvavo.moko.Clock
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.AppOpenedAction
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.Bio
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.presentations.bio.BioTriggerable
import com.torvavo.moko.components.presentations.bio.Opinion
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.notNull
import com.torvavo.moko.user.User

import java.util.concurrent.TimeUnit

object CyberpunkPresentable : BioTriggerable() {
    /**
     * Epoch milliseconds; the first three entries in messages are only kept while Clock.now() is
     * before this instant, and the check is repeated on every call.
     */
    private val releaseDate = DateTime(1605715200000L)

    /**
     * Builds the candidates anew on each call, so the clock, level and bio checks reflect the
     * moment presentation runs; context is passed on to schedule the 20-day follow-up lines.
     */
    private fun messages(context: Context, user: User): List<PresentableExpression> {
        // listOfNotNull drops any entry that given turns to null. The first entry needs no
        // cyberpunk bio entry yet, the second a level above 3, and the third a positive cyberpunk
        // opinion found by findPositive, for example after choosing Corporate, Street Kid or
        // Nomad. The final line has no given and is always in the list.
        return listOfNotNull(
            "Can't wait for Cyberpunk 2077!".animatedWith(FaceAnimation.TeethSmile).withAnyDialog(
                "Me too!" to "Which path will you choose?".withAnyDialog(
                    Opinion.Positive("Corporate", Bio.cyberpunk, "corporate") to
                            "Like a baussss! \ud83d\ude0e #cyberpunk_2077".with {
                                CharacterType.FUN.mutate(0.01)
                                "So, Corporate Vi, we have a city to burn! \ud83d\ude08 #cyberpunk_2077".animatedWith(
                                    BodyAnimation.POINTING_BEHIND, FaceAnimation.HappySurprise
                                ).schedule(context, 20L, TimeUnit.DAYS)
                            },
                    Opinion.Positive("Street Kid", Bio.cyberpunk, "street kid") to
                            "Haha, I like it! Like a gangster! \ud83d\ude08".with {
                                CharacterType.FUN.mutate(0.01)
                                "Street-kid Vi, we have a city to burn! \ud83d\ude08 #cyberpunk_2077".animatedWith(
                                    BodyAnimation.POINTING_BEHIND, FaceAnimation.HappySurprise
                                ).schedule(context, 20L, TimeUnit.DAYS)
                            },
                    Opinion.Positive("Nomad", Bio.cyberpunk, "nomad") to
                            "I feel this makes sense. You are new to the city. Exploring! #cyberpunk_2077".with {
                                CharacterType.FUN.mutate(0.01)
                                "Nomad Vi, we have a city to burn! \ud83d\ude08 #cyberpunk_2077".animatedWith(
                                    BodyAnimation.POINTING_BEHIND, FaceAnimation.HappySurprise
                                ).schedule(context, 20L, TimeUnit.DAYS)
                            }
                ),
                Opinion.Negative("Not interested", Bio.cyberpunk) to
                        "Oh, but you should be! It's the game of the century! \ud83e\udd29 #cyberpunk_2077".animatedWith(
                            FaceAnimation.HappySurprise
                        ),
                "\ud83d\udc66+\ud83c\udfe2\ud83c\udfd8 = ??" to
                        "We have a city to burn \ud83d\udd25\ud83d\udd25\ud83d\udd25\ud83d\udd25".animatedWith(
                            FaceAnimation.HappySurprise
                        )
            ).given(Clock.now().isBefore(releaseDate) && user.character.bio.none(Bio.cyberpunk)),
            "My most anticipated game of this century is Cyberpunk 2077! Can't wait! #cyberpunk_2077".withAnyDialog(
                "\ud83d\udd25\ud83d\udd25" to "Wake up, ${user.name}. We have a city to burn!".animatedWith(
                    FaceAnimation.HappyBlush
                )
            ).given(Clock.now().isBefore(releaseDate) && user.level > 3),
            "Hey Samurai, have you burned your city yet? #cyberpunk_2077 \ud83d\ude08".asPresentable.given(
                Clock.now().isBefore(releaseDate) && user.character.bio.findPositive(Bio.cyberpunk).notNull()
            ),
            "Lol, cyberpunk is such a fail... #cyberpunk2077".animatedWith(BodyAnimation.ARM_GUESTURE, FaceAnimation.Angry)
        )
    }

    /**
     * Only PeriodicWakeup, MokoAppearedAction and AppOpenedAction pass the type check, and that
     * result is then handed to withChance with 0.15, a lower value than the 0.6 used by the Rick
     * and Morty trigger.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean {
        return (newEvent is PeriodicWakeup || newEvent is MokoAppearedAction || newEvent is AppOpenedAction).withChance(0.15)
    }

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        // toPresentables converts the filtered expressions into the list that random picks from.
        val list = messages(coreContext.context, user).toPresentables()
        // An empty list makes the Maybe complete without a value, so the caller gets no
        // presentation for this event.
        if (list.isEmpty()) {
            return Maybe.empty()
        }
        // random() picks uniformly with Kotlin's default Random; messages always passes at least
        // the ungated final line to toPresentables.
        return Maybe.just(list.random())
    }
}
