/*
 * Shows the user's quest list in a RecyclerView and sends a randomly chosen greeting to a
 * publisher supplied from outside. onCreateView builds the layout once, reuses it afterwards, and
 * fills the recycled-view pool with quest cards inflated in the background. onResume subscribes to
 * the quest streams through a CompositeDisposable that onPause clears, so these subscriptions live
 * only while the fragment is resumed. The first user-quest emission hides the loading spinner, can
 * scroll to a quest named in the arguments, and can broadcast a request to enable step detection.
 * A greeting produced while no publisher is set is dropped.
 */
package com.torvavo.moko.android.components.quest

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.torvavo.moko.BootService
import com.torvavo.moko.Clock
import com.torvavo.moko.Command
import com.torvavo.moko.R
import com.torvavo.moko.Time
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.quest.photo.PhotoQuestViewBinder
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest
import com.torvavo.moko.android.components.quest.queue.SportsQuest
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.components.actions.QuestScrollAction
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.asyncInflate
import com.torvavo.moko.allQuests
import com.torvavo.moko.userQuestsUpdates
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.MutationAmount
import com.torvavo.moko.user.events.MutationAmountType
import com.torvavo.moko.user.getUser
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.processors.PublishProcessor

class QuestSheetFragment : ReactiveFragment() {

  /**
   * Cached across onCreateView calls so the layout is inflated only once per fragment instance.
   */
  private var rootView: View? = null
  /**
   * Becomes true on the first user-quest emission and stays true; both the delayed spinner and the
   * visibility switch in onResume check it.
   */
  private var loaded = false
  private var greetingTextPublisher: PublishProcessor<String>? = null
  private lateinit var recyclerView: RecyclerView
  private var loadingView: ProgressBar? = null

  private val disposable = CompositeDisposable()

  private val viewManager = LinearLayoutManager(context)

  /**
   * Created lazily on first use. When the user earns the reward from the footer's ads button, two
   * mutations are queued: 2 experience points from the ads-reward source, and a FUN character
   * change of 0.01 as a percentage amount.
   */
  private val questAdapter by lazy {


    QuestAdapter(this)
      .apply {
        footerViewBinder.apply {
          onAdsButtonClick = {
            (activity as MainActivity).rewardAdsController.show({
              Command.userMutationQueue.emit(
                ExperiencePointsMutationEvent(
                  2,
                  ExperiencePointsMutationEvent.MutationSource.ADS_REWARD
                ))
              Command.userMutationQueue.emit(
                CharacterMutationEvent(
                  CharacterType.FUN,
                  MutationAmount(0.01f, MutationAmountType.PERCENTAGE))
              )

            }, "support", false)
          }
        }
      }
  }

  /**
   * Returns t only when b holds, so listOfNotNull in updateGreeting drops every message whose
   * condition is false.
   */
  fun given(t: String, b: Boolean): String? {
    if (b)
      return t
    else
      return null
  }

