/*
 * Drives the shop list: each row is a ShopItemPurchase, an item paired with an optional receipt,
 * rendered and wired for trying on, buying and equipping. On every bind, determineItemState
 * derives a State from the latest user snapshot, the receipt and whether the item is worn, and
 * setViewTo configures the row from it. Buying and equipping push mutation events and animations,
 * then re-notify the affected rows so they rebind. currentlyEquipped holds the one equipped
 * purchase per item type, shared between binding and equipAndSave. A debounced chat-context stream
 * is subscribed while the adapter is attached to a RecyclerView and cleared on detach.
 */
package com.torvavo.moko.android.components.room

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.BounceInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.torvavo.moko.BootService
import com.torvavo.moko.Command
import com.torvavo.moko.R
import com.torvavo.moko.android.components.chat.ChatClient
import com.torvavo.moko.android.components.chat.ChatContext
import com.torvavo.moko.android.components.popup.BottomPopup
import com.torvavo.moko.android.components.popup.BottomPopupViews
import com.torvavo.moko.android.patch.OpenListAdapter
import com.torvavo.moko.components.actions.NotEnoughEnergyAction
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.animation.hair.HairController
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.bundleOf
import com.torvavo.moko.extension.head
import com.torvavo.moko.extension.isWithin
import com.torvavo.moko.firebase.FirestoreClient
import com.torvavo.moko.user.User
import com.torvavo.moko.user.getUser
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.events.MutationAmount
import com.torvavo.moko.user.events.MutationAmountType
import com.torvavo.moko.user.events.WearMutationEvent
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.subjects.BehaviorSubject

import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.joda.time.DateTime

/**
 * Rows are diffed by the companion's differ; userSnapshot is swapped through userSnapshot(user)
 * and read on every bind and in determineItemState.
 */
