/*
 * Forwards readings of the system step-counter sensor to StepsStream while counting is on.
 * register adds the toggle receiver; unregister removes it and also stops counting. enable and
 * disable return early when already in that state, so repeated broadcasts never register the
 * listener twice.
 */
package com.torvavo.moko.android.service.steps

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.torvavo.moko.StepsStream
import com.torvavo.moko.extension.Log

/**
 * Feeds StepsStream with the system step counter (steps since boot; the sports quest keeps its own
 * baseline). Counting is switched on and off by the "ACTION_STEP_DETECTOR" broadcast with the
 * boolean extra "enable".
 */
class StepCounter(private val context: Context) : SensorEventListener {

    companion object {
        const val ACTION_STEP_DETECTOR = "ACTION_STEP_DETECTOR"
    }

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private var isCounting = false

    private val toggleReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra reads as false and turns counting off.
            if (intent.getBooleanExtra("enable", false)) enable() else disable()
        }
    }

    fun register() {
        context.registerReceiver(toggleReceiver, IntentFilter(ACTION_STEP_DETECTOR))
    }

    fun unregister() {
        context.unregisterReceiver(toggleReceiver)
        disable()
    }

    fun enable() {
        if (isCounting) return
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        if (sensor == null) {
            Log.w("StepCounter", "No step counter on this device")
            return
        }
        // isCounting takes the registration result, so a failed registration leaves counting off
        // and a later enable tries again.
        isCounting = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun disable() {
        if (!isCounting) return
        sensorManager?.unregisterListener(this)
        isCounting = false
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event != null) {
            // values[0] is the running total as a float, truncated to Long: 1234.0 becomes 1234.
            StepsStream.emit(event.values[0].toLong())
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) { }
}
