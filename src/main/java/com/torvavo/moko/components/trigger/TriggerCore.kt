/*
 * Chooses at most one trigger for an incoming action. A fixed list of trigger groups is built
 * once, when the object is first used. select keeps the triggers whose isEligible passes, orders
 * them by fitness and draws one with a probability proportional to its fitness. The winner is
 * logged and wrapped in a Maybe; when nothing qualifies or the draw yields null, an empty Maybe is
 * logged and returned.
 */
package com.torvavo.moko.components.trigger

import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.presentations.MokoGlobalEventPresentatables
import com.torvavo.moko.components.presentations.apps.AppsPresentables
import com.torvavo.moko.components.presentations.bio.BioPresentables
import com.torvavo.moko.components.presentations.character.AllCharacterPresentables
import com.torvavo.moko.components.presentations.closet.ClosetPresentables
import com.torvavo.moko.components.presentations.date.HolidaysPresentables
import com.torvavo.moko.components.presentations.energy.AllEnergyPresentables
import com.torvavo.moko.components.presentations.greeting.GreetingPresentables
import com.torvavo.moko.components.presentations.media.MediaPresentables
import com.torvavo.moko.components.presentations.misc.MiscAll
import com.torvavo.moko.components.presentations.permissions.LanguageChangedPresentable
import com.torvavo.moko.components.presentations.permissions.PermissionsPresentables
import com.torvavo.moko.components.presentations.quest.QuestPresentables
import com.torvavo.moko.components.presentations.reddit.AllRedditPresentables
import com.torvavo.moko.components.presentations.tapmenu.TapPresentables
import com.torvavo.moko.components.presentations.tutorial.AllTutorialPresentables
import com.torvavo.moko.components.presentations.weather.WeatherPresentables
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.user.User
import io.reactivex.Maybe
import kotlin.random.Random

object TriggerCore {
  private val triggers: List<Triggerable> = (
      ClosetPresentables.all +
          GreetingPresentables.all +
          QuestPresentables.all +
          MokoGlobalEventPresentatables.all +
          PermissionsPresentables.all +
          WeatherPresentables.all +
          AllEnergyPresentables.all +
          AllCharacterPresentables.all +
          AllTutorialPresentables.all +
          HolidaysPresentables.all +
          MiscAll.all +
          AllRedditPresentables.all +
          LanguageChangedPresentable +
          AppsPresentables.all +
          TapPresentables.all +
          MediaPresentables.all +
          BioPresentables.all
      )

  // Picks one item at random, weighted by its share of the total fitness
  private fun normalizedRandomPull(items: List<Triggerable>): Triggerable? {
    // Example: fitness values 5, 4 and 3 give a total of 12 and weights of about 0.42, 0.33 and
    // 0.25. A pull of 0.6 passes the first checkpoint (0.42) and stops at the second (0.75), so
    // the fitness-4 item is picked.
    val total = items.sumOf { it.fitness.value }
    val weights = items.map { it to (it.fitness.value.toFloat() / total) }

    var checkpoint = 0.0

    val pullValue = Random.nextDouble()

    // The running sum of the weights ends near 1 and pullValue lies in [0, 1), so the first item
    // whose cumulative weight reaches the pull wins.
    weights.forEach { (item, weight) ->
      checkpoint += weight
      if (checkpoint >= pullValue) {
        return item
      }
    }

    // This is reached for an empty candidate list, where there are no weights to walk.
    return null
  }

  fun select(action: Action, actionsStore: ActionStore, coreContext: CoreContext, user: User): Maybe<Triggerable> =
      triggers.filter {
        it.isEligible(action, actionsStore, coreContext, user)
      }
          .sortedByDescending {
            // Highest fitness comes first, so the heaviest weights sit at the start of the
            // cumulative walk. The sort is stable, so equal fitness keeps the order of the
            // triggers list.
            it.fitness.value
          }
          .let {
            normalizedRandomPull(it)
          }

          ?.also { Logger.i("[${action::class.java.simpleName}] ${it::class.java.simpleName} won the lottery") }
          ?.let { Maybe.just(it) }
          .orElse {
            Logger.i("[${action::class.java.simpleName}] Nobody won the lottery")

            Maybe.empty<Triggerable>()
          }
}
