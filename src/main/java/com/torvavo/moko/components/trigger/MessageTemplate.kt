/*
 * Builds a pool of candidate lines from a user's state. Subclasses override any of the hook
 * methods. The presentables getter joins generic() with each hook whose test on the user's tags,
 * character values or dust passes, and pickSingle draws one line at random from that pool.
 */
package com.torvavo.moko.components.trigger

import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.user.User

abstract class MessageTemplate(val user: User) {

  open fun generic(): List<Any?> = listOf()

  open fun isPatreonSupporter(): List<Any?> = listOf()

  open fun isHappy(): List<Any?> = listOf()

  open fun isSad(): List<Any?> = listOf()

  open fun isHungry(): List<Any?> = listOf()

  open fun isFull(): List<Any?> = listOf()

  open fun isAffectionate(): List<Any?> = listOf()

  open fun notAffectionate(): List<Any?> = listOf()

  open fun isFun(): List<Any?> = listOf()

  open fun isBored(): List<Any?> = listOf()

  open fun isRich(): List<Any?> = listOf()

  open fun isPoor(): List<Any?> = listOf()

  /**
   * This is recomputed on every read. For example, happiness 0.7, hungriness 0.5, affection 0.5,
   * entertainment 0.5 and dust 3 yield the generic, isHappy and isPoor lines. The bounds are
   * strict, so happiness of exactly 0.6 adds nothing.
   */
  val presentables: List<PresentableExpression> get() = sequence {
    yield(generic())
    if (user.tags.patron) yield(isPatreonSupporter())
    if (user.character.happiness > .6) yield(isHappy())
    if (user.character.happiness < .25) yield(isSad())

    if (user.character.hungriness < .25) yield(isHungry())
    if (user.character.hungriness > .8) yield(isFull())

    if (user.character.affection > .75) yield(isAffectionate())
    if (user.character.affection < .25) yield(notAffectionate())

    if (user.character.entertainment > .75) yield(isFun())
    if (user.character.entertainment < .2) yield(isBored())

    if (user.dust > 250) yield(isRich())
    if (user.dust < 5) yield(isPoor())
  }
    .flatten()
    .toList()
    .toPresentables()

  /**
   * random() throws NoSuchElementException when every included hook returned an empty list.
   */
  fun pickSingle() = presentables.random()

  /**
   * Only PresentableExpression and String entries are kept, and strings are wrapped as plain
   * lines. Nulls and any other type are dropped.
   */
  protected fun List<Any?>.toPresentables() = mapNotNull {
    when (it) {
      is PresentableExpression -> it
      is String                -> PresentableExpression.just(it)
      else                     -> null
    }
  }
}
