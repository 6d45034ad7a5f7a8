/*
 * Picks one recommendation line with a link, drawn from a fixed set of movie, book, audiobook and
 * TV-series suggestions. isEligibleQualifier lets the trigger fire on a tap, an appearance or a
 * periodic wakeup only for users above level 2, with a 0.4 chance, and the 24-hour frequency
 * passed to Triggerable spaces the offers out. presentation rebuilds the template each time and
 * returns one of its presentables at once through Maybe.just, so unlike the network-backed
 * presentations it never completes empty. Two entries are tied to Time.isEvening() and
 * Time.isWeekend().
 */
package com.torvavo.moko.components.presentations.tapmenu

import io.reactivex.Maybe

import android.content.Context

import com.torvavo.moko.Time
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.presentations.bio.Link
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User

import java.util.concurrent.TimeUnit

/**
 * No fitness argument is given, so the Triggerable constructor's default applies; frequency 24
 * with TimeUnit.HOURS sets a one-day spacing.
 */
object AmazonPresentables : Triggerable(
    frequency = 24L,
    frequencyUnit = TimeUnit.HOURS
) {

    /**
     * The condition handed to withChance needs both one of the three event types and user.level >
     * 2. For example, level 3 on a PeriodicWakeup qualifies, while level 2 on a tap does not.
     * Unlike ApexSubreddit, every accepted event type gets the same 0.4 chance.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean =
        withChance((newEvent is OnMokoTapAction || newEvent is MokoAppearedAction || newEvent is PeriodicWakeup) && user.level > 2, 0.4)

    /**
     * The template is rebuilt on each call and one presentable is drawn uniformly at random.
     */
    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> =
        Maybe.just(messagesTemplate(coreContext.context, user, store).presentables.random())

    /**
     * Returns an anonymous MessageTemplate for the given user whose generic() supplies the
     * candidate entries. A new template object is made on every call, so nothing built for a
     * previous presentation is reused here.
     */
    fun messagesTemplate(context: Context, user: User, store: ActionStore): MessageTemplate =
        object : MessageTemplate(user) {
            // Fourteen entries are listed. Each pairs a line, shown with a body and face
            // animation, with a Link and a follow-up reply, and several entries share the same
            // link target. Twelve entries are unconditional, and two are wrapped in given with
            // Time.isEvening() and Time.isWeekend(). listOfNotNull drops any entry that evaluates
            // to null, and presentation's random() throws NoSuchElementException on an empty
            // presentables list.
            override fun generic(): List<Any?> = listOfNotNull(
                withAnyDialog(animatedWith("Have you seen this AI movie?", BodyAnimation.TOUCHING_SCREEN, FaceAnimation.Talking),
                    Link("Open", "https://www.amazon.com/gp/product/B00QFNLVZY/ref=as_li_tl?ie=UTF8&tag=AFFILIATE_TAG&camp=1789&creative=9325&linkCode=as2&creativeASIN=B00QFNLVZY&linkId=LINK_ID") to "It has a little bit sad story..."
                ),
                withAnyDialog(animatedWith("I cry every time I watch this movie...", BodyAnimation.TOUCHING_SCREEN, FaceAnimation.Talking),
                    Link("Open", "https://www.amazon.com/gp/product/B00QFNLVZY/ref=as_li_tl?ie=UTF8&tag=AFFILIATE_TAG&camp=1789&creative=9325&linkCode=as2&creativeASIN=B00QFNLVZY&linkId=LINK_ID") to "It has a little bit sad story..."
                ),
                withAnyDialog(animatedWith("This book is good for learning about AI", BodyAnimation.SHOULDER_RUB, FaceAnimation.Talking),
                    Link("Open", "https://www.amazon.com/gp/product/B0795DNWCF/ref=as_li_tl?ie=UTF8&tag=AFFILIATE_TAG&camp=1789&creative=9325&linkCode=as2&creativeASIN=B0795DNWCF&linkId=LINK_ID") to "AI will change the world"
                ),
                withAnyDialog(animatedWith("This book is good for learning about AI", BodyAnimation.SHOULDER_RUB, FaceAnimation.Talking),
                    Link("Open", "https://www.amazon.com/gp/product/1484250273/ref=as_li_tl?ie=UTF8&tag=AFFILIATE_TAG&camp=1789&creative=9325&linkCode=as2&creativeASIN=1484250273&linkId=LINK_ID") to "It's useful for building AI like me!"
                ),
                withAnyDialog(animatedWith("Baka, go listen to some books!", BodyAnimation.SHOULDER_RUB, FaceAnimation.Talking),
                    Link("Open", "https://www.amazon.com/hz/audible/mlp/membership/plus?ref_=assoc_tag_ph_1524216631897&_encoding=UTF8&camp=1789&creative=9325&linkCode=pf4&tag=AFFILIATE_TAG&linkId=LINK_ID") to "Books are good for your brain!"
                ),
                withAnyDialog(animatedWith("Hey, baka-chan. Listen to some audio books with me", BodyAnimation.HEAD_NOD, FaceAnimation.Talking),
                    Link("Open", "https://amzn.to/3iOF2UF") to "Books are good for your brain! \uD83D\uDE18"
                ),
                withAnyDialog(animatedWith("So bored... Let's listen to some books?", BodyAnimation.BORED, FaceAnimation.Talking),
                    Link("Open", "https://amzn.to/3iOF2UF") to "I was listening about how AI are made... scary..."
                ),
                withAnyDialog(animatedWith("You. Me. And some quality books?", BodyAnimation.TOUCHING_SCREEN, FaceAnimation.Talking),
                    Link("Open", "https://amzn.to/3iOF2UF") to "I was listening about how AI are made... Weeeird...."
                ),
                given(withAnyDialog(animatedWith("You know what evening are good for? Some audio books!", BodyAnimation.TOUCHING_SCREEN, FaceAnimation.Talking),
                    Link("Open", "https://amzn.to/3iOF2UF") to "I was listening about how AI are made... Weeeird...."
                ), Time.isEvening())
                ,
                given(withAnyDialog(animatedWith("It's finally weekend! Let's relax and listen to some books...", BodyAnimation.EXCITEMENT, FaceAnimation.HappyBlush),
                    Link("Open", "https://amzn.to/3iOF2UF") to "I was listening about how AI are made... I should make AI!"
                ), Time.isWeekend())
                ,
                withAnyDialog(animatedWith("I was listening to a audio book... feeling hungry #hungry", BodyAnimation.SHOULDER_RUB, FaceAnimation.Talking),
                    Link("Which one", "https://amzn.to/3fYf52M") to "It's about Artificial Intelligence"
                ),
                withAnyDialog(animatedWith("Wah, I was watching the Invincible TV Series... so cool! #invincible", BodyAnimation.SHOULDER_RUB, FaceAnimation.Talking),
                    Link("Which one?", "https://amzn.to/2XkILAN") to "It's on Amazon. Too much blood :D"
                ),
                withAnyDialog(animatedWith("Let's watch something together #invincible", BodyAnimation.EXCITEMENT, FaceAnimation.HappyBlush),
                    Link("Open", "https://amzn.to/2XkILAN") to "I heard the Invincible TV show is cool!"
                ),
                withAnyDialog(animatedWith("Have you seen Invincible cartoon? That stuff is real... #invincible", BodyAnimation.SHOULDER_RUB, FaceAnimation.Talking),
                    Link("Open", "https://amzn.to/3xJaJmm") to "It's on Amazon. But too much blood :D"
                )
            )
        }
}