class ShopAdapter(
        private var userSnapshot: User,
        private val fragmentManager: FragmentManager
) : OpenListAdapter<ShopAdapter.ShopItemPurchase, ShopAdapter.ShopItemViewHolder>(differ) {

    /**
     * Written on each bind; only animateItem compares against it.
     */
    private var lastPosition = -1
    /**
     * A BehaviorSubject, so the latest tried-on context is held until the 4-second debounce lets
     * it through to ChatClient.
     */
    val chatContextDebouncer: BehaviorSubject<ChatContext> = BehaviorSubject.create<ChatContext>()
    val compositeDisposable = CompositeDisposable()
    val subject: PublishProcessor<ShopItem> = PublishProcessor.create()

    /**
     * Per type, the purchase shown as worn; bind seeds it from the snapshot only when the type has
     * no entry yet, and equipAndSave overwrites it.
     */
    private val currentlyEquipped: LinkedHashMap<ShopItem.ShopItemType, ShopAdapter.ShopItemPurchase> = LinkedHashMap()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // clear() on detach disposes this subscription but keeps the composite usable, so a later
        // attach subscribes again.
        this.compositeDisposable.add(
                chatContextDebouncer
                .debounce(4, TimeUnit.SECONDS)
                .subscribe { ChatClient.setContext(it) }
        )
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.compositeDisposable.clear()
    }

    override fun onBindViewHolder(holder: ShopItemViewHolder, position: Int) {
        val item = getItem(position)
        // Logs the snapshot's wear map whenever an Outfit row is bound.
        if (item.item.type == ShopItem.ShopItemType.Outfit) {
            Log.d("shop", userSnapshot.wear_v2.toString())
        }
        // An item counts as worn when any non-null value in wear_v2 has the same id.
        val wearing = userSnapshot.wear_v2.values.filterNotNull().any { it.id == item.item.id }
        // Only the first worn item bound for a type is recorded, so a later bind cannot replace an
        // item equipped through equipAndSave.
        if (wearing && currentlyEquipped[item.item.type] == null) {
            currentlyEquipped[item.item.type] = item
        }

        // Compared with data-class equality, so a row counts as worn only when both item and
        // receipt match the recorded purchase; determineItemState reads this flag, so it must be
        // set first.
        holder.isWearing = currentlyEquipped[item.item.type] == item
        holder.currentlyBinded = item
        holder.avatar.setImageResource(item.item.type.resourceId())
        holder.avatar.setBackgroundTintList(ColorStateList.valueOf(item.item.type.color()))
        holder.title.text = item.item.title
        holder.levelTextView.text = "Level ${item.item.level}"
        holder.energyView.text = item.item.price.toString()
        // Holders are recycled, so every visibility, alpha, offset and lock flag is reset here
        // before setViewTo turns the needed parts back on.
        holder.loadingView.visibility = View.GONE
        holder.buyButtonView.visibility = View.GONE
        holder.equippedTextView.visibility = View.GONE
        holder.energyView.visibility = View.GONE
        holder.energyIconView.visibility = View.GONE
        holder.buyTextView.visibility = View.GONE
        // Cancels any slide left over from a locked row this holder showed before, then puts it
        // back at full opacity and zero offset.
        holder.subroot.animate().cancel()
        holder.subroot.alpha = 1.0f
        holder.subroot.x = 0f
        holder.isLocked = false
        holder.view.tag = position
        // Default tap tries the item on; unequippedView and levelTooLowView replace this listener
        // for their states.
        holder.view.setOnClickListener {
            onItemClick(item)
        }

        // Shows the "new" tag when isWithin reports the item's addedOn time inside 21 days.
        if (isWithin(DateTime(item.item.addedOn.time), 21, TimeUnit.DAYS)) {
            holder.newView.visibility = View.VISIBLE
        }
        else {
            holder.newView.visibility = View.GONE
        }


        setViewTo(
                determineItemState(userSnapshot, holder, item),
                holder,
                item
        )


        lastPosition = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.shop_item, parent, false) as FrameLayout
        return ShopItemViewHolder(view)
    }


    /**
     * Plays fall_down_anim on the row view each time it is attached to the window.
     */
    private fun animateItem(
            position: Int,
            holder: ShopItemViewHolder
    ) {
        val context = holder.view.context
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.fall_down_anim)
            holder.view.startAnimation(animation)
        } else {
            val animation = AnimationUtils.loadAnimation(context, R.anim.fall_down_anim)
            holder.view.startAnimation(animation)
        }
    }

    override fun onViewAttachedToWindow(holder: ShopItemViewHolder) {
        super.onViewAttachedToWindow(holder)

        // adapterPosition is compared with lastPosition inside animateItem.
        animateItem(holder.adapterPosition, holder)
    }

    override fun onViewDetachedFromWindow(holder: ShopItemViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Stops view and property animations and drops the holder's subscriptions so nothing runs
        // on a detached row.
        holder.view.clearAnimation()
        holder.disposable.clear()
        holder.view.animate().cancel()
    }

    /**
     * Tag matching is case-insensitive: both the user's tag names and exclusiveFor entries are
     * lowercased with Locale.ROOT. The when takes the first true branch. Example: price 100,
     * required level 5, user level 3, not exclusive and no receipt fails the first four branches
     * and the fifth (level unmet), landing on UnavailableDueToLevel. With price 0 instead and not
     * worn, the second branch matches and the row shows as Purchased.
     */
    private fun determineItemState(
            user: User,
            holder: ShopItemViewHolder,
            item: ShopItemPurchase
    ): State {
        val lowercaseTags = user.tags.tags.map { it.name.lowercase(Locale.ROOT) }

        val isExclusiveForUser = item.item.exclusiveFor.any {
            lowercaseTags.contains(it.lowercase(Locale.ROOT))
        }
        val isExclusive = item.item.exclusiveFor.isNotEmpty()
        val isBought = item.receipt != null
        // A free item is treated like a bought one in the first two branches, even with no
        // receipt.
        val isFree = item.item.price == 0

        val meetsLevelRequirement = user.level >= item.item.level

        return when {
            (isBought || isFree) && holder.isWearing -> State.PurchasedEquipped
            (isBought || isFree) && !holder.isWearing && !isExclusive -> State.Purchased
            isExclusive && isExclusiveForUser && !isBought && meetsLevelRequirement -> State.OnShelfExclusive
            isExclusive && !isExclusiveForUser && !isBought && meetsLevelRequirement -> State.UnavailableDueToExclusivity
            !isBought && meetsLevelRequirement -> State.OnShelf
            !isBought && !isFree && !meetsLevelRequirement -> State.UnavailableDueToLevel
            else -> State.Unknown
        }
    }

    private fun setViewTo(
            state: State,
            holder: ShopItemViewHolder,
            item: ShopItemPurchase
    ) {

        // Exclusive rows reuse the level label to show exclusiveFor.head capitalized and relabel
        // the new tag as VIP.
        if (state == State.OnShelfExclusive) {
            holder.levelTextView.text = "${item.item.exclusiveFor.head.capitalize()}"
            holder.newView.text = "VIP"
            holder.newView.visibility = View.VISIBLE
        } else if (state == State.UnavailableDueToExclusivity) {
            holder.buyTextView.text = "LOCKED"
            holder.energyView.visibility = View.GONE
            holder.isLocked = true
            holder.buyButtonView.setOnClickListener {
                Toast.makeText(it.context, "You're not eligible for this item", Toast.LENGTH_SHORT).show()
            }

            // Slides the row 110 px left and dims it to 0.7 with a bounce; the reset in
            // onBindViewHolder undoes this when the holder is reused.
            holder.subroot
                    .animate()
                    .translationX(-110f)
                    .alpha(0.7f)
                    .setDuration(1000L)
                    .setInterpolator(BounceInterpolator())
                    .start()

            holder.levelTextView.text = "${item.item.exclusiveFor.head.capitalize()}"
            holder.newView.text = "VIP"
            holder.newView.visibility = View.VISIBLE
        } else if (state == State.OnShelf) {
            eligibleToBuyView(item, holder)
        } else if (state == State.Purchased) {
            unequippedView(holder, item)
        } else if (state == State.PurchasedEquipped) {
            equippedView(holder)
        } else if (state == State.UnavailableDueToLevel) {
            levelTooLowView(item, holder)
        } else {
            holder.levelTextView.text = "UNKNOWN"
        }

        // Stored last so the holder reflects the state that was actually applied.
        holder.state = state
    }

    /**
     * Masks the title and sets the shared listener on both the buy button and the whole row,
     * replacing the try-on listener from bind.
     */
    private fun levelTooLowView(item: ShopItemPurchase, holder: ShopItemViewHolder) {
        val onClick = View.OnClickListener {
            Toast.makeText(
                    holder.view.context,
                    "Level ${item.item.level} required to reveal the item!",
                    Toast.LENGTH_SHORT
            ).show()
            // On tap, the row nudges to -40 px in 90 ms, then bounces back to the -110 px resting
            // offset over 700 ms.
            holder.subroot
                    .animate()
                    .translationX(-40f)
                    .setDuration(90L)
                    .withEndAction {
                        holder.subroot
                                .animate()
                                .translationX(-110f)
                                .setDuration(700L)
                                .setInterpolator(BounceInterpolator())
                                .start()
                    }
                    .start()
        }

        holder.buyTextView.text = "HIDDEN"
        holder.energyView.visibility = View.GONE
        holder.title.text = "???"
        holder.isLocked = true
        holder.buyButtonView.setOnClickListener(onClick)
        holder.view.setOnClickListener(onClick)

        // Resting look for hidden rows: shifted 110 px left and dimmed to 0.7.
        holder.subroot
                .animate()
                .alpha(0.7f)
                .translationX(-110f)
                .setDuration(1000L)
                .setInterpolator(BounceInterpolator())
                .start()
    }

    /**
     * For owned but unworn items, tapping the row or the equipped label equips and saves instead
     * of only trying on.
     */
    private fun unequippedView(holder: ShopItemViewHolder, item: ShopItemPurchase) {
        holder.equippedTextView.setOnClickListener {
            equipAndSave(holder, item, it.context)
        }

        holder.view.setOnClickListener {
            equipAndSave(holder, item, it.context)
        }

        holder.buyTextView.text = ""
        holder.buyButtonView.visibility = View.GONE
        holder.equippedTextView.visibility = View.GONE
        holder.buyButtonView.visibility = View.GONE
    }

    private fun equippedView(holder: ShopItemViewHolder) {
        holder.buyTextView.text = ""
        holder.buyButtonView.visibility = View.GONE
        holder.equippedTextView.visibility = View.VISIBLE
    }

    private fun eligibleToBuyView(item: ShopItemPurchase, holder: ShopItemViewHolder) {
        holder.energyView.visibility = View.VISIBLE
        holder.energyIconView.visibility = View.VISIBLE
        holder.buyButtonView.visibility = View.VISIBLE
        holder.buyTextView.visibility = View.VISIBLE
        holder.buyTextView.text = "BUY"

        // The view's context is passed on for the toast, the analytics call and equipAndSave.
        holder.buyButtonView.setOnClickListener { view ->
            onBuyClick(item, view.context, holder)
        }
    }

    /**
     * getUser supplies a user to the callback, so the balance check uses that user's dust rather
     * than the adapter's snapshot.
     */
    private fun onBuyClick(
            item: ShopItemPurchase,
            context: Context,
            holder: ShopItemViewHolder
    ): Disposable {
        return getUser {
            // Example: dust 80 for a 100-energy item shows the toast, records a
            // NotEnoughEnergyAction from SHOP and opens the ENERGY_200_CHECKOUT popup, then
            // returns without buying.
            if (it.dust < item.item.price) {
                MokoAnimation.of(BodyAnimation.SEARCHING_POCKETS).play()
                Toast.makeText(context,
                        "You have ${it.dust}, but item costs ${item.item.price} energy",
                        Toast.LENGTH_SHORT).show()
                BootService.actionsStore.offer(NotEnoughEnergyAction(NotEnoughEnergyAction.TransactionSource.SHOP))
                BottomPopup.addTo(fragmentManager, BottomPopupViews.ENERGY_200_CHECKOUT, 2131362256, "Top-up energy")
                return@getUser
            }

            // The receipt is written under the user's uid with the item id, type and price paid.
            FirestoreClient
                    .UserShopItems(it.uid)
                    .add(ShopItemReceipt(item.item.id, item.item.type, item.item.price))

            // Energy is debited by the negated price, e.g. price 150 emits -150, tagged with the
            // ITEMS_SHOP source; an affection mutation of 0.05 with percentage type follows.
            Command.userMutationQueue.emit(EnergyMutationEvent(item.item.price * -1, ExperiencePointsMutationEvent.MutationSource.ITEMS_SHOP))
            Command.userMutationQueue.emit(CharacterMutationEvent(
                    CharacterType.AFFECTION,
                    amount = MutationAmount(0.05f, MutationAmountType.PERCENTAGE)
            ))
            EventsTracker.logEvent(context, AnalyticsEventType.SHOP_ITEM_PURCHASED)
            // Sets the chat context directly, bypassing the 4-second debouncer used when trying
            // items on.
            ChatClient.setContext(ChatContext("purchased_item", mapOf("value" to item.item.title)))
            // The row is switched to equipped at once instead of waiting for the list to receive
            // the new receipt.
            setViewTo(
                    State.PurchasedEquipped,
                    holder,
                    item
            )

            // Records the new item as equipped and refreshes rows; the celebration animations and
            // effects follow.
            equipAndSave(holder, item, context)
            MokoAnimation.ofRandom(
                    arrayOf(
                            BodyAnimation.CLAPPING,
                            BodyAnimation.EXCITEMENT,
                            BodyAnimation.HAPPY,
                            BodyAnimation.THANKFUL
                    )
            ).play()

            FaceAnimation.SurprisedWithHearts.play()
            FX(FX.Effect.SparkleWhite, FX.Position.Above)
            FX(FX.Effect.ConfettiBlastOrangePurple, FX.Position.FrontMiddle)
        }
    }

    /**
     * Data-class equality over item and receipt is what currentlyEquipped comparisons and
     * currentList.indexOf rely on.
     */
    data class ShopItemPurchase(val item: ShopItem, val receipt: ShopItemReceipt?)

    /**
     * Persists the choice through a WearMutationEvent, shows it through MokoWear.TryWear, plays
     * one of the listed body animations and logs the item id.
     */
    private fun equipAndSave(holder: ShopItemViewHolder, item: ShopItemPurchase, context: Context) {
        Command.userMutationQueue.emit(WearMutationEvent(item.item.type, item.item.id))
        MokoWear.TryWear(item.item)
        val bodyAnimations = arrayOf(
                BodyAnimation.CLAPPING,
                BodyAnimation.HAPPY,
                BodyAnimation.WAVING,
                BodyAnimation.HEAD_NOD,
                BodyAnimation.LOOK_ITSELF,
                BodyAnimation.LOOK_ITSELF
        )
        MokoAnimation.ofRandom(bodyAnimations).play()
        EventsTracker.logEvent(context, AnalyticsEventType.SHOP_ITEM_EQUIPPED, bundleOf("itemId" to item.item.id))

        /**
         * The previous entry for this type is taken before overwriting, so both rows can be
         * refreshed.
         */
        val oldEquipped = currentlyEquipped[item.item.type]
        currentlyEquipped[item.item.type] = item


        if (oldEquipped != null) {
            // indexOf uses the same equality; -1 means the old purchase is no longer in the
            // current list and no row is notified.
            val index = this.mHelper.currentList.indexOf(oldEquipped)
            if (index >= 0) {
                notifyItemChanged(index)
            }
        }

        /**
         * Rebinding this row recomputes isWearing from currentlyEquipped, which now moves the
         * equipped look to it.
         */
        this.mHelper.currentList.indexOf(item).let {
            if (it >= 0) {
                notifyItemChanged(it)
            }
        }
    }

    // Does nothing.
    fun nop(v: Any) {
    }

    /**
     * Views are looked up once in init and reused across binds; the mutable flags are rewritten by
     * onBindViewHolder and setViewTo.
     */
    class ShopItemViewHolder(
            val view: FrameLayout
    ) : RecyclerView.ViewHolder(view) {
        var isWearing: Boolean = false;
        var state: State = State.Unknown
        var isLocked: Boolean = false

        val avatar: CircleImageView
        val title: TextView
        val levelTextView: TextView
        val energyView: TextView
        val loadingView: ProgressBar
        val buyTextView: TextView
        val buyButtonView: LinearLayout
        val energyIconView: ImageView
        val equippedTextView: TextView
        val subroot: ConstraintLayout
        /**
         * Cleared in onViewDetachedFromWindow.
         */
        val disposable = CompositeDisposable()
        val newView: TextView

        /**
         * Set on every bind to the purchase the row shows.
         */
        var currentlyBinded: ShopItemPurchase? = null

        init {
            avatar = view.findViewById(R.id.avatar) as CircleImageView
            title = view.findViewById(R.id.title) as TextView
            levelTextView = view.findViewById(R.id.min_level_view) as TextView
            energyView = view.findViewById(R.id.energy_view) as TextView
            loadingView = view.findViewById(R.id.loading) as ProgressBar
            buyTextView = view.findViewById(R.id.buy_text_view) as TextView
            buyButtonView = view.findViewById(R.id.buy_view) as LinearLayout
            energyIconView = view.findViewById(R.id.energy_icon) as ImageView
            equippedTextView = view.findViewById(R.id.eqipped_text_view) as TextView
            subroot = view.findViewById(R.id.subroot) as ConstraintLayout
            newView = view.findViewById(R.id.new_tag) as TextView
        }
    }

    /**
     * Computed by determineItemState and applied by setViewTo; Unknown is the fallback when no
     * branch matches.
     */
    enum class State {
        OnShelf,
        OnShelfExclusive,
        Purchased,
        PurchasedEquipped,
        UnavailableDueToLevel,
        UnavailableDueToExclusivity,
        Unknown, ;
    }

    /**
     * Previews the item without buying or saving, and feeds the debounced chat context so rapid
     * taps produce one context update.
     */
    private fun onItemClick(item: ShopItemPurchase) {

        MokoWear.TryWear(item.item)
        this.chatContextDebouncer.onNext(ChatContext("tried_item", mapOf("value" to item.item.title)))
        // Hair items also play the animation HairController.lengthFor returns for the current
        // snapshot.
        if (item.item.type == ShopItem.ShopItemType.Hair) {
            HairController.lengthFor(this.userSnapshot).play()
        }

        MokoAnimation.ofRandom(arrayOf(
                BodyAnimation.LOOK_ITSELF,
                BodyAnimation.LOOKING_BEHIND,
                BodyAnimation.HEAD_NOD,
                BodyAnimation.BORED
        ), 0.7f).play()
    }

    /**
     * Dropping the Outfit entry lets the next Outfit bind record the equipped outfit again from
     * the new snapshot; other types keep their entries.
     */
    fun userSnapshot(user: User) {
        this.userSnapshot = user
        this.currentlyEquipped.remove(ShopItem.ShopItemType.Outfit)
    }

    companion object {
        /**
         * Rows are matched by item id; contents are compared through the toString of the receipt
         * and the item, so a null receipt compares as the string "null".
         */
        val differ = object: DiffUtil.ItemCallback<ShopItemPurchase>() {
            override fun areContentsTheSame(oldItem: ShopItemPurchase, newItem: ShopItemPurchase)
                    = oldItem.receipt.toString() == newItem.receipt.toString() && oldItem.item.toString() == newItem.item.toString()
            override fun areItemsTheSame(oldItem: ShopItemPurchase, newItem: ShopItemPurchase)
                    = oldItem.item.id == newItem.item.id
        }
    }
}
