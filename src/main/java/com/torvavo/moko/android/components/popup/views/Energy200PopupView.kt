/*
 * Sells the "energy.250.popup" store item through SkuPurchaseHandler and responds to each store
 * callback it gets. onCreate connects to the store and onCreateView builds the layout hidden.
 * onSkuLoaded then shows it with the loaded price, so the popup stays invisible until details
 * arrive. A tap on the purchase button calls pay. On success the popup closes, the reward
 * mutations are queued and effects play. Store, SKU or purchase errors show a toast and close the
 * popup through exit.
 */
package com.torvavo.moko.android.components.popup.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.events.MutationAmount
import com.torvavo.moko.user.events.MutationAmountType
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent

class Energy200PopupView: SkuPurchaseHandler(sku = "energy.250.popup") {

    /**
     * Invoked only from onPurchaseSuccessful: queues 250 energy tagged as a purchase, then raises
     * happiness by 0.2 and affection by 0.3 as plain number amounts.
     */
    val reward: () -> Unit = {
        Command.userMutationQueue.emit(EnergyMutationEvent(250, ExperiencePointsMutationEvent.MutationSource.PURCHASE))
        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, MutationAmount(0.2f, MutationAmountType.NUMBER)))
        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, MutationAmount(0.3f, MutationAmountType.NUMBER)))
    }

    /**
     * Keeps the inflated layout for later store callbacks; while it is still null, onSkuLoaded
     * does nothing.
     */
    var rootView: View? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment has no context at this point.
        connectToStore(context!!)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.energy_200_popup_view, container, false)
        // Stays hidden until onSkuLoaded makes it visible, so the purchase button cannot take taps
        // before a price is shown.
        rootView.visibility = View.INVISIBLE

        val onButtonClick = View.OnClickListener {
            pay(requireActivity())
            // Uses the handler of the topmost view in the hierarchy; if the view is detached the
            // handler is null and the line is skipped. Otherwise it is emitted 1000 ms after pay,
            // whatever the purchase outcome.
            rootView.rootView?.handler?.postDelayed({
                BootService.presentationEmitter.onNext(PresentableExpression.just("Do I smell energy? \uD83E\uDD70"))
            }, 1000)
        }

        rootView.findViewById<View>(R.id.purchase).setOnClickListener(onButtonClick)
        this.rootView = rootView

        return rootView
    }


    override fun onShopOpen() = Log.d("Store", "[$sku] Store open! Loading SKU details...")

    override fun onShopClosed() {
        // The toast, log and exit all run only while the fragment still has a context; without one
        // the popup is left open.
        this.context?.let { context ->
            Toast.makeText(context, "Cannot open the store, try again later", Toast.LENGTH_SHORT).show()
            Log.d("Store", "[$sku] Store closed. Exiting...")
            exit()
        }
    }

    override fun onSkuLoaded(skuDetails: SkuDetails) {

        this@Energy200PopupView.rootView?.let { view ->

            view.visibility = View.VISIBLE
            val title = view.findViewById<TextView>(R.id.total_value)
            title.text = skuDetails.price.toString()
            Log.d("Store", "${skuDetails.sku} loaded - ${skuDetails.title}")
        }
    }

    override fun onSkuError() {
        this@Energy200PopupView.context?.let { context ->
            EventsTracker.logEvent(context, AnalyticsEventType.INAPP_PURCHASE_ERROR)
        }
        // The analytics event and the toast each need a context and are skipped without one, but
        // exit runs either way.
        this@Energy200PopupView.context?.let { context -> Toast.makeText(context, "Looks like an error happened. Don't worry - you were not charged...", Toast.LENGTH_LONG).show() }
        exit()
    }

    override fun onPurchaseFailed(billingResult: BillingResult?) {

        // Unlike onSkuError, the log and exit are inside the context check, so a detached fragment
        // does neither.
        this@Energy200PopupView.context?.let { context ->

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


    /**
     * Overridden with an empty body, so nothing is written to outState.
     */
    override fun onSaveInstanceState(outState: Bundle) { }

    private fun exit() {
        // Pops back stack entries down to and including the one named after ENERGY_200_CHECKOUT;
        // any exception from the pop is swallowed, so callers never see it.
        try {
            fragmentManager?.popBackStack(BottomPopupViews.ENERGY_200_CHECKOUT.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } catch (e: Exception) { }
    }
}
