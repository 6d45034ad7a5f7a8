package com.torvavo.moko.android.components.room

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.crashlytics.android.Crashlytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.ListenerRegistration
import com.torvavo.moko.Clock
import com.torvavo.moko.executionContext
import com.torvavo.moko.R
import com.torvavo.moko.Time
import com.torvavo.moko.userUpdates
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.components.animation.AnimationSet
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.MotionAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.executor
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.asyncInflate
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.random
import com.torvavo.moko.firebase.FirestoreClient
import com.torvavo.moko.firestoreRegistrations
import com.torvavo.moko.user.getUser
import io.reactivex.processors.PublishProcessor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import kotlin.random.Random

class RoomFragment : ReactiveFragment() {
  /**
   * Set from the user's wear_v2 once the user loads in onCreateView's getUser callback.
   */
  private var initalWear: Map<String, MokoWear.UserWearable?>? = null
  /**
   * Stays null until setGreetingTextPublisher is called, and until then updateGreeting's onNext
   * does nothing.
   */
  private var greetingTextPublisher: PublishProcessor<String>? = null
  /**
   * Holds the subscriptions made in onResume: the receipt stream and user updates. onPause clears
   * it, so they live only while the fragment is resumed, and clear() leaves it usable for the next
   * resume.
   */
  val disposable = CompositeDisposable()
  var shopAdapter: ShopAdapter? = null
  /**
   * Filled in onCreate from RoomClient.shopItems, and left unchanged when that source emits an
   * empty list.
   */
  var allShopItems: List<ShopItem> = listOf()
  /**
   * Replaced each time the Firestore receipt listener set up in onResume emits.
   */
  var userReceipts: List<ShopItemReceipt> = listOf()
  /**
   * Cached so that a later onCreateView returns the same view tree, and inflation and adapter
   * setup run once per fragment instance.
   */
  private var rootView: ConstraintLayout? = null
  private var categoryRecycleView: View? = null
  private var recyclerView: RecyclerView? = null

  private var selectedCategory: Room.Category = Room.all
  /**
   * Called by the category strip when a category is picked. It stores the choice so the receipt
   * and shop-item callbacks refilter with the same category.
   */
  private val onCategoryChanged = { category: Room.Category ->
    selectedCategory = category
    aggregateAndSubmit(category)
  }
  private val categoryAdapter = CategoriesAdapter(onCategoryChanged)

  private var previousLevel = 0

  /**
   * Builds the shop list by keeping items that pass the category filter and are either still
   * available or already owned. Each kept item is paired with its receipt, if any. For example, an
   * available item without a receipt and an unavailable item with one are both kept, while an
   * unavailable, unowned item is dropped. The result is sorted by level, then by type, so levels
   * 2, 1, 1 come out as 1, 1, 2.
   */
  private fun aggregateAndSubmit(category: Room.Category = Room.all) {
    val purchasableItemsWithReceipts = allShopItems
        .filter { category.filter(it) }
        .mapNotNull { shopItem ->
          val receipt = userReceipts.find { it.shopItemId == shopItem.id }
          if (receipt != null || shopItem.available) {
            ShopAdapter.ShopItemPurchase(shopItem, receipt)
          } else {
            null
          }
        }
        .sortedWith(compareBy({ it.item.level }, { it.item.type }))
    // Does nothing before onCreateView's user callback creates the adapter, which is why that
    // callback submits once itself.
    shopAdapter?.submitList(purchasableItemsWithReceipts)
  }

