/*
 * Names motion animation ids and turns an id into an Animation aimed at the Unity object "Main
 * Camera".
 */
package com.torvavo.moko.components.animation

object MotionAnimation {
    const val MOVE_FROM_CENTER_TO_DEFAULT_SCREEN = "MoveToDefaultScreen";
    const val MOVE_FROM_DEFAULT_TO_CENTER_SCREEN = "MoveDefaultToCenter";

    const val APPEAR_FROM_RIGHT = "AppearFromRight";
    const val CENTER_SIDE = "CenterSide";

    const val CENTER_SIDE_TO_DEFAULT = "CenterSideToDefault";

    const val APPEAR_FROM_LEFT = "AppearFromLeft";
    const val DISAPPEAR_TO_RIGHT = "DisappearToRight";

    const val MOVE_FROM_TOP_TO_CENTER_SCREEN = "MoveToCenterScreen";
    const val EXIT_JUMP_DOWN = "ExitJumpDown";


    /**
     * Lets callers write MotionAnimation(MotionAnimation.APPEAR_FROM_LEFT) to build that
     * Animation.
     */
    operator fun invoke(animationId: String): Animation {
        return Animation(animationId, "Main Camera");
    }
}
