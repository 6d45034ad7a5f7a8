/*
 * Sells the "special.200" store item through SkuPurchaseHandler as a timed popup. onCreate
 * connects to the store and onCreateView builds the layout hidden. onSkuLoaded shows it with the
 * price, and the popup then rewards and closes on success, or shows a toast and closes on errors.
 * A 60 second CountDownTimer drains a progress bar and closes the popup when it runs out.
 * startTimer, onPause and onDestroy all share that timer through the timer field.
 */
package com.torvavo.moko.android.components.popup.views

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.torvavo.moko.BootService
import com.torvavo.moko.Command
import com.torvavo.moko.R
import com.torvavo.moko.android.components.buyenergy.SkuPurchaseHandler
import com.torvavo.moko.android.components.popup.BottomPopupViews
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.events.MutationAmount
import com.torvavo.moko.user.events.MutationAmountType
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent

class SpecialOfferPopupView: SkuPurchaseHandler(sku = "special.200") {

    var rootView: View? = null
    /**
     * Only one countdown runs at a time: startTimer cancels the previous timer before replacing
     * it, and onPause and onDestroy cancel it.
     */
    var timer: CountDownTimer? = null


    /**
     * Invoked only from onPurchaseSuccessful: queues 220 energy tagged as a purchase and raises
     * happiness and affection by 0.2 each.
     */
    val reward: () -> Unit = {
        Command.userMutationQueue.emit(EnergyMutationEvent(220, ExperiencePointsMutationEvent.MutationSource.PURCHASE))
        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, MutationAmount(0.2f, MutationAmountType.NUMBER)))
        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, MutationAmount(0.2f, MutationAmountType.NUMBER)))
    }


    /**
     * Pops back stack entries down to and including the one named after SPECIAL_OFFER_CHECKOUT;
     * this is the same pop that the timer's onFinish performs.
     */
    private fun exit() {
        fragmentManager?.popBackStack(BottomPopupViews.SPECIAL_OFFER_CHECKOUT.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    private fun startTimer(root: View): View {

        val progress = root.findViewById<ProgressBar>(R.id.progressBar)

        timer?.cancel()
        // Counts 60000 ms in 500 ms ticks, so roughly 120 ticks update the bar before onFinish.
        timer = object : CountDownTimer(60000, 500) {
            override fun onTick(millisUntilFinished: Long) {
                if (!root.isAttachedToWindow) cancel()
                // Dividing by 60 scales the remaining time to at most 1000. At the start 60000 /
                // 60 = 1000, and with 30000 ms left the value is 500. The bar is still set on the
                // tick where the timer cancels itself.
                progress.setProgress((millisUntilFinished / 60).toInt(), true)
            }
            override fun onFinish()  {
                // Runs only if the countdown is never cancelled, and closes the popup when time is
                // up.
                fragmentManager?.popBackStack(BottomPopupViews.SPECIAL_OFFER_CHECKOUT.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }.start()

        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        connectToStore(context!!)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.checkout_layout, container, false)
        rootView.visibility = View.INVISIBLE

        // Starts the countdown while the layout is still hidden; onSkuLoaded calls startTimer
        // again, which restarts it from 60 seconds once the price is shown.
        startTimer(rootView)

        val onButtonClick = View.OnClickListener {
            pay(requireActivity())
            // If the view is detached, the topmost view has no handler and the line is skipped;
            // otherwise it is emitted 2000 ms after pay, whatever the outcome.
            rootView.rootView?.handler?.postDelayed({
                BootService.presentationEmitter.onNext(PresentableExpression.just("Do I smell energy? \uD83E\uDD70"))
            }, 2000)
        }

        // Emitted each time the view is created, before any store details have loaded.
        BootService.presentationEmitter.onNext(PresentableExpression.just("Oh, this is a special offer!"))
        rootView.findViewById<View>(R.id.purchase).setOnClickListener(onButtonClick)
        this.rootView = rootView
        return rootView
    }


    override fun onShopOpen() = Log.d("Store", "[$sku] Store open! Loading SKU details...")

    override fun onShopClosed() {
        // Without a context for the toast, the character says it instead
        this.context?.let { context ->
            Toast.makeText(context, "Cannot open the store, try again later", Toast.LENGTH_SHORT).show()
        }.orElse {
            BootService.presentationEmitter.onNext(PresentableExpression.just("Wops! Shop closed - maybe they went for lunch?"))
        }
        // Unlike the toast, the log and exit run whether or not a context is available.
        Log.d("Store", "[$sku] Store closed. Exiting...")
        exit()
    }

    override fun onSkuLoaded(skuDetails: SkuDetails) {

        this@SpecialOfferPopupView.rootView?.let { view ->

            view.visibility = View.VISIBLE
            startTimer(view)

            val title = view.findViewById<TextView>(R.id.total_value)

            title.text = skuDetails.price.toString()

            Log.d("Store", "${skuDetails.sku} loaded - ${skuDetails.title}")
        }
    }

    override fun onSkuError() {
        this@SpecialOfferPopupView.context?.let { context ->
            EventsTracker.logEvent(context, AnalyticsEventType.INAPP_PURCHASE_ERROR)
        }
        // The analytics event and the toast each need a context and are skipped without one, but
        // exit runs either way.
        this@SpecialOfferPopupView.context?.let { context -> Toast.makeText(context, "Looks like an error happened. Don't worry - you were not charged...", Toast.LENGTH_LONG).show() }
        exit()
    }

    override fun onPurchaseFailed(billingResult: BillingResult?) {

        // Logging and exit sit inside the context check, so a detached fragment does neither.
        this@SpecialOfferPopupView.context?.let { context ->

            Logger.e(billingResult?.debugMessage ?: "")
            Toast
                .makeText(
                    context,
                    "Looks like an error happened. Don't worry - you were not charged...",
                    Toast.LENGTH_LONG
                )
                .show()

            exit()
        }

    }

    override fun onPurchaseCancelled() {
        BootService.presentationEmitter.onNext(PresentableExpression.just("My hands are sore \uD83D\uDE29"))
    }

    override fun onPurchaseSuccessful(purchase: Purchase) {
        exit()
        reward.invoke()
        FX.invoke(FX.Effect.MoneyDollarbillFountain, FX.Position.Above)
        BodyAnimation.BLOW_A_KISS.play()
        FaceAnimation.SurprisedWithHearts.play()
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here stops further ticks and stops onFinish from popping the back stack while
        // the fragment is paused.
        timer?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }
}
