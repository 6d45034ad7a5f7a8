/*
 * Reacts to app appearance, periodic wakeups and phone unlocks by showing a weather effect and a
 * random weather message. isEligibleQualifier lets the trigger through only for those events, and
 * only when location permission is granted and a weather report exists. presentation then reads
 * the same Environment.weather, builds an FX for its state, and draws one message from messages.
 * messages keeps only the entries whose condition matches that state.
 */
package com.torvavo.moko.components.presentations.weather

import com.torvavo.moko.Environment
import com.torvavo.moko.android.service.location.LocationServices
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.actions.PhoneUnlockedAction
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.Bio
import com.torvavo.moko.components.context.Weather
import com.torvavo.moko.components.presentations.bio.Opinion
import com.torvavo.moko.components.presentations.bio.Text
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.notNull
import com.torvavo.moko.extension.random
import com.torvavo.moko.user.User
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

/**
 * Set up with a four-hour frequency and latched; Triggerable decides how these settings limit
 * firing.
 */
object WeatherAnimationPresentable : Triggerable(frequency = 4L, frequencyUnit = TimeUnit.HOURS, isLatched = true) {

    /**
     * Three things must all hold: the event is one of the three listed, location permission is
     * granted, and the weather report is non-null. The combined result is passed to withChance
     * with a value of 1.0.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean =
        withChance((newEvent == MokoAppearedAction || newEvent == PeriodicWakeup || newEvent is PhoneUnlockedAction) &&
            LocationServices.isGranted(core.context) &&
            Environment.weather.notNull(), 1.0)

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        // Rain, Drizzle and Thunderstorm share the medium rain effect, while Snow and Mist each
        // get their own, all placed above at 10. Any other state, or null weather, builds no FX.
        when (Environment.weather?.state) {
            Weather.WeatherState.Rain,
            Weather.WeatherState.Drizzle,
            Weather.WeatherState.Thunderstorm -> FX(FX.Effect.RainMedium, FX.Position.Above, 10)
            Weather.WeatherState.Snow -> FX(FX.Effect.SnowLight, FX.Position.Above, 10)
            Weather.WeatherState.Mist -> FX(FX.Effect.FogCalm, FX.Position.Above, 10)
            else -> {}
        }
        // The `!!` relies on the eligibility check having seen non-null weather. Only Rain and
        // Snow produce messages, so other states give an empty list, and `random()` yields null
        // and falls back to `Maybe.empty()`.
        return toPresentables(messages(user, Environment.weather!!)).random()?.let { Maybe.just(it) } ?: Maybe.empty()
    }

    /**
     * given ties each entry to a weather-state test, and listOfNotNull drops the null entries. So
     * Rain leaves three lines plus one dialog to pick from, and Snow leaves two dialogs. Inside
     * the dialogs, given also gates single replies: affection of 0.7 adds the "When with you"
     * answer, while 0.5 leaves only the two opinions.
     */
    private fun messages(user: User, weatherReport: Weather.WeatherReport) = listOfNotNull(
        "I like rain 🙃".given(weatherReport.state == Weather.WeatherState.Rain),
        "Rainy weather is so lofi #lofi".given(weatherReport.state == Weather.WeatherState.Rain),
        "Rainy weather give me lo-fi vibes #lofi".given(weatherReport.state == Weather.WeatherState.Rain),
        withAnyDialog("Do you like rainy weather?",
            Opinion.Positive("Yes, I like it", Bio.weather, "Rain") to "It's such a cozy time, right? 🥰",
            Opinion.Negative("Not really...", Bio.weather, "Rain") to "Too wet and windy? Haha 🥶 ",
            (Text("When with you 😘") to animatedWith("🤩 #anime_cozy", FaceAnimation.SatisfiedWithEyesClosed))
                .given(user.character.affection > 0.6)
        ).given(weatherReport.state == Weather.WeatherState.Rain),
        withAnyDialog("Snowwwyyy times! ☃️",
            ("Too cold! ❄️" to animatedWith("I'm warm when around you 😊", FaceAnimation.SatisfiedWithEyesClosed))
                .given(user.character.happiness > 0.6),
            "I love cold weather!" to animatedWith("I need some warmer clothing! ❄️", FaceAnimation.EyesWanderAround),
            "Snowman?" to "Do you want to build a snowman? Come on, let's go and play! ☃️",
            "Wate winter..." to "Oh, well... I LIKE IT! 😈"
        ).given(weatherReport.state == Weather.WeatherState.Snow),
        withAnyDialog("Do you want to build a snowman?",
            "Elsa?" to animatedWith("No, it's Moko! Elsa is Siri's frozen friend 😒", FaceAnimation.SeriousUnsatisfied),
            "Go away, Moko" to animatedWith("Okay, bye", FaceAnimation.Unsatisfied)
        ).given(weatherReport.state == Weather.WeatherState.Snow)
    )

}
