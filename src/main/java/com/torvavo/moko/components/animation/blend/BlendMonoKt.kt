/*
 * Shares one background thread, started when first loaded, and its Handler, which runs every blend
 * dispatch off the main thread.
 */
@file:JvmName("BlendMonoKt")

package com.torvavo.moko.components.animation.blend

import android.os.Handler
import android.os.HandlerThread

val animationHandlerThread = HandlerThread("AnimationHandler").apply {
    start()
}

val animationHandler = Handler(animationHandlerThread.looper)
