/*
 * Reacts to the quest-scroll action by saying one of eight fixed lines, some personalised with the
 * user's name or level, while the looking-behind body animation plays. The expression is built
 * directly, with no network or store access. The timed Maybe is therefore resolved within the same
 * call rather than after an asynchronous load.
 */
package com.torvavo.moko.components.presentations.quest

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.QuestScrollAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.random
import com.torvavo.moko.user.User

import io.reactivex.Maybe

object QuestScrollPresentable : Triggerable(Fitness.LOW) {

    /**
     * Only QuestScrollAction can qualify, with withChance 0.2 applied to that comparison result.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ) = (newEvent == QuestScrollAction) withChance 0.2

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        // user.name and user.level are interpolated when the list is built, so each trigger uses
        // their current values. The !! throws if random() yields null.
        return timed { done ->
            val text = listOf(
                "Let's get those quests finished already to unlock new ones!",
                "Hohoho, loot at all those quests you will never finish! \ud83d\ude0e",
                "${user.name}, are you finally here to help me with those quests?!",
                "Today is the day we can get those quests finished!",
                "Oh, check you these quests! 1,2,3... over 9000!",
                "${user.name} help me with one of those quests? Pretty please! \ud83d\ude1a",
                "Come on, let's get those quests finished already! \ud83d\ude05",
                "${user.name}, you're Level ${user.level} now... How long will it take you to reach 100 if you don't help me with those quests?"
            ).random()!!
            // The single looking-behind animation is wrapped in MokoAnimation, whereas
            // MostFrequentQuestAnswer chains two body animations with then.
            done.onSuccess(
                PresentableExpression(Say.just(text), MokoAnimation(BodyAnimation.LOOKING_BEHIND))
            )
        }
    }

}
