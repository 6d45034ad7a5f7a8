/*
 * Turns action events into on-screen expressions. start() feeds each action from the shared store,
 * with the current user, into TriggerCore, and pushes any resulting presentation onto the shared
 * emitter. observe() reads that emitter, windows each item by time, keeps the items the gatekeeper
 * allows, translates the message when the user's language is not English, and commits each emitted
 * item to the gatekeeper. stop() disposes the action subscription and stops what start() began.
 */
package com.torvavo.moko

import android.content.Context
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.Gatekeeper
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.receivers.ReceiversManager
import com.torvavo.moko.components.appusage.AppUsageManager
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.TriggerCore
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.random
import com.torvavo.moko.user.Language
import com.torvavo.moko.user.blockingUser
import com.torvavo.moko.user.user
import com.google.common.base.Optional
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.PublishProcessor
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class BootService(private val mContext: Context) {
  companion object {
    /**
     * Both companion members are shared by all instances, so observe() on any instance sees
     * presentations pushed by every started instance.
     */
    val presentationEmitter: PublishProcessor<PresentableExpression> = PublishProcessor.create()
    val actionsStore = ActionStore(2000)
  }

  private val receiversManager = ReceiversManager()
  internal val coreContext = CoreContext(mContext)
  private val gatekeeper = Gatekeeper()

  private val appUsageManager = AppUsageManager(mContext)
  private val disposables = CompositeDisposable()

  fun observe(): Flowable<PresentableExpression> {
    return observeAll().map {
      Logger.d(it.say?.message)
      it
    }.concatMap {
      when (it.forceThrough) {
        // Each expression gets its own single-item stream, windowed for a shorter span when
        // forceThrough is true, and concatMap takes these in arrival order.
        true -> Flowable.just(it).window(200, TimeUnit.MILLISECONDS)
        else -> Flowable.just(it).window(1500, TimeUnit.MILLISECONDS)
      }
    }.concatMap { presentableH ->
      // Pick one expression at random out of each window
      presentableH.toList().map { Optional.fromNullable(it.random()) }.toFlowable()
    }.filter {
      // random() on a window can give null; those become absent optionals and are dropped here.
      it.isPresent
    }.map {
      it.get()
    }.filter {
      // The gatekeeper is asked here, but commit() runs only for items that get past translation
      // and reach downstream.
      gatekeeper.filter(it)
    }.flatMapMaybe {
      // Translate the message unless the user's language is English
      if (it.say != null && blockingUser.preferences.language != Language.English.code && !it.say.isTranslated) {
        // Whether the translation succeeds or fails, the Maybe yields one item: the translated
        // copy or the original expression.
        Maybe.create<PresentableExpression> { source ->
          HttpExtensions.postJson(
            "https://functions.example/translate",
            JSONObject().put("text", it.say.message).toString(),
            { result ->
              source.onSuccess(it.copy(say = it.say.copy(message = result)))
            },
            { _ ->
              source.onSuccess(it)
            }
          )
        }.defaultIfEmpty(it)
      } else {
        Maybe.just(it)
      }
    }.doOnNext {
      Logger.d("[COMMITTED] ${it.say?.message}")
      gatekeeper.commit()
    }
  }

  fun observeAll(): Flowable<PresentableExpression> {
    return Flowable.fromPublisher(presentationEmitter)
  }

  fun start() {
    coreContext.start()

    // flatMapMaybe drops actions whose trigger selection or presentation gives nothing, so only
    // real presentations reach the emitter.
    actionsStore.observe().flatMapMaybe { action ->
      Log.i("BootService", "${action.id} event received (${actionsStore.size} events held)")
      user.flatMapMaybe { user ->
        TriggerCore.select(action, actionsStore, coreContext, user).flatMap {
          it.maybePresentation(coreContext, action, actionsStore, user)
        }
      }
    }.subscribe {
      presentationEmitter.onNext(it)
    }.addTo(disposables)

    receiversManager.registerReceivers(mContext)
    appUsageManager.start()
  }

  fun stop() {
    // Clearing cuts the action pipeline, but the shared emitter and action store outlive this
    // instance.
    disposables.clear()
    coreContext.stop()
    appUsageManager.stop()
    receiversManager.unregisterReceivers(mContext)
  }

}
