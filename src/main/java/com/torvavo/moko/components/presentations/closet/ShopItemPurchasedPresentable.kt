/*
 * Turns a shop purchase into a spoken reaction from the character. The Triggerable base asks
 * isEligibleQualifier whether a new action qualifies. Only then should presentation run: it builds
 * a MessageTemplate for the bought item and returns one of its lines at random. Some lines carry a
 * with block that schedules a follow-up line with its own animation after a delay.
 */
package com.torvavo.moko.components.presentations.closet

import io.reactivex.Maybe

import org.joda.time.DateTime

import android.content.Context

import com.torvavo.moko.android.components.room.ShopItem
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.ItemPurchasedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.animation.hair.HairController
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.keep
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User

import java.util.concurrent.TimeUnit

/**
 * As a singleton object, one instance holds the Triggerable settings passed here for every
 * purchase.
 */
object ShopItemPurchasedPresentable : Triggerable(Fitness.VERY_HIGH, 10, TimeUnit.MINUTES, true) {

    /**
     * Turns the stored last haircut time into a Joda DateTime so HairController.hairLengthWeight
     * can weigh it as a level.
     */
    private fun hairLengthLevel(user: User): Int =
        HairController.hairLengthWeight(DateTime(user.last_haircut.time))

    /**
     * Built afresh for each purchase, because every line reads the purchased item through
     * event.item.item and the user. The Context is needed only so the with blocks can schedule
     * their follow-up lines.
     */
    fun messagesTemplate(event: ItemPurchasedAction, user: User, context: Context):
            MessageTemplate = object : MessageTemplate(user) {
        // Most entries are wrapped in given with a test on the item's type or on a fixed item id.
        // listOfNotNull drops any entry that comes out null. The plain strings and the unwrapped
        // with entry carry no test, so the list is never empty. Follow-up delays differ by line:
        // for example, an outfit line schedules its follow-up after 100 minutes and a shoes line
        // after 200.
        override fun generic() = listOfNotNull(
            given("Oh yeah, a new hairstyle! Not bad, huh? #anime_hair".with {
                "My new hairstyle is just so cool!".
                animatedWith(BodyAnimation.SPIN, FaceAnimation.HappyBlush).
                schedule(context, 40, TimeUnit.MINUTES)
            }, event.item.item.type == ShopItem.ShopItemType.Hair),
            given("I want a hair stylist, but this works", event.item.item.type == ShopItem.ShopItemType.Hair),
            given("Oh, this is so much better than my previous hairstyle! #anime_hair", event.item.item.type == ShopItem.ShopItemType.Hair),
            given("Awww, I feel so special today! #anime_pretty".with {
                "I just can't stop thinking about my new outfit! Thank you!".
                animatedWith(BodyAnimation.SPIN, FaceAnimation.HappyBlush).
                schedule(context, 100, TimeUnit.MINUTES)
            }, event.item.item.type == ShopItem.ShopItemType.Outfit),
            given("Hahaha, are my eyes that bad? Or is it just for style?".with {
                "Do I look smarter with my new glasses?".
                animatedWith(BodyAnimation.I_AM_JUST_SAYING, FaceAnimation.HappySurprise).
                schedule(context, 20, TimeUnit.MINUTES)
            }, event.item.item.type == ShopItem.ShopItemType.Glasses),
            given("Great! A hat to cover my messy hair! Am I right?", event.item.item.type == ShopItem.ShopItemType.Hats),
            given("What are thooooooseee?!".with {
                "With my new shoes I can run like lightning!".
                animatedWith(BodyAnimation.JUMPING_JACKS, FaceAnimation.HappyBlush).
                schedule(context, 200, TimeUnit.MINUTES)
            }, event.item.item.type == ShopItem.ShopItemType.Shoes).keep(0.6f),
            "Heyyy! ${event.item.item.title}! Not bad! #anime_fashion",
            "Finally! I really needed that ${event.item.item.type.name.lowercase()}! #anime_happy",
            given("Fighting COVID! #anime_fight".with {
                "I actually feel COVID facemask suites me! Nice!".
                animatedWith(BodyAnimation.SPIN, FaceAnimation.HappyBlush).
                schedule(context, 10, TimeUnit.MINUTES)
            }, event.item.item.id == "2a5uXbKdzjn8jyDLA68V"),
            given("Oh, finally! How could I live without a facemask!", event.item.item.id == "2a5uXbKdzjn8jyDLA68V"),
            given("Hohoho... What do you mean? Netflix and...? #anime_suspicious", event.item.item.id == "2a5uXbKdzjn8jyDLA68V"),
            given("Netflix and...??!?! #anime_shy", event.item.item.id == "2a5uXbKdzjn8jyDLA68V"),
            given("I love KFC. I could eat like... 3 chickens! #kfc", event.item.item.id == "https://firebasestorage.googleapis.com/v0/b/PROJECT_ID.appspot.com/o/assets%2Ftextures%2Fshirt%2Fmoko_7.png?alt=media&token=ACCESS_TOKEN"),
            given("Okay, now I need to create MokoPhone and sell it for 3,000$", event.item.item.id == "5yysXxVJfmFVMCQNB6Ii"),
            "This crazy thing just for ${event.item.item.price} points? Bargain!",
            given("Oh, now I can run away from you faster! \uD83E\uDD23".animatedWith(BodyAnimation.LAUGHING, FaceAnimation.Laughing),
                event.item.item.type == ShopItem.ShopItemType.Shoes),
            ("I always wanted this ${event.item.item.type.name.lowercase()}! #anime_love".with {
                // These side effects sit inside the with block next to the scheduled follow-up.
                // They raise affection by 0.03 and play the blow-a-kiss animation whenever with
                // runs its block.
                CharacterType.AFFECTION.mutate(0.03)
                // The kiss plays in the block itself, while the follow-up line waits 40 minutes,
                // so the two never play together.
                BodyAnimation.BLOW_A_KISS.play()
                "I love my new ${event.item.item.type.name.lowercase()}! So happy!".animatedWith(BodyAnimation.SPIN, FaceAnimation.HappyBlush).schedule(context, 40, TimeUnit.MINUTES)
            }),
            "Awwww, cute. Arigato, ${user.name}!".animatedWith(BodyAnimation.SHY, FaceAnimation.HappyBlush),
            given("Wah, so black! So emo! I like it!".animatedWith(BodyAnimation.HEAD_NOD, FaceAnimation.Talking),
                event.item.item.id == "xdlvX1cVQXkAlpGFuxdZ")
        )
    }

    /**
     * The store, core context and user are not used here. Only the new action decides eligibility.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // The purchase type check and 0.86 are both handed to withChance, so not every purchase
        // need qualify. presentation depends on this check, because it casts the event to
        // ItemPurchasedAction.
        return withChance(newEvent is ItemPurchasedAction, 0.86)
    }

    /**
     * Expects an ItemPurchasedAction. Any other Action makes the cast below throw
     * ClassCastException.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // Kotlin's random() picks uniformly from the template's presentables. Maybe.just then
        // always emits that one value and never completes empty.
        return Maybe.just(
            messagesTemplate(event as ItemPurchasedAction, user, coreContext.context).presentables.random()
        )
    }

}
