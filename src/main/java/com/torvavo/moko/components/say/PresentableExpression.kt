package com.torvavo.moko.components.say

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.service.MokoController
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.MokoAnimationChain

/**
 * finalFn is declared in the body, so equals, hashCode and copy ignore it. A copy starts with the
 * no-op callback.
 */
data class PresentableExpression(
  val say: Say?,
  var animation: MokoAnimationChain? = null,
  val forceThrough: Boolean = false
) {

  companion object {
    /**
     * This is a getter, so each read builds a fresh instance. Sharing one instance would leak
     * changes made by ifNotSet and with.
     */
    val empty: PresentableExpression
      get() {
        return PresentableExpression(
          say = null,
          animation = null,
          forceThrough = false
        )
      }

    operator fun invoke(say: Say, animation: MokoAnimation): PresentableExpression = PresentableExpression(
      say = say,
      animation = animation.asChain,
      forceThrough = false
    )

    operator fun invoke(animation: MokoAnimation): PresentableExpression = PresentableExpression(
      say = null,
      animation = animation.asChain,
      forceThrough = false
    )

    fun just(say: String): PresentableExpression = PresentableExpression(
      say = Say(text = say),
      animation = null,
      forceThrough = false
    )
  }

  private var finalFn: (PresentableExpression) -> Unit = {}

  fun ifNotSet(anim: MokoAnimation): PresentableExpression {
    if (animation == null) animation = anim.asChain
    return this
  }

  /**
   * Moko is shown only when there is text, so an animation-only expression does nothing while
   * hidden. The steps run in order: say, then the callback, then the animation.
   */
  fun runOn(moko: MokoController) {

    if (!moko.isVisible && say != null)
      moko.show()

    if (moko.isVisible) {
      say?.also {
        moko.say(it)
      }

      this.finalFn(this)
      animation?.also {
        it.play()
      }
    }
  }

  /**
   * This replaces any earlier callback, so only one is kept.
   */
  fun with(fn: (PresentableExpression) -> Unit) : PresentableExpression {
    finalFn = fn
    return this
  }
}
