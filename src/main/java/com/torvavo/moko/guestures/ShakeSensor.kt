/*
 * Turns accelerometer readings into shake events. Each reading's magnitude is measured in units of
 * Earth gravity, and peaks above the threshold are debounced and counted. When two counted peaks
 * fall close enough together, an OnShakeEvent is pushed to the PublishProcessor that observe()
 * exposes. The count and the last-peak timestamp are mutable state that only onSensorChanged reads
 * and writes.
 */
package com.torvavo.moko.guestures

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor

class ShakeSensor: SensorEventListener {

    private val SHAKE_THRESHOLD_GRAVITY = 2f
    /**
     * Minimum time between shake.
     */
    private val SHAKE_SLOP_TIME_MS = 300
    /**
     * Time before shake count resets.
     */
    private val SHAKE_COUNT_RESET_TIME_MS = 1000

    private var mShakeTimestamp: Long = 0
    private var mShakeCount: Int = 0

    private val publisher = PublishProcessor.create<OnShakeEvent>()

    /**
     * Subscribers only get shakes detected after they subscribe, because a PublishProcessor does
     * not replay earlier events.
     */
    fun observe(): Flowable<OnShakeEvent> {
        return Flowable.fromPublisher(publisher)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event != null) {
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]

            val gX = x / SensorManager.GRAVITY_EARTH
            val gY = y / SensorManager.GRAVITY_EARTH
            val gZ = z / SensorManager.GRAVITY_EARTH

            // gForce will be close to 1 when there is no movement.
            val gForce = Math.sqrt((gX * gX + gY * gY + gZ * gZ).toDouble())

            // A device at rest reads about 1; a reading of (19.6, 19.6, 0) m/s² gives roughly (2,
            // 2, 0) g and about 2.83, which counts as a peak.
            if (gForce > SHAKE_THRESHOLD_GRAVITY) {
                val now = System.currentTimeMillis()
                // ignore shake events too close to each other
                if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                    return
                }

                // reset the shake count after a while with no shakes
                if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                    mShakeCount = 0
                }

                mShakeTimestamp = now
                mShakeCount++

                if (mShakeCount >= 2) {
                    // offer drops the event and returns false if any subscriber cannot take it
                    // yet.
                    publisher.offer(OnShakeEvent(mShakeCount))
                    mShakeCount = 0
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) { }

    class OnShakeEvent(val shakeCount: Int)
}