  private fun updateGreeting() {
    // Builds the candidate lines, drops those whose condition is false through listOfNotNull, and
    // picks one at random. Several lines have no condition, so the list is never empty.
    getUser { user ->
      val greetingText = listOfNotNull(
          "There are ${allShopItems.size} items for purchase!".given(allShopItems.isNotEmpty()),
          "You have ${user.dust} enrgy points to spend on items!".given(user.dust > 150),
          "There are ${allShopItems.filter { it.price < user.dust && it.level <= user.level }.size} items you can afford today!".given(allShopItems
              .filter { it.price < user.dust && it.level <= user.level }
              .size > 0),
          "You can use your energy to buy items!",
          "Click on the item for me to try it on!",
          "We have ${user.dust} energy points to spend!".given(user.dust > 50),
          "Weekends are for shopping, ${user.name}".given(Time.isWeekend()),
          "Shopping in the morning? I like it!".given(Time.ofTheDay() == Time.TimeOfDay.Morning),
          "I have ${userReceipts.size} items in my closet".given(userReceipts.isNotEmpty()),
          "Look at all those... chickens?".given(user.character.entertainment.value > 0.5),
          "I love shopping! But we have no energy...".given(user.dust == 0),
          "Is it time for a new hairdo?".given(user.dust > 100),
          "Higher level comes with more luxury items!",
          "Some items can give character boosts!",
          "Shopping at ${Clock.nowLocal().hourOfDay().get()}AM? Ok!".given(Time.ofTheDay() == Time.TimeOfDay.Morning),
          "Shopping at ${Clock.nowLocal().hourOfDay().get()}AM? I'm in!".given(Time.ofTheDay() == Time.TimeOfDay.Night)
      ).random()
      greetingTextPublisher?.onNext(greetingText)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // An empty result is ignored, so a previously loaded list is kept.
    executionContext.scheduleDirect {
      RoomClient.shopItems(context!!)
          .subscribe { listOfItems ->
            if (listOfItems.isNotEmpty()) {
              // only keep items supported by this app version
              allShopItems = listOfItems
                  .filter { 124 >= it.minVersion }

              // The adapter may not exist yet. In that case, the first aggregateAndSubmit in
              // onCreateView's user callback picks up allShopItems instead.
              if (shopAdapter != null) {
                aggregateAndSubmit(selectedCategory)
              }
            }
          }
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    if (rootView != null) {
      return rootView
    }
    val template =
        inflater.inflate(R.layout.room_layout, container, false) as ConstraintLayout
    // A horizontal strip of categories that drives onCategoryChanged through categoryAdapter.
    val categories = template.findViewById<RecyclerView>(R.id.categories).apply {
      setHasFixedSize(true)
      layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
      adapter = categoryAdapter
    }
    categoryRecycleView = categories

    rootView = template

    // Initialize the ShopAdapter
    if (this.shopAdapter == null) {
      // The adapter needs the loaded user, so the list view is wired inside the callback. The
      // subscription is kept until onDestroy.
      val userDisposable = getUser { user ->
        shopAdapter = ShopAdapter(user, fragmentManager!!)
        previousLevel = user.level
        recyclerView = rootView?.findViewById<RecyclerView>(R.id.room_recycle_view)
            ?.apply {
              // Pre-inflates 8 shop_item views off the layout pass and puts them into the recycled
              // view pool, so the first scroll has holders ready. It is disposed if the fragment
              // pauses first.
              disposeOnPause(
                  asyncInflate(context, R.layout.shop_item, 8)
                      .map { ShopAdapter.ShopItemViewHolder(it as FrameLayout) }
                      .subscribe(recycledViewPool::putRecycledView)
              )
              setHasFixedSize(true)
              layoutManager = LinearLayoutManager(context)
              isNestedScrollingEnabled = true
              adapter = shopAdapter
            }
        aggregateAndSubmit()
        initalWear = user.wear_v2
      }

      disposeOnDestroy(userDisposable)
    }
    return rootView
  }

  override fun onPause() {
    super.onPause()
    // Moves the character back from the side position to the default when leaving the room.
    AnimationSet.of(MotionAnimation("CenterSideToDefault"))
        .start()
    // Clearing cancels the receipt Flowable, whose doOnCancel removes the Firestore snapshot
    // listener.
    disposable.clear()

    getUser { user ->
      MokoWear.Wear(user, allShopItems)
      MokoAnimation.of(FaceAnimation.CutelyUnsatisfied).play()
    }
  }

  override fun onResume() {
    super.onResume()

    // Waves on about 60% of resumes.
    if (Random.nextFloat() < 0.6f) {
      MokoAnimation.of(BodyAnimation.WAVING).play()
    }
    val context = context
    if (context != null) {
      val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
      Point().let {
        display.getSize(it)
      }
    }

    getUser { user ->
      val shopItemReceiptReference = FirestoreClient.UserShopItems(user.uid)
      // Assigned inside the create lambda, which runs on subscription and therefore before
      // doOnCancel can call remove().
      lateinit var registration: ListenerRegistration
      Flowable.create<List<ShopItemReceipt>>(
          { emitter ->
            registration = shopItemReceiptReference.addSnapshotListener(
                executor) { e, error ->
              // listen for synchronization with server
              if (e != null) {
                // Documents that fail to convert are logged and skipped, so one bad document does
                // not drop the whole receipt list.
                emitter.onNext(e.documents.mapNotNull {
                  try {
                    it.toObject(ShopItemReceipt::class.java)
                  } catch (e: Exception) {
                    Log.e("Flowable", "Cannot convert to object: ${e.message}")
                    Crashlytics.logException(e)
                    null
                  }
                })
              }

              // listen for permission denied
              if (error != null) {
                val uid = FirebaseAuth.getInstance()
                    .uid
                Crashlytics.setUserIdentifier(uid ?: "UNKNOWN")
                Crashlytics.logException(RuntimeException("Firestore Permissions Denied (${shopItemReceiptReference.path})"))
                Log.e("Exception", "Firestore Permissions Denied (${shopItemReceiptReference.path})")
                // onError is only sent while the subscriber is still attached, because a cancelled
                // emitter has no one left to receive it.
                if (!emitter.isCancelled) {
                  emitter.onError(error)
                }
              }
            }
            // Also recorded in the shared firestoreRegistrations collection, in addition to the
            // cancel-time removal below.
            firestoreRegistrations.add(registration)
          },
          BackpressureStrategy.LATEST
      )
          .replay(1)
          .autoConnect()
          .doOnCancel(Action { registration.remove() })
          .onBackpressureLatest()
          // On the main thread, as the shop list's aggregateAndSubmit calls are.
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe { receipts: List<ShopItemReceipt> ->
            userReceipts = receipts
            aggregateAndSubmit(selectedCategory)
          }
          .addTo(disposable)
      // Runs as soon as the subscription is set up, before any receipt snapshot has arrived. The
      // receipt-driven refresh comes later through aggregateAndSubmit.
      shopAdapter?.notifyDataSetChanged()
    }

    updateGreeting()
    // Each resume marks the all category as selected in the strip.
    categoryAdapter.setSelected(Room.all)

    // Pushes each user snapshot to the adapter so item rows can reflect changes such as dust or
    // level. The subscription is cleared in onPause.
    userUpdates().subscribe { shopAdapter?.userSnapshot(it) }
        .addTo(disposable)
  }

  /**
   * Publisher for the RoomFragments greeting text
   */
  fun setGreetingTextPublisher(greetingTextPublisher: PublishProcessor<String>) {
    // Lets the host supply the stream that updateGreeting publishes into; it is replaced on each
    // call.
    this.greetingTextPublisher = greetingTextPublisher
  }
}
