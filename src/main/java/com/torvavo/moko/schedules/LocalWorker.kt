/*
 * Schedules and runs a periodic background job through WorkManager. The companion builds one
 * periodic request that runs every three hours and needs a network connection; enueue and cancel
 * add or remove it under the unique name "LocalWork". Each run starts a remote-config
 * fetchAndActivate, pushes PeriodicWakeup into BootService.actionsStore, logs the time, and then
 * completes only when the fetch Task finishes.
 */
package com.torvavo.moko.schedules

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.Operation
import androidx.work.PeriodicWorkRequest
import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.torvavo.moko.BootService
import com.torvavo.moko.Clock
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.extension.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import io.reactivex.Single
import io.reactivex.SingleOnSubscribe

import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class LocalWorker(appContext: Context, workerParams: WorkerParameters): RxWorker(appContext, workerParams) {

    companion object {
        private val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setTriggerContentMaxDelay(1, TimeUnit.HOURS)
                .build()

        /**
         * When a run returns retry(), the next attempt is delayed with exponential backoff
         * starting at 10 minutes, giving about 10, 20, then 40 minutes.
         */
        private val request = PeriodicWorkRequest.Builder(
            LocalWorker::class.java, 3, TimeUnit.HOURS
        )
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.MINUTES)
            .build()

        /**
         * KEEP leaves an already enqueued schedule with this name untouched, so calling this at
         * every start neither resets the period nor replaces the request.
         */
        fun enueue(): Operation = WorkManager.getInstance().enqueueUniquePeriodicWork("LocalWork", ExistingPeriodicWorkPolicy.KEEP, request)
        fun cancel(): Operation = WorkManager.getInstance().cancelUniqueWork("LocalWork")
    }

    /**
     * A successful fetch gives success and a failed one gives retry. An exception thrown while
     * building the work is mapped to failure, which WorkManager does not retry.
     */
    override fun createWork(): Single<ListenableWorker.Result> {
        return Single.create(SingleOnSubscribe<ListenableWorker.Result> { emitter ->
            // RemoteConfig updates
            val refresh = FirebaseRemoteConfig.getInstance().fetchAndActivate()
            // The wakeup is offered before the fetch finishes, so it happens whether or not the
            // fetch later succeeds.
            BootService.actionsStore.offer(PeriodicWakeup)

            Log.d("LocalWork", "Work Executed at ${Clock.nowLocal()}")

            // Runs where the task completes: the default executor posts to the main looper, which
            // never runs while a caller blocks on it there.
            refresh.addOnCompleteListener(Executor { it.run() }, OnCompleteListener<Boolean> { task ->
                emitter.onSuccess(
                    if (task.isSuccessful) ListenableWorker.Result.success()
                    else ListenableWorker.Result.retry()
                )
            })
        })
        .onErrorReturnItem(ListenableWorker.Result.failure())
    }
}
