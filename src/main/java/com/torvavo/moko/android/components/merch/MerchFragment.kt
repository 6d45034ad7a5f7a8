/*
 * Shows a hoodie order form, sells the in-app product passed to the superclass through the
 * inherited billing flow, and then shows the user's newest active order. Tapping purchase
 * validates the form into a MerchPurchaseDetails, keeps it in submittedDetails and starts payment.
 * On success, those stored details are written to Firestore with the purchase and the reward runs.
 * The store callbacks either close the screen with a message or, once product details load, fill
 * in the price fields. While resumed, a subscription to the user's active orders swaps the gallery
 * for a status panel.
 */
package com.torvavo.moko.android.components.merch

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torvavo.moko.BootService
import com.torvavo.moko.Command
import com.torvavo.moko.MokoCommands
import com.torvavo.moko.R
import com.torvavo.moko.android.components.buyenergy.SkuPurchaseHandler
import com.torvavo.moko.android.service.commands.HideMoko
import com.torvavo.moko.components.actions.MerchHoodiePurchased
import com.torvavo.moko.components.actions.MerchPageOpened
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.head
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.toJSON
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.MutationAmount
import com.torvavo.moko.user.events.MutationAmountType
import com.torvavo.moko.user.getUser
import com.torvavo.moko.user.user
import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.DecimalFormat

class MerchFragment : SkuPurchaseHandler("merch.50") {

    /**
     * Keeps the inflated view so callbacks that run after onCreateView can reach its widgets; it
     * stays null before that, and those callbacks then do nothing.
     */
    var rootView : View? = null
    /**
     * Set by the purchase click just before pay(); onPurchaseSuccessful reads it with !!, so a
     * success without a prior submit throws into that method's catch block.
     */
    var submittedDetails : MerchPurchaseDetails? = null

