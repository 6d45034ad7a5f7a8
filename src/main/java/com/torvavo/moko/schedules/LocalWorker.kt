package com.torvavo.moko.schedules

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import androidx.work.f_2
import androidx.work.m
import androidx.work.o
import androidx.work.p
import androidx.work.u

import com.torvavo.moko.BootService
import com.torvavo.moko.Clock
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.extension.Log

import g.d.w
import g.d.z

import java.util.concurrent.TimeUnit

class LocalWorker(appContext: Context, workerParams: WorkerParameters): RxWorker(appContext, workerParams) {

    companion object {
        private val constraints = androidx.work.c_2.a()
                .a(m.CONNECTED)
                .a(1, TimeUnit.HOURS)
                .a()

        /**
         * This repeats every 3 hours only when connected. Failed runs back off exponentially,
         * starting at 10 minutes.
         */
        private val request = p.a(
            LocalWorker::class.java, 3, TimeUnit.HOURS
        )
            .a(constraints)
            .a(androidx.work.a.EXPONENTIAL, 10, TimeUnit.MINUTES)
            .a()

        /**
         * Work is unique under "LocalWork" with KEEP, so calling this again leaves an already
         * scheduled request and its period untouched.
         */
        fun enueue(): o = u.a().a("LocalWork", f_2.KEEP, request)
        /**
         * This must use the same unique name as enueue.
         */
        fun cancel(): o = u.a().a("LocalWork")
    }

    override fun createWork(): w<ListenableWorker.a> {
        // Each run refreshes remote config and offers PeriodicWakeup to BootService.
        return w.a(z<ListenableWorker.a> { emitter ->
            // RemoteConfig updates
            com.google.firebase.remoteconfig.f_2.e().c()
            BootService.actionsStore.offer(PeriodicWakeup)

            Log.d("LocalWork", "Work Executed at ${Clock.nowLocal()}")

            emitter.onSuccess(ListenableWorker.a.c())
        })
        .a(ListenableWorker.a.a())
    }
}
