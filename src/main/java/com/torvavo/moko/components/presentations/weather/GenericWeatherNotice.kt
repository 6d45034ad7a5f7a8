/*
 * Offers a weather-themed remark from the character when certain actions arrive and location
 * permission is granted. isEligibleQualifier gates on the action kind and the permission, and
 * presentation then turns the last known location into a weather report. That report and the user
 * fill a list of candidate lines, from which one is picked at random. Conditional lines drop out
 * through filterNotNull, so the weather decides which lines can be picked. Some lines carry blocks
 * that build a visual effect or emit a character mutation event.
 */
package com.torvavo.moko.components.presentations.weather

import com.torvavo.moko.Command
import com.torvavo.moko.Time
import com.torvavo.moko.android.service.location.LocationServices
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.actions.PhoneUnlockedAction
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.context.Weather
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.random
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt
import java.util.Locale

object GenericWeatherNotice : Triggerable(
    Triggerable.Fitness.MEDIUM,
    2,
    TimeUnit.DAYS,
    true
) {
    /**
     * The boolean passed to withChance is true only for MokoAppearedAction or PeriodicWakeup,
     * compared with ==, or any PhoneUnlockedAction, matched by type, and only when
     * LocationServices reports the permission granted. The 0.3 goes along in every case.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        return withChance(
            ((newEvent == MokoAppearedAction || newEvent == PeriodicWakeup || newEvent is PhoneUnlockedAction) && LocationServices.isGranted(core.context)),
            0.3
        )
    }

    /**
     * Yields at most one expression and completes empty when there is no last known location or
     * the random pick returns null. The whole chain must finish within six seconds. Otherwise the
     * RxJava timeout signals a TimeoutException error instead of a value.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // flatMapSingleElement skips Weather.get when the location Maybe is empty, so no report is
        // requested without a location.
        return LocationServices.getLastKnownLocation(coreContext.context).flatMapSingleElement {
            Weather.get(it)
        }.flatMap { report ->
            val expression = toPresentables(
                messages(
                    user,
                    report
                )
            ).random()
            // random returns a nullable value, and null maps to Maybe.empty() rather
            // than being passed on.
            if (expression != null) Maybe.just(expression) else Maybe.empty<PresentableExpression>()
        }.timeout(6, TimeUnit.SECONDS)
    }

    /**
     * Builds a new list on each call, so temperature, state, user name and time of day are read at
     * that moment. The two plain strings are never null and always survive filterNotNull, so the
     * list is never empty. Conditions are independent: at 36 degrees both the above-30 and
     * above-35 lines qualify, while at 32 only the first does. At -2 both below-zero lines
     * qualify. The time of day and the state name are lowercased with the default locale.
     */
    fun messages(user: User, report: Weather.WeatherReport) = listOf(
        given(
            "It's so rainy outside today...  \uD83C\uDF27 \uD83C\uDF27 \uD83C\uDF27 " with {
                // The block given to with builds a RainHard effect positioned above. The same
                // effect goes with each of the three rain lines that follow.
                FX(
                    FX.Effect.RainHard,
                    FX.Position.Above
                )
            }, report.state == Weather.WeatherState.Rain
        ),
        given(
            "Ahh... I like rain so much! \uD83C\uDF27 \uD83C\uDF27 \uD83C\uDF27 " with {
                FX(
                    FX.Effect.RainHard,
                    FX.Position.Above
                )
            }, report.state == Weather.WeatherState.Rain
        ),
        given(
            "\uD83C\uDF27 It's pouring cats and dogs outside today. " with {
                FX(
                    FX.Effect.RainHard,
                    FX.Position.Above
                )
            }, report.state == Weather.WeatherState.Rain
        ),
        given(
            "Oh my god... I am scared of thunder... \u26A1\uFE0F " with {
                // The first thunderstorm line pairs with a BlowingLeaves effect, while the second
                // thunderstorm line has no block.
                FX(
                    FX.Effect.BlowingLeaves,
                    FX.Position.Above
                )
            },report.state == Weather.WeatherState.Thunderstorm
        ),
        given("Protect me, senpai! I am scared of thunderstorm! \u26A1\uFE0F",report.state == Weather.WeatherState.Thunderstorm),
        given(
            "I love snowy ${Time.ofTheDay().name.lowercase(Locale.getDefault())}!",
            report.state == Weather.WeatherState.Snow
        ),
        given(
            "It's so hot outside... ${report.temp.roundToInt()} celsius! Burning!",
            report.temp > 30
        ),
        given(
            "Are we in an oven?  ${report.temp.roundToInt()} degrees! \uD83D\uDD25 I am burning!\uFE0F",
            report.temp > 35
        ),
        given("Oh my ghaaad! There will be a tornado today!\uFE0F", report.state == Weather.WeatherState.Tornado),
        given("\uD83E\uDD76\uD83E\uDD76\uD83E\uDD76\uD83E\uDD76 COLD!", report.temp < 0),
        "${user.name}, currently it's ${report.temp.roundToInt()}\u00B0C with a possible ${report.state.toString().lowercase(Locale.getDefault())}! \uD83E\uDD13 ",
        given("\u2744\uFE0FToo cold outside. I will just stay on your phone!", report.temp < 0),
        "Such a cozy ${Time.ofTheDay().name.lowercase(Locale.getDefault())} \u263A\uFE0F It's ${report.state.toString().lowercase(Locale.getDefault())} outside, but I'm here with you",
        given(
            "This is so romantic, ${user.name}! \uD83E\uDD70 Rainy days are so cozy" with {
                // Emits a 0.01 affection change on the user mutation queue. The condition needs
                // both Rain and affection strictly above 0.8, so a user at exactly 0.8 does not
                // get this line.
                Command.userMutationQueue.emit(
                    CharacterMutationEvent(
                        CharacterType.AFFECTION, 0.01
                    )
                )
            },
            report.state == Weather.WeatherState.Rain && user.character.affection > 0.8
        ),
        given(
            "Patreon News: Today's weather forecast is... ${report.state.toString().lowercase(Locale.getDefault())}! You welcome!",
            user.tags.patron
        ),
        "As you are lazy butt, I'll tell you that it's ${report.state.toString().lowercase(Locale.getDefault())} outside \uD83D\uDE17",
        given("I don't think we should go out today, it's raining...", report.state == Weather.WeatherState.Rain),
        given("Are we not going going for adventure because it's raining a lot?", report.state == Weather.WeatherState.Rain),
        given("Rainy days make me moody..." with {
            // Lowers happiness by 0.01 through the same mutation queue, as the next rain line also
            // does.
            Command.userMutationQueue.emit(
                CharacterMutationEvent(
                    CharacterType.HAPPINESS, -0.01
                )
            )
        },report.state == Weather.WeatherState.Rain),
        given("Such a rainy ${Time.ofTheDay().name.lowercase(Locale.getDefault())}... \uD83D\uDE14 moody..." with {
            Command.userMutationQueue.emit(
                CharacterMutationEvent(
                    CharacterType.HAPPINESS, -0.01
                )
            )
        },report.state == Weather.WeatherState.Rain),
        given("But baby it's cold outside \uD83E\uDD2D " with {
            // The only mutation that raises happiness, by 0.01, and it is tied to snow rather than
            // cold temperature.
            Command.userMutationQueue.emit(
                CharacterMutationEvent(
                    CharacterType.HAPPINESS, 0.01
                )
            )
        }, report.state == Weather.WeatherState.Snow),
    ).filterNotNull()
}
