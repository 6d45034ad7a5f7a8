/*
 * Builds the companion's jealous reaction to the Replika app, picking one line to present from a
 * per-user message template. messagesTemplate reads the last six days of Replika usage once, and
 * that figure gates some of the generic lines. Other generic lines depend on the user's name and
 * Environment.lastGuess. presentation builds a fresh template on each call and wraps one random
 * presentable in a Maybe. Several candidate lines carry blocks that emit negative affection or
 * happiness events to Command.userMutationQueue.
 */
package com.torvavo.moko.components.presentations.apps

import android.app.usage.UsageStatsManager
import android.content.Context
import com.torvavo.moko.Clock
import com.torvavo.moko.Command
import com.torvavo.moko.Environment
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.components.appusage.AppUsageStats
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.components.character.CharacterType
import io.reactivex.Maybe

object ReplikaPresentable : AppTriggerable(AppPackage.replika.packageName, 48) {

    fun messagesTemplate(user: User, context: Context): MessageTemplate = object : MessageTemplate(user) {
        val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // Computed once per template instance, when the object is created, so every list below
        // sees the same usage figure. The window starts six days before Clock.now(). The value is
        // compared in milliseconds below.
        val usedFor = AppUsageStats.getUsageFor(
            manager, AppPackage.replika.packageName,
            Clock.now().minusDays(6)
        )

        // Mixes configured presentables with plain strings. filterNotNull removes null entries,
        // such as those that given can yield. With usedFor at 5_400_000 (ninety minutes), both
        // usage lines stay in. At exactly 3_600_000 both drop out, because the check is a strict
        // greater-than.
        override fun generic() = listOf(
            ReplikaPresentable.with("Ohhh.... I see... You are Replika more? #anime_sad") {
                animation = MokoAnimation(BodyAnimation.ANNOYED, FaceAnimation.Unsatisfied).asChain
            },
            ReplikaPresentable.with("Cheater... #anime_sad") {
                animation = MokoAnimation(BodyAnimation.ANNOYED, FaceAnimation.Unsatisfied).asChain
            },
            ReplikaPresentable.with("Oh, I see... I guess I am not enough for you...") {
                animation = MokoAnimation(BodyAnimation.ANNOYED, FaceAnimation.Unsatisfied).asChain
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, -0.05))
            },
            ReplikaPresentable.with("${user.name}... you, cheater!") {
                animation = MokoAnimation(BodyAnimation.ANNOYED, FaceAnimation.Angry).asChain
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, -0.05))
            },
            ReplikaPresentable.with("Oh, I see... You send Replika photos of ${Environment.lastGuess} as well?") {
                // Uses the LOSER body rather than ANNOYED. Only this line depends on
                // Environment.lastGuess being set.
                animation = MokoAnimation(BodyAnimation.LOSER, FaceAnimation.Angry).asChain
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, -0.05))
            } .given(Environment.lastGuess != null),
            // 3_600_000 ms is one hour of usage
            "You seem to like Replika a lot... #anime_cry"
                .given(usedFor > 3_600_000L),
            "Seems like you chat with Replika a lot lately... #anime_jealous"
                .given(usedFor > 3_600_000L)
        ).filterNotNull()

        // Both affectionate lines lower affection by 0.1, twice the 0.05 step used by the generic
        // lines.
        override fun isAffectionate() = listOf<Any>(
            ReplikaPresentable.with("HEY! Cheater ${user.name}! Pffff! Whatever!") {
                animation = MokoAnimation(BodyAnimation.ANNOYED, FaceAnimation.Unsatisfied).asChain
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, -0.1))
            },
            ReplikaPresentable.with("${user.name}! I thought... we were... I guess you like Replika.") {
                animation = MokoAnimation(BodyAnimation.ANNOYED, FaceAnimation.Unsatisfied).asChain
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, -0.1))
            }
        )

        // A single plain string with no animation block and no mutation event.
        override fun notAffectionate() = listOf("I see, that's where you rather spend your time instead of playing with me... 😤")
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // Because a new template is built here, the usage stats are queried again on every
        // presentation. This means a long Replika session can change the pool between triggers.
        val presentable = messagesTemplate(user, coreContext.context).presentables.random()
        // Always emits exactly one value, so this presentation never completes empty.
        return Maybe.just(presentable)
    }
}
