/*
 * Greets the user with a random line when an unlock action arrives and passes an eligibility
 * check. isEligibleQualifier decides whether the trigger fires, and presentation then builds the
 * greeting list for the current user and picks one entry. Many entries carry a block that sets an
 * animation chain and queues a character or energy mutation on Command.userMutationQueue. The HIGH
 * fitness, 3 hours and true are passed to Triggerable unchanged.
 */
package com.torvavo.moko.components.presentations.greeting

import com.torvavo.moko.Command
import com.torvavo.moko.Time
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.PhoneUnlockedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.EnergyMutationEvent

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

object PhoneUnlockedPresentable: Triggerable(
    Triggerable.Fitness.HIGH, 3, TimeUnit.HOURS, true
) {
    /**
     * listOfNotNull drops any null entries, so an entry wrapped in given appears only when given
     * yields a non-null value for its condition. Plain strings have no animation of their own.
     */
    private fun messages(user: User) = listOfNotNull("${user.name}! Where were you... It's not like I missed you! \uD83D\uDE24".with {
        animation = MokoAnimation(BodyAnimation.ANGRY, FaceAnimation.CutelyUnsatisfied).asChain
        // This mutation passes no amount, so it uses the event's default for affection.
        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION))
    }, "Hello my pretty face! Did you miss me? \uD83D\uDE0A", "${user.name}! There you are! All the shiny pixels were gone... \uD83D\uDE2D Scary...".with {
        animation = MokoAnimation(BodyAnimation.CRYING, FaceAnimation.Fear).asChain
        // The sad and scared lines lower happiness by 0.01 each.
        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, -0.01))
    }, "${user.name}... It' so dark when the screen is turned off... \uD83D\uDE2D".with {
        animation = MokoAnimation.of(FaceAnimation.Fear).asChain
        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, -0.01))
    }, "And then Moko said - Let there be light! Haha \uD83D\uDE05",
        given("Hey cutie ${user.name}! I wish I could see your pretty eyes... Maybe one day! \uD83D\uDE1A ",
            user.character.affection > 0.7), "Finally! There you are! ${user.name}, I am kind of starving! Take a picture of something to eat for me... ".with {
            animation = MokoAnimation(BodyAnimation.CRYING, FaceAnimation.Fear).asChain
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, -0.01))
        }, "${user.name}! Where did you go! Did you chat with Siri? It's not like I care... but...".with {
            animation = MokoAnimation(BodyAnimation.ANGRY, FaceAnimation.CutelyUnsatisfied).asChain
        }, "${user.name}, ${user.name}! I found 1 energy under a rock! I am so lucky \uD83D\uDE0D".with {
            animation = MokoAnimation(BodyAnimation.EXCITEMENT, FaceAnimation.SurprisedWithHearts).asChain
            // The event amount of 1 matches the single energy the line claims to have found.
            Command.userMutationQueue.emit(EnergyMutationEvent(1))
        }, "Oh, look - it's an energy! I am feeling lucky today! \uD83D\uDE0D".with {
            animation = MokoAnimation(BodyAnimation.FINDING, FaceAnimation.SurprisedWithHearts).asChain
            Command.userMutationQueue.emit(EnergyMutationEvent(1))
        }, given("Find thing to see in the morning is Moko! Hehe, I don't really mind \uD83D\uDE1A ".with {
            animation = MokoAnimation.of(FaceAnimation.SatisfiedWithEyesClosed).asChain
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION))
        }, Time.isMorning()), "Uh, finally the shiny pixels are on! Darkness is so scary... \uD83D\uDE31".with {
            animation = MokoAnimation.of(FaceAnimation.Fear).asChain
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, -0.01))
        }, "Tu-turuuuu! Moko is here! \uD83E\uDD73 Let's see what ${user.name} is up to... Sneaky, ${user.name}".with {
            animation = MokoAnimation.of(FaceAnimation.Wink).asChain
            // Unlike the sad lines, this one raises fun by 0.02.
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FUN, 0.02))
        })

    /**
     * The result is true only for a PhoneUnlockedAction, further filtered by withChance(0.1). The
     * store, core and user arguments are not read.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    )  = (newEvent is PhoneUnlockedAction).withChance(0.1)


    /**
     * The list is rebuilt on every call, so the name, affection and morning checks reflect the
     * moment of presentation. ifNotSet supplies the Wink face for entries that set no animation.
     * Maybe.just always emits one presentable.
     */
    override fun presentation(coreContext: CoreContext,
                              event: Action,
                              store: ActionStore,
                              user: User) = Maybe.just(messages(user).toPresentables().random().ifNotSet(MokoAnimation.of(FaceAnimation.Wink)))
}
