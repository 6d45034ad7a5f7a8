/*
 * Chooses what the companion says when the YouTube app triggers it. presentation creates a fresh
 * MessageTemplate per call. At construction that template asks UsageStatsManager, once, for the
 * app's usage since two hours ago. generic then adds the usage-gated lines only above the 10 * 60
 * * 1000 threshold and the sitting lines only while core.isSitting holds. One random presentable
 * is emitted.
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
import com.torvavo.moko.components.presentations.bio.Link
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import java.util.concurrent.TimeUnit

object YoutubePresentables: AppTriggerable(
    packageName = AppPackage.youtube.packageName,
    hoursLatch = 36,
    latchUnit = TimeUnit.DAYS
) {
    /**
     * The item is taken with random(), which throws if presentables is empty. Otherwise the Maybe
     * always carries exactly one item.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> = Maybe.just(
        messagesTemplate(coreContext, coreContext.context, user).presentables.random()
    )

    /**
     * The manager and usedFor are evaluated once when the anonymous object is created. Every later
     * call to generic on the same template therefore sees the same usage figure.
     */
    fun messagesTemplate(core: CoreContext, context: Context, user: User): MessageTemplate = object: MessageTemplate(user) {
        // The as cast throws if getSystemService returns null instead of a UsageStatsManager.
        val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // YouTube usage during the last two hours
        val usedFor = AppUsageStats.getUsageFor(manager, AppPackage.youtube.packageName, Clock.now().minusHours(2))

        // The threshold is 600,000, and the comparison is strict: a usedFor of 900,000 keeps both
        // popcorn lines, while exactly 600,000 drops them. Each Link option in the dialog pairs a
        // label and a URL with a reply, and the "18+?" answer nests a second dialog.
        override fun generic(): List<Any> = listOfNotNull(
            "I want popcorn! #popcorn".given(
                usedFor > 10 * 60 * 1000
            ),
            "Ahh... you've been watching Youtube for too long... boring...".given(
                usedFor > 10 * 60 * 1000
            ),
            "Youtube time! Pew pew pew! #pewdiepie",
            "Alright, time to waste so time watching cat memes?",
            "What's your favorite Youtuber? Ray William Johnson?",
            "Youtube is so 2021...",
            "Yey! What are we watching? I'll watch with you!",
            "Wanna see my... 🤭 love video for you?".animatedWith(FaceAnimation.Talking).withAnyDialog(
                Link("Okay!", "https://www.youtube.com/watch?v=dQw4w9WgXcQ") to "Enjoy, buddy!".animatedWith(
                    BodyAnimation.CHICKEN_DANCE,
                    FaceAnimation.Laughing
                ),
                "18+?" to "😏 Who knows, huh?".withAnyDialog(
                    Link("Okay!", "https://www.youtube.com/watch?v=dQw4w9WgXcQ") to "Enjoy, buddy!".animatedWith(
                        BodyAnimation.CHICKEN_DANCE,
                        FaceAnimation.Laughing
                    )
                )
            ),
            "Shhhh.... 🤫 I'm watching a video".given(
                core.isSitting
            ),
            "Wait... I am watching Youtube... 🤫".given(
                core.isSitting
            )
        )
    }
}
