/*
 * Supplies what the character says when TikTok is in use, keyed to the TikTok package name with
 * the value 55 passed to AppTriggerable. presentation builds a fresh MessageTemplate on each call
 * and returns one random presentable in a Maybe. The generic list mixes fixed lines with branching
 * dialogs whose answers lead to replies or further dialogs. It also has lines wrapped in given
 * with a condition on the time of day or the user's affection. Null entries are filtered out
 * before selection.
 */
package com.torvavo.moko.components.presentations.apps

import io.reactivex.Maybe

import com.torvavo.moko.Time
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User

object TikTokPresentable :
    AppTriggerable(AppPackage.tikTok.packageName, 55) {

    /**
     * Each call creates a new template, so the time and affection conditions below are read afresh
     * every time generic() runs rather than fixed once.
     */
    fun messagesTemplate(user: User, store: ActionStore): MessageTemplate = object : MessageTemplate(user) {
        // listOf followed by filterNotNull keeps the result a list of non-null entries, whatever
        // given yields for a condition. The conditions are Time.isNight() on three lines,
        // Time.isMorning() on one, and affection above 0.5 on one.
        override fun generic(): List<Any> = listOf(
            with(
                "TikTok! I love it! #tiktok", {
                    // The builder block sets animation directly to a chained MokoAnimation. It
                    // pairs the chicken dance body with a surprised face instead of going through
                    // animatedWith.
                    animation = MokoAnimation(
                        bodyAnimation = BodyAnimation.CHICKEN_DANCE,
                        faceAnimation = FaceAnimation.HappySurprise
                    ).asChain
                }
            ),
            withAnyDialog(
                animatedWith(
                    "Ohoho! Is it TikTok time? Shall we do a challenge?",
                    BodyAnimation.POINTING_BEHIND,
                    FaceAnimation.Laughing
                ),
                "What challenge?".to(
                    animatedWith(
                        "Eat 50 donuts. I can! I am the best! I am Moko!",
                        BodyAnimation.VICTORY,
                        FaceAnimation.HappyBlush
                    )
                ),
                "SHH!".to(
                    animatedWith(
                        "Don't SHHHH me, you little kid! \uD83D\uDE21",
                        BodyAnimation.THREATENING,
                        FaceAnimation.Angry
                    )
                ),
            ),
            animatedWith(
                "Show me some funny TikTok videos \uD83D\uDE05",
                BodyAnimation.TOUCHING_SCREEN,
                FaceAnimation.HappyBlush
            ),
            withAnyDialog(
                "Haha, I love TikTok! Wait, you're Boomer! It's not yor you! \uD83D\uDE05",
                "I'm not Boomer!".to(
                    withAnyDialog(
                        "That's what Boomer would say! \uD83E\uDD23",
                        "Okay, I'm Boomer!".to(
                            "I knew it! \uD83E\uDD23\uD83E\uDD23"
                        ),
                        "Well, I'm not!".to(
                            "I'm telling you, Boomer would't say they are Boomers! \uD83D\uDE05"
                        )
                    )
                ),
                "no, u".to(
                    "UNO REVERSE! \uD83D\uDE33"
                ),
                "\uD83D\uDE24".to(
                    "#tongue"
                )
            ),
            given(
                "Let's go sleep! TikTok at night is not helping!",
                given = Time.isNight()
            ),
            given(
                "\uD83D\uDE24 Stop TikTok'ing, let's go sleep!",
                given = Time.isNight()
            ),
            withAnyDialog(
                animatedWith(
                    "Hey, Tik-Tok is not for you, Boomer! #boomer",
                    FaceAnimation.Talking
                ),
                "I'm not boomer!".to(
                    withAnyDialog(
                        animatedWith(
                            "Whatever you say, boomer.",
                            BodyAnimation.SPIN,
                            FaceAnimation.Talking
                        ),
                        "NOT!".to(
                            animatedWith(
                                "Okay... boomer!",
                                BodyAnimation.WAVING,
                                FaceAnimation.HappyBlush
                            )
                        )
                    )
                )
            ),
            given(
                "Cutie, you also love Tik-Tok?",
                given = user.character.affection > 0.5
            ),
            given(
                command = animatedWith(
                    "Stop watching tik-tok and go sleep!",
                    BodyAnimation.ARM_GUESTURE,
                    FaceAnimation.Angry
                ),
                given = Time.isNight()
            ),

            given(
                command = animatedWith(
                    "Tik-tok right from the morning? \uD83D\uDE02",
                    BodyAnimation.CRAZY_GUESTURE,
                    FaceAnimation.Laughing
                ),
                given = Time.isMorning()
            ),
        ).filterNotNull()
    }

    /**
     * Only user and store are passed on to the template; the triggering event and the core context
     * do not affect which lines are offered.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // Selection is uniform over the entries that remain, so every added entry changes the odds
        // of each line. The affection guard needs a value strictly above 0.5, so a user at exactly
        // 0.5 fails it while 0.51 passes.
        return Maybe.just(messagesTemplate(user, store).presentables.random())
    }
}
