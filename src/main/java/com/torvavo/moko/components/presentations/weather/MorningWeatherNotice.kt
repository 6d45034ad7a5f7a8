/*
 * Picks a random weather-based greeting for the morning. The trigger check accepts only a few
 * events, needs location permission and requires morning time. When it fires, presentation looks
 * up the last known location, fetches a weather report for it and picks one line from messages.
 * The whole lookup must finish within six seconds.
 */
package com.torvavo.moko.components.presentations.weather

import com.torvavo.moko.Time
import com.torvavo.moko.android.service.location.LocationServices
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.actions.PhoneUnlockedAction
import com.torvavo.moko.components.context.Weather
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt
import java.util.Locale

/**
 * Registered as a Triggerable with MEDIUM fitness and 1 DAYS; WeatherPresentables lists this
 * object.
 */
object MorningWeatherNotice : Triggerable(
    Triggerable.Fitness.MEDIUM, 1, TimeUnit.DAYS, true
) {

    /**
     * Builds every line that fits the report. filterNotNull drops the given entries that come back
     * null. The two plain strings are always kept. Thresholds overlap: at 36 degrees the three hot
     * lines (>34, >35, >30) and the warm line (>22) all stay, along with the two plain strings. At
     * 1 degree, the penguin line (<15) and the first-ice line (-2..2) both stay. Some lines print
     * the rounded temperature and others print it raw.
     */
    fun messages(user: User, report: Weather.WeatherReport) =
        arrayOf(
            given(
                "It is rainy today! Don't forget an umbrella! \uD83C\uDF27 \uD83C\uDF27 \uD83C\uDF27 ",
                report.state == Weather.WeatherState.Rain
            ),
            given(
                "It's rainy today. Special offer - free shower! Haha! \uD83C\uDF27 \uD83C\uDF27 \uD83C\uDF27 ",
                report.state == Weather.WeatherState.Rain
            ),
            given(
                "\uD83C\uDF27 It's pouring cats and dogs outside today. Don't forget your umbrella!",
                report.state == Weather.WeatherState.Rain
            ),
            given(
                "Is it thunderstorm outside? \u26A1\uFE0F What of a morning!",
                report.state == Weather.WeatherState.Thunderstorm
            ),
            given(
                "Take care today - it should be stormy weather! \u26A1\uFE0F",
                report.state == Weather.WeatherState.Thunderstorm
            ),
            given(
                "Wohoho! Is it snowing outside today? Let it gooo, let it goooo \u2603\uFE0F",
                report.state == Weather.WeatherState.Snow
            ),
            given(
                "Wohoho! Is it snowing outside today? Shall we build a snowman? \u2603\uFE0F",
                report.state == Weather.WeatherState.Snow
            ),
            given("Take care today - it's snowing outside! \u2603\uFE0F", report.state == Weather.WeatherState.Snow),
            given("Let's go build a snowman! \u2603\uFE0F", report.state == Weather.WeatherState.Snow),
            given("I really like snow! \u2603\uFE0F", report.state == Weather.WeatherState.Snow),
            given("What's white and tasty? Snow that hasn't seen dogs yet! \u2603\uFE0F", report.state == Weather.WeatherState.Snow),
            given("It's crazy hot today! ${report.temp.roundToInt()} degrees! \uD83D\uDD25 I am burning!\uFE0F", report.temp > 34),
            given("Are we in an oven?  ${report.temp.roundToInt()} degrees! \uD83D\uDD25 I am burning!\uFE0F", report.temp > 35),
            given("Wearing what I am wearing at ${report.temp.roundToInt()} degrees is not smart... \uD83D\uDD25 So hot!", report.temp > 30),
            given("I am a penguin today! \u2603 Freezing cold ${report.temp.roundToInt()} degrees!\uFE0F", report.temp < 15),
            given("Will we see first ice today? \u2603\uFE0F", report.temp > -2 && report.temp < 2),
            given("Oh my ghaaad! There will be a tornado today!\uFE0F", report.state == Weather.WeatherState.Tornado),
            given("It's drizzling outside - don't forget your umbrella!", report.state == Weather.WeatherState.Drizzle),
            "Rise and shine! Such a beautiful morning :) Looks like it's going to be ${report.state.toString().lowercase(Locale.getDefault())} today",
            given("Wakey-wakey, ${user.name}! It seems like a warm morning \uD83D\uDE42", report.temp > 22),
            given("Good morning, ${user.name}! Even though it's ice-cold outside, you make me feel warm and cozy!", report.temp < 0),
            given("So cold! \uD83E\uDD76", report.temp < 0),
            given("\uD83E\uDD76 I am Moko-Icicle", report.temp < 0),
            given("I wish summer came faster! \uD83E\uDD76", report.temp < 0),
            given("\uD83E\uDD76\uD83E\uDD76\uD83E\uDD76\uD83E\uDD76 COLD!", report.temp < 0),
            given("\uD83E\uDD76 Wear something warmer today! ${report.temp} degrees!", report.temp < 0),
            given("${report.temp}\u00B0C? \uD83E\uDD76 Really?", report.temp < 0),
            given("\u2744\uFE0FToo cold outside. I will just stay on your phone!", report.temp < 0),
            given("Weather forecast for today - \uD83E\uDD76 stay at home...", report.temp < 0),
            given("Good morning, ${user.name}! Don't forget an umbrella - seems like a rainy day today!", report.state == Weather.WeatherState.Rain),
            "${user.name}, currently it's ${report.temp}\u00B0C with a possible ${report.state}! \uD83E\uDD13 "

        ).filterNotNull()

    /**
     * The event must be MokoAppearedAction or PeriodicWakeup, matched by equality, or any
     * PhoneUnlockedAction, matched by type. The location permission check runs only after an event
     * matches, and the morning check runs last.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ) =
        (newEvent == MokoAppearedAction
                || newEvent == PeriodicWakeup
                || newEvent is PhoneUnlockedAction)
                && LocationServices.isGranted(core.context)
                && Time.ofTheDay() == Time.TimeOfDay.Morning

    /**
     * Emits nothing if there is no last known location, since the weather is then never requested.
     * Emits one expression once a report arrives and a message is picked.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // flatMapSingleElement calls Weather.get only when a location is emitted. The timeout
        // covers both the location and weather steps. If nothing arrives within 6 seconds, the
        // stream ends with a TimeoutException error instead of a value.
        return LocationServices.getLastKnownLocation(coreContext.context)
            .flatMapSingleElement { Weather.get(it) }
            .flatMap { report ->
                val message = messages(user, report).randomOrNull()

                // A picked message becomes a single PresentableExpression. A null pick turns into
                // an empty Maybe instead of an error.
                message?.let { Maybe.just(PresentableExpression.just(it)) } ?: Maybe.empty<PresentableExpression>()
            }
            .timeout(6, TimeUnit.SECONDS)
    }
}