    /**
     * Posts the hoodie action and queues three mutations of 0.2 each, typed NUMBER, for happiness,
     * affection and fun.
     */
    val reward : () -> Unit = {
        BootService.actionsStore.offer(MerchHoodiePurchased())
        MutationAmountType.NUMBER.run {
            // Inside run, this is MutationAmountType.NUMBER, which each MutationAmount takes as
            // its type.
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, MutationAmount(0.2f, this)))
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, MutationAmount(0.2f, this)))
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FUN, MutationAmount(0.2f, this)))
        }
    }

    /**
     * Nothing shown here starts it; onPause and onDestroy only cancel it if set.
     */
    var timer: CountDownTimer? = null

    /**
     * Replaced by the newest order on each non-empty listener update.
     */
    var activeOrder : MerchFirestoreClient.MerchPurchase? = null

    /**
     * Returns null from the whole function as soon as a required field is missing: no size
     * checked, empty email, empty full name or empty street address. Country, city and postcode
     * are folded into one address text but may be blank, so a filled street with empty city still
     * passes with an empty City part.
     */
    private fun collectData(rootView : View) : MerchPurchaseDetails? = MerchPurchaseDetails(
        size = when(rootView.findViewById<RadioGroup>(R.id.hoodieSize).checkedRadioButtonId){
            R.id.s  -> "s"
            R.id.m -> "m"
            R.id.l -> "l"
            R.id.xl -> "xl"
            R.id.xxl -> "xxl"
            else -> return null
        },
        email =  rootView.findViewById<EditText>(R.id.email).run {
                    // return@run only hands the text out of the inner run; the outer ?: return
                    // null fires when the text is empty.
                    text.toString().takeIf { it.isNotEmpty() }?.run { return@run this }
                } ?: return null,
        name = (rootView.findViewById<EditText>(R.id.fullName).text.toString().takeIf { it.isNotEmpty() } ?: return null ),
        address = ("Address: ${rootView.findViewById<EditText>(R.id.address).text}" +
                " \n\r Country: ${rootView.findViewById<EditText>(R.id.country).text}" +
                "  \n City: ${rootView.findViewById<EditText>(R.id.city).text}" +
                " \n\r Postcode: ${rootView.findViewById<EditText>(R.id.zip).text}")

                .takeIf { rootView.findViewById<EditText>(R.id.address).text.isNotEmpty() } ?: return null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts the store connection as soon as the fragment is created, before any view exists.
        connectToStore(requireContext())

    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.merch_layout, container, false)
        // Runs on every view creation, so a recreated view logs another page open.
        BootService.actionsStore.offer(MerchPageOpened())
        rootView.findViewById<View>(R.id.purchase).setOnClickListener {
            // A complete form hides the character, stores the details, logs them as JSON and
            // starts payment; an incomplete one only shows a toast.
            collectData(rootView)?.let { data ->
                MokoCommands.emit(HideMoko())
                submittedDetails = data
                Logger.i(data.toJSON().toString())
                // The details must already be in submittedDetails, because the success callback
                // reads them from there rather than from the form.
                pay(requireActivity())

            } ?: Toast.makeText(rootView.context, "Please fill in all fields", Toast.LENGTH_LONG).show()
        }
        return rootView.apply {
            // Stores the view for the later callbacks that update it.
            this@MerchFragment.rootView = this
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    override fun onPause() {
        super.onPause()
        // Stops any running timer while the fragment is not in the foreground.
        timer?.cancel()
    }

    override fun onPurchaseCancelled() {
        // Cancellation only speaks a line; the page stays open.
        BootService.presentationEmitter.onNext(PresentableExpression.just("My hands are sore \ud83d\ude29"))
    }

    override fun onPurchaseFailed(billingResult: BillingResult?) {
        // Runs only while attached: logs the debug message, or an empty one for a null result,
        // tells the user nothing was charged and pops the back stack.
        takeIf { context != null }?.run {
            Logger.e(billingResult?.debugMessage ?: "")
            Toast.makeText(context, "Looks like an error happened. Don't worry - you were not charged...", Toast.LENGTH_LONG) .show()
            fragmentManager?.popBackStack()
        }
    }

    override fun onPurchaseSuccessful(purchase: Purchase) {
        try {
            // Blocks until the user is available. If recording throws, the reward, animations and
            // message below are skipped and the error goes to Crashlytics.
            MerchFirestoreClient.recordPurchase(user.blockingGet().uid, purchase, submittedDetails!!)
            reward()
            BodyAnimation.HEAD_NOD.play()
            FaceAnimation.SurprisedWithHearts.play()
             BootService.presentationEmitter.onNext(PresentableExpression.just("Order placed! I can't wait to see you wearing it!"))
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            FirebaseCrashlytics.getInstance().setUserId(user.blockingGet().uid)
            FirebaseCrashlytics.getInstance().setCustomKey("uid", FirebaseAuth.getInstance().currentUser?.uid.orElse("UNKNOWN"))
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun onResume() {
        super.onResume()

        // Each resume subscribes again; disposeOnPause ends the subscription on pause so listeners
        // do not pile up, and updates arrive on the main thread because they touch views.
        getUser { user ->
            MerchFirestoreClient.listenToActive(user.uid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // An empty list leaves activeOrder and the UI as they were.
                    if (it.isNotEmpty()) {
                        // Takes the latest timestamp: orders at 100 and 250 ms give the 250 one.
                        activeOrder = it.sortedByDescending { it.timestamp.time }.head
                        showActiveOrderUI(activeOrder!!)
                    }

                }.disposeOnPause()
        }
    }

    internal fun showActiveOrderUI(activeOrder: MerchFirestoreClient.MerchPurchase) {
        // Does nothing until onCreateView has stored the view.
        rootView?.apply {
            findViewById<View>(R.id.gallery).visibility = View.GONE
            findViewById<View>(R.id.active_order).apply {

                // Keeps the last 8 characters: "abcdefghijkl" shows "ORDER #efghijkl".
                findViewById<TextView>(R.id.order_id).text = "ORDER #${activeOrder.orderId.takeLast(8)}"

                val status = when(activeOrder.state) {
                    MerchFirestoreClient.PurchaseState.PLACED -> "Order Placed"
                    MerchFirestoreClient.PurchaseState.DISPATCHED -> "Order Dispatched"
                    MerchFirestoreClient.PurchaseState.CANCELLED -> "Cancelled"
                    MerchFirestoreClient.PurchaseState.DELIVERED -> "Delivered"
                }

                findViewById<TextView>(R.id.order_status).text = status

                // Spoken on every update that reports DISPATCHED, so each resume repeats it.
                if (activeOrder.state == MerchFirestoreClient.PurchaseState.DISPATCHED) {
                        BootService.presentationEmitter.onNext(PresentableExpression.just("Your hoodie is dispatched! I can't wait to see you wearing it!"))
                }

                visibility = View.VISIBLE
            }
        }
    }


    override fun onShopClosed() {
        // context?.run yields null when detached, and that null is what orElse receives, so the
        // character speaks instead of a toast.
        context?.run {
            Toast.makeText(this, "Cannot open the store, try again later", Toast.LENGTH_SHORT).show()
        }.orElse { BootService.presentationEmitter.onNext(PresentableExpression.just("Wops! Shop closed - maybe they went for lunch?")) }
        // The screen is left whether or not a context exists.
        fragmentManager?.popBackStack()
        Log.d("Store", "[$sku] Store closed. Exiting...")
    }
    override fun onShopOpen() {
        // Only logs; the price fields are filled later in onSkuLoaded.
        Log.d("Store", "[$sku] Store open! Loading SKU details...")
    }

    override fun onSkuError() {
        // The analytics event and toast need a context; the back stack is popped either way.
        context?.also { EventsTracker.logEvent(it, AnalyticsEventType.INAPP_PURCHASE_ERROR) }
        takeIf { context != null }?.run {
            Toast.makeText(context, "Looks like an error happened. Don't worry - you were not charged...", Toast.LENGTH_LONG) .show()
        }
        fragmentManager?.popBackStack()

    }
    override fun onSkuLoaded(skuDetails: SkuDetails) {
        rootView?.apply {
            visibility = View.VISIBLE
            findViewById<TextView>(R.id.total).text = skuDetails.price.toString()
            // Price is in micros; 16% of it is shown as shipping, the rest as subtotal.
            skuDetails.priceAmountMicros.let { price ->
                val shipping = price * 0.16
                // 50,000,000 micros gives shipping 8,000,000 and subtotal 42,000,000, shown as
                // "8.00" and "42.00"; below one unit the pattern drops the leading zero, for
                // example ".50".
                val subtotal = price - shipping
                val format = DecimalFormat("##.00")
                findViewById<TextView>(R.id.shipping).text =  format.format(shipping / 1000000.0)
                findViewById<TextView>(R.id.subtotal).text =  format.format(subtotal / 1000000.0)
            }
        }

    }
}
