/*
 * Plays the character's entry and exit animation sets, choosing them by whether the Unity player
 * view is visible.
 */
package com.torvavo.moko

import android.view.View
import com.torvavo.moko.components.animation.AnimationSet
import com.torvavo.moko.components.animation.CharacterAnimation
import com.torvavo.moko.components.animation.EmotionChange
import com.torvavo.moko.components.animation.Emotions
import com.torvavo.moko.components.animation.MotionAnimation
import com.torvavo.moko.extension.wakeUp
import com.unity3d.player.UnityPlayer

class CharacterAnimator(private val unityPlayer: UnityPlayer) {
  fun entrance() {
    // A hidden player is woken and lands at the centre; a visible one spins there and resets to
    // the default emotion after 2000 ms.
    if (unityPlayer.visibility != View.VISIBLE) {
      unityPlayer.wakeUp()

      AnimationSet.of(
        CharacterAnimation("Landing"),
        MotionAnimation("MoveToCenterScreen")
      ).start()
    } else {
      AnimationSet.of(
        CharacterAnimation("Spin")
          .withMouth(Emotions.Mouth.MOUTH_OPEN_SMILE)
          .withEyes(Emotions.Eyes.EYES_NORMAL),
        MotionAnimation("MoveDefaultToCenter"),
        EmotionChange.default().withStartingDelay(2000)
      ).start()
    }
  }

  fun exit() {
    // Exit does nothing when the player is already not visible.
    if (unityPlayer.visibility == View.VISIBLE) {
      AnimationSet.of(
        CharacterAnimation("Landing"),
        MotionAnimation("MoveToDefaultScreen")
      ).start()
    }
  }
}
