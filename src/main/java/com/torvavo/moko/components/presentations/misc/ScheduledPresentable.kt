/*
 * Holds presentations in the private SharedPreferences file "storable", under key
 * "scheduledPresentables", as a JSON list of ExpiringStorable entries. An entry is due once its
 * expiringAtEpoch is earlier than Clock.now().millis. isEligibleQualifier reloads the list and
 * checks for any due entry. presentation reloads it again, takes the first due entry and writes
 * back the list without that entry. The base receives VERY_HIGH fitness and a one-hour frequency.
 */
package com.torvavo.moko.components.presentations.misc

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torvavo.moko.Clock
import com.torvavo.moko.android.ExpiringStorable
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.toJSON
import com.torvavo.moko.user.User
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

/**
 * Very high fitness, limited to once per hour.
 */
object ScheduledPresentable : Triggerable(fitness = Triggerable.Fitness.VERY_HIGH, frequency = 1, frequencyUnit = TimeUnit.HOURS) {


    /**
     * Returns an empty list rather than throwing. A Gson parse failure is only logged, while any
     * other exception is logged to Crashlytics and the stored key is purged.
     */
    fun getScheuledPresentables(context: Context): ArrayList<ExpiringStorable<PresentableExpression>> {
        return try {
            // The TypeToken keeps the generic list type, so Gson can build the nested
            // ExpiringStorable elements.
            val type = object : TypeToken<ArrayList<ExpiringStorable<PresentableExpression>>>() {}.type
            val json = context.getSharedPreferences("storable", Context.MODE_PRIVATE)
                .getString("scheduledPresentables", null)
            var stored: ArrayList<ExpiringStorable<PresentableExpression>>? = null
            if (json != null) {
                try {
                    // If parsing fails, stored stays null and the bad JSON is left in place, so
                    // the next read fails the same way.
                    stored = Gson().fromJson(json, type)
                } catch (e: Exception) {
                    Log.w("e", e.message)
                    e.printStackTrace()
                }
            }
            // A missing key and a failed parse both end here as a new empty list.
            stored ?: ArrayList()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("Could not deserialize Scheduled Presentable")
            Log.e("Scheduled", LocalStorage.get(context, "scheduledPresentables"))
            // Purging removes the stored value, so later reads start from an empty list.
            LocalStorage.purge(context, "scheduledPresentables")
            ArrayList()
        }
    }

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // This reads and parses the preferences twice just to log the total and due counts.
        Logger.i("Scheduled Presentables: ${getScheuledPresentables(core.context).size}, Available: ${
            getScheuledPresentables(core.context).filter {
                it.expiringAtEpoch < Clock.now().millis
            }.size
        }")
        // Eligible when any entry's expiringAtEpoch is earlier than Clock.now().millis.
        return getScheuledPresentables(core.context).any { it.expiringAtEpoch < Clock.now().millis }
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        val all = getScheuledPresentables(coreContext.context)
        // The comparison is strict. An entry at 1000 is not due when now is 1000; it is due at
        // 1001.
        val list = all.filter { it.expiringAtEpoch < Clock.now().millis }
        // first() follows stored order, not the smallest expiringAtEpoch.
        if (list.isNotEmpty()) list.first().let {
            // Keep the entries that are not due yet; only the shown one is removed
            coreContext.context.getSharedPreferences("storable", Context.MODE_PRIVATE).edit().putString(
                "scheduledPresentables", (all - it).toJSON()
            ).apply()
            // apply() writes in the background, so the value is returned without waiting for the
            // write.
            return Maybe.just(it.element)
        }
        // Reached when no entry is due at the Clock.now() seen by this call.
        return Maybe.empty()
    }

}