  /**
   * Waits for the user and the quest list, then picks one message at random from those whose
   * conditions hold. The unconditional "secrets" line keeps the candidate list from ever being
   * empty, so random() cannot throw. Exactly one of the first two quest-count lines is always
   * included.
   */
  private fun updateGreeting() {
    getUser { user ->
      userQuestsUpdates.invoke { quests ->
        val greetingText = buildString {
          append("Good ")
          append(Time.ofTheDay().toString().lowercase())
          append(", ")
          append(user.name)
          append('!')
        }
        // In the "almost" message the current hour plus one is shown, so at 9:40 it reads "almost
        // 10 o'clock".
        val questMessage = listOfNotNull(
          given("There are ${quests.size} quests waiting for you!", !quests.isEmpty()),
          given("You completed all quests today! Wow!", quests.isEmpty()),
          "There are many secrets to be unlocked with new levels!",
          given("How was your sleep?", Time.ofTheDay() == Time.TimeOfDay.Morning),
          given("Have you had dinner yet?", Time.ofTheDay() == Time.TimeOfDay.Evening),
          given("Not feeling sleepy?", Time.ofTheDay() == Time.TimeOfDay.Night),
          given("How is your day going?", Time.ofTheDay() == Time.TimeOfDay.Afternoon),
          given("Have you had your lunch yet?", Time.ofTheDay() == Time.TimeOfDay.Afternoon),
          given("Time to start the day!", Time.ofTheDay() == Time.TimeOfDay.Morning),
          given("Let's get this day started!", Time.ofTheDay() == Time.TimeOfDay.Morning),
          given("The night is dark!", Time.ofTheDay() == Time.TimeOfDay.Night),
          given("It's almost " + (Clock.nowLocal().hourOfDay().get() + 1) +  " o'clock already!", Time.ofTheDay() == Time.TimeOfDay.Morning),
          given("How was your day?", Time.ofTheDay() == Time.TimeOfDay.Evening),
          given("Long day, huh? Did you miss me?", Time.ofTheDay() == Time.TimeOfDay.Evening && !quests.isEmpty()),
          given("It's a new day with ${quests.size} quests waiting!",
            Time.ofTheDay() == Time.TimeOfDay.Morning && !quests.isEmpty()),

          given("It's finally Saturday! Any plans?",
            Clock.nowLocal().dayOfWeek().get() == 6 && Time.ofTheDay() == Time.TimeOfDay.Morning),

          given("TGIF! Any plans?",
            Clock.nowLocal().dayOfWeek().get() == 5 && Time.ofTheDay() == Time.TimeOfDay.Afternoon),

          given("No... It's Sunday evening already...",
            Clock.nowLocal().dayOfWeek().get() == 7 && Time.ofTheDay() == Time.TimeOfDay.Evening),

          given("You're up late on a Sunday night! No plans for tomorrow?",
            Clock.nowLocal().dayOfWeek().get() == 1 && Time.ofTheDay() == Time.TimeOfDay.Night),


          ).random()

        // The greeting line is only shown when the whole text stays short
        val fullText = if ((greetingText + "\n" + questMessage).length <= 46)
          // For example, a 20-character greeting plus the newline plus a 26-character message
          // gives 47, which is over 46, so only the message is sent.
          greetingText + "\n" + questMessage
        else
          questMessage

        // If no publisher has been set, the text is discarded.
        greetingTextPublisher?.offer(fullText)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    // Returning the cached view also skips adding the scroll listener and pre-filling the pool a
    // second time.
    if (rootView != null)
      return rootView

    // Inflate the layout for this fragment
    rootView = inflater.inflate(
      R.layout.quest_fragment,
      container, false
    )
    loadingView = rootView!!.findViewById(R.id.loading)

    recyclerView = rootView!!.findViewById(R.id.recycle_view)
    recyclerView.apply {
      // Limits the pool to one spare holder each for view types 2 and 1.
      recycledViewPool.setMaxRecycledViews(2, 1)
      recycledViewPool.setMaxRecycledViews(1, 1)
      // Inflate quest view holders in the background and put them into the recycled view pool
      disposeOnPause(
        asyncInflate(context, R.layout.quest_layout, 4)
          .map(Function<View, RecyclerView.ViewHolder> {
            // Each of the four background-inflated cards is wrapped as a photo-quest holder that
            // shares the adapter's reward pool. disposeOnPause cancels any inflation that has not
            // finished when the fragment pauses.
            PhotoQuestViewBinder.ViewHolder(
              it as MaterialCardView,
              questAdapter.rewardRecyclePool
            )
          })
          .subscribe(Consumer<RecyclerView.ViewHolder>(recycledViewPool::putRecycledView))
      )
      setHasFixedSize(false)
      setNestedScrollingEnabled(true)
      layoutManager = viewManager
      adapter = questAdapter

      addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
          super.onScrollStateChanged(recyclerView, newState)

          // SETTLING is reached after a fling, so each fling offers one QuestScrollAction.
          if(newState == RecyclerView.SCROLL_STATE_SETTLING) {
            BootService.actionsStore.offer(QuestScrollAction)
          }
        }
      })
    }


    return rootView
  }

  override fun onPause() {
    super.onPause()
    // clear() disposes the current subscriptions but leaves the container usable, so onResume can
    // add new ones.
    disposable.clear()
  }

  override fun onResume() {
    super.onResume()


    // The spinner appears only if no quest list has arrived within 800 ms. It fades in from alpha
    // 0 so a short load shows no flash.
    Handler().postDelayed({
      if (!loaded) {
        loadingView?.apply {
          this.alpha = 0f
          visibility = View.VISIBLE

          // Start the animation
          this.animate()
            .alpha(1f)
            .start()
        }
      }
    }, 800)

    // The photo-quest list is replaced only when its size changes, so a change that keeps the size
    // is not applied here.
    disposable.add(allQuests.onMainThread { allQuests ->
      if (allQuests != null && questAdapter.photoQuestViewBinder.allPhotoQuests.size != allQuests.size) {
        questAdapter.photoQuestViewBinder.allPhotoQuests = allQuests
        questAdapter.notifyDataSetChanged()
      }
    })
    // Local to this resume, so step detection is requested at most once per resume and may be
    // requested again after the next one.
    var stepSensorRegistrationRequestSent = false
    disposable.add(userQuestsUpdates.onMainThread {

      if (!loaded) {
        loaded = true
        loadingView?.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
      }

      Log.i("QuestSheet", "${it.size}")
      questAdapter.submitList(it)

      // The quest a notification names (the "id" argument) is brought into view once, at its row in
      // the list the adapter holds now (a changed list lands later); the header is row 0.
      arguments?.getString("id")?.let { id ->
        recyclerView.scrollToPosition(questAdapter.currentList.indexOfFirst { quest -> (quest as? ExpiringQuest)?.questId == id } + 1)
        // Removing the id stops later emissions from scrolling again. When no quest matches,
        // indexOfFirst returns -1 and the scroll goes to row 0.
        arguments?.remove("id")
      }

      if (it.isEmpty()) {
        questAdapter.notifyDataSetChanged()
      }

      if (!stepSensorRegistrationRequestSent) {
        // Check if we need to register for step sensor
        if (it.filterIsInstance<SportsQuest>().any { it.since != null }) {
          stepSensorRegistrationRequestSent = true

          context?.let { context ->
            val intent = Intent("ACTION_STEP_DETECTOR")
            intent.putExtra("enable", true)
            context.sendBroadcast(intent)
          }
        }
      }
    })




    // The greeting is recomputed on every resume, so it follows the current time of day and quest
    // count.
    updateGreeting()
  }

  /**
   * Until this is called, updateGreeting has nowhere to send its text.
   */
  fun setGreetingTextPublisher(greetingTextPublisher: PublishProcessor<String>) {
    this.greetingTextPublisher = greetingTextPublisher
  }
}
