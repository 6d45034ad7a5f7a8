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
import com.torvavo.moko.extension.random
import com.torvavo.moko.user.Language
import com.torvavo.moko.user.blockingUser
import com.torvavo.moko.user.user
import g.d.h_2
import g.d.j0.c_2
import g.d.l_2
import d.e.d.a.i_2
import l.c.b_2
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Connects the shared action store to the shared presentation emitter, and shapes what observe()
 * delivers.
 */
class BootService(private val mContext: Context) {
  companion object {
    /**
     * Companion members are shared by every BootService instance. start() feeds this emitter and
     * observeAll() reads it.
     */
    val presentationEmitter: c_2<PresentableExpression> = c_2.i()
    val actionsStore = ActionStore(2000)
  }

  private val receiversManager = ReceiversManager()
  internal val coreContext = CoreContext(mContext)
  private val gatekeeper = Gatekeeper()

  private val appUsageManager = AppUsageManager(mContext)

  fun observe(): h_2<PresentableExpression> {
    return observeAll().c {
      Logger.d(it.say?.message)
      it
    }.a {
      when (it.forceThrough) {
        // forceThrough expressions use 200 ms here instead of the 1500 ms that other expressions
        // get.
        true -> h_2.c(it).a(200, TimeUnit.MILLISECONDS)
        else -> h_2.c(it).a(1500, TimeUnit.MILLISECONDS)
      }
    }.a { presentableH ->
      // Pick one expression at random out of each window
      presentableH.e().b { i_2.b(it.random()) }.c()
    }.a {
      it.b()
    }.c {
      it.a()
    }.a {
      // Gatekeeper runs before translation, so expressions it holds back never cause a translation
      // request.
      gatekeeper.filter(it)
    }.b {
      // Translate the message unless the user's language is English
      if (it.say != null && blockingUser.preferences.language != Language.English.code && !it.say.isTranslated) {
        // On a request error the expression goes on untranslated, so a failed translation never
        // drops it.
        l_2.a<PresentableExpression> { source ->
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
        }.a(it)
      } else {
        // English, already translated or say-less expressions pass through unchanged.
        l_2.b(it)
      }
    }.a {
      Logger.d("[COMMITTED] ${it.say?.message}")
      // Commit comes last, after any translation has finished for this expression.
      gatekeeper.commit()
    }
  }

  fun observeAll(): h_2<PresentableExpression> {
    return h_2.a(presentationEmitter as b_2<PresentableExpression>)
  }

  fun start() {
    coreContext.start()

    actionsStore.observe().b { action ->
      Log.i("BootService", "${action.id} event received (${actionsStore.size()} events held)")
      user.a { user ->
        TriggerCore.select(action, actionsStore, coreContext, user).a {
          it.maybePresentation(coreContext, action, actionsStore, user)
        }
      }
    }.b {
      // Every selected presentation goes to the emitter that observe() reads.
      presentationEmitter.a(it)
    }

    // Receivers and app usage start only after the action subscription exists.
    receiversManager.registerReceivers(mContext)
    appUsageManager.start()
  }

  fun stop() {
    coreContext.stop()
    appUsageManager.stop()
    receiversManager.unregisterReceivers(mContext)
  }

}
