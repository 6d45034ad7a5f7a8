/*
 * Shows quests in a RecyclerView as a header row, then one row per quest in the submitted list,
 * then a footer row, so adapter positions run one ahead of list indexes. getItemViewType picks a
 * view type from the row position and the quest's runtime class. onCreateViewHolder inflates the
 * layout for that type, and the matching view binder fills it. When the adapter attaches, it
 * inflates reward views off the main thread into one RecycledViewPool that every quest holder
 * shares. The window-attach, window-detach and recycle callbacks forward to the binders, cancel
 * timers or clear Glide images, so each row's work stops when it leaves the screen.
 */
package com.torvavo.moko.android.components.quest

import io.reactivex.disposables.CompositeDisposable

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.torvavo.moko.R
import com.torvavo.moko.android.components.quest.app.AppQuestViewBinder
import com.torvavo.moko.android.components.quest.footer.FooterViewBinder
import com.torvavo.moko.android.components.quest.geo.GeoQuestViewBinder
import com.torvavo.moko.android.components.quest.header.HeaderViewBinder
import com.torvavo.moko.android.components.quest.patch.CustomListAdapter
import com.torvavo.moko.android.components.quest.photo.PhotoQuestViewBinder
import com.torvavo.moko.android.components.quest.queue.AppQuest
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest
import com.torvavo.moko.android.components.quest.queue.GeoQuest
import com.torvavo.moko.android.components.quest.queue.QuestTask
import com.torvavo.moko.android.components.quest.queue.SportsQuest
import com.torvavo.moko.android.components.quest.sports.SportsQuestViewBinder
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.asyncInflate

class QuestAdapter(val fragment: Fragment) : CustomListAdapter<QuestTask, RecyclerView.ViewHolder>(Differ) {

  /**
   * Holds the position of the last row bound. It starts at -1 and is compared in
   * applyItemEntranceAnimation.
   */
  var lastPosition = -1
  /**
   * Every quest view holder gets this pool, so reward lists inside different quest rows reuse one
   * another's reward views.
   */
  val rewardRecyclePool = RecyclerView.RecycledViewPool()
  /**
   * Holds the async inflate subscription. It is cleared, not disposed, on detach, so it can take
   * new subscriptions if the adapter is attached again.
   */
  val disposable = CompositeDisposable()
  /**
   * This is a var because onAttachedToRecyclerView replaces it with a new binder on each attach.
   */
  var headerViewBinder: HeaderViewBinder
  val footerViewBinder: FooterViewBinder

  init {
    headerViewBinder = HeaderViewBinder(this, fragment)
    footerViewBinder = FooterViewBinder(this, fragment)
  }

  val photoQuestViewBinder: PhotoQuestViewBinder = PhotoQuestViewBinder()
  val geoQuestViewBinder: GeoQuestViewBinder = GeoQuestViewBinder()
  val appQuestViewBinder: AppQuestViewBinder = AppQuestViewBinder()
  /**
   * This calls requireContext(), so the adapter must be built while the fragment has a context, or
   * construction throws IllegalStateException.
   */
  val sportsQuestViewBinder: SportsQuestViewBinder =
      SportsQuestViewBinder(fragment.requireContext())

  // Position 0 is the header, so list items are shifted by one.
  override fun getItem(position: Int): QuestTask {
    // For example, adapter position 1 reads list index 0. Passing 0 or the footer position gives
    // an index outside the submitted list.
    return super.getItem(position - 1)
  }

  private fun applyItemEntranceAnimation(
      view: View,
      position: Int,
  ) {
    // The animation is loaded from the row view's own context and starts on every bind.
    val anim = AnimationUtils.loadAnimation(
        view.context,
        if (position > lastPosition) R.anim.fall_down_anim else R.anim.fall_down_anim,
    )
    view.startAnimation(anim)
  }

  override fun getItemCount(): Int {
    // The two extra rows are the header and the footer. With 3 quests there are 5 rows: the header
    // at 0, quests at 1 to 3 and the footer at 4. An empty list still gives 2 rows, the header at
    // 0 and the footer at 1.
    return if (super.getItemCount() > 0) {
      2 + super.getItemCount()
    } else {
      2
    }
  }

  override fun getItemViewType(position: Int): Int {
    // The footer is matched before getItem is reached. With an empty list, position 1 is the
    // footer, so index 0 of the empty list is never read.
    return if (position == (itemCount - 1)) {
      FOOTER_VIEW
    } else if (position == 0) {
      HEADER_VIEW
    } else {
      // An ExpiringQuest gets the photo quest layout.
      when (getItem(position)) {
        is ExpiringQuest -> {
          PHOTO_QUEST_VIEW
        }
        is GeoQuest -> {
          GEO_QUEST_VIEW
        }
        is AppQuest -> {
          APP_QUEST_VIEW
        }
        is SportsQuest -> {
          SPORTS_QUEST_VIEW
        }
      }
    }
  }

  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    Log.d("fragment", "onAttachedToRecyclerView")
    headerViewBinder = HeaderViewBinder(this, this.fragment)
    // This inflates 10 copies of rewards_tab asynchronously and wraps each root, cast to
    // ConstraintLayout, in a RewardsAdapter ViewHolder placed in the shared pool. Reward lists
    // then find views ready instead of inflating on first bind.
    asyncInflate(
        recyclerView.context,
        R.layout.rewards_tab,
        10,
    )
        .subscribe { inflateRewardView ->
          rewardRecyclePool.putRecycledView(RewardsAdapter.ViewHolder(inflateRewardView as ConstraintLayout))
        }
        .addTo(disposable)
    super.onAttachedToRecyclerView(recyclerView)
  }

  override fun onBindViewHolder(
      holder: RecyclerView.ViewHolder,
      position: Int,
  ) {
    // The casts below hold only while getItemViewType and onCreateViewHolder pair each holder
    // class with its quest type.
    when (holder) {
      is PhotoQuestViewBinder.ViewHolder -> {

        holder.setIsRecyclable(true)
        photoQuestViewBinder.bindView(getItem(position) as ExpiringQuest, holder)
        applyItemEntranceAnimation(holder.view, position)
      }
      is GeoQuestViewBinder.ViewHolder -> {
        holder.setIsRecyclable(true)
        geoQuestViewBinder.bindView(getItem(position) as GeoQuest, holder)
        applyItemEntranceAnimation(holder.view, position)
      }
      is AppQuestViewBinder.ViewHolder -> {
        holder.setIsRecyclable(true)
        appQuestViewBinder.bindView(getItem(position) as AppQuest, holder)
        applyItemEntranceAnimation(holder.view, position)
      }
      is SportsQuestViewBinder.ViewHolder -> {
        holder.setIsRecyclable(true)
        sportsQuestViewBinder.bindView(getItem(position) as SportsQuest, holder)
        applyItemEntranceAnimation(holder.view, position)
      }
      is FooterViewBinder.ViewHolder -> {
        // A non-recyclable holder is kept out of the recycled view pool, so the footer and header
        // holders are not reused for other rows.
        holder.setIsRecyclable(false)
        footerViewBinder.bind(holder)
      }
      is HeaderViewBinder.ViewHolder -> {
        holder.setIsRecyclable(false)
        headerViewBinder.bind(holder)
      }
      else -> {
        Log.w("QuestAdapter", "onBindViewHolder with unknown holder")
      }
    }
    // This is recorded for every bound row, including the header and the footer.
    lastPosition = position
  }

  override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int,
  ): RecyclerView.ViewHolder {
    return when (viewType) {
      HEADER_VIEW -> {
        // The !! throws NullPointerException if the header binder returns no view.
        HeaderViewBinder.ViewHolder(headerViewBinder.getInflatedView(parent)!!)
      }
      PHOTO_QUEST_VIEW -> {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.quest_layout, parent, false)
        val cardView = view as MaterialCardView
        PhotoQuestViewBinder.ViewHolder(cardView, rewardRecyclePool)
      }
      GEO_QUEST_VIEW -> {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.geo_quest_layout, parent, false)
        val cardView = view as ConstraintLayout
        GeoQuestViewBinder.ViewHolder(cardView, rewardRecyclePool)
      }
      APP_QUEST_VIEW -> {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.app_quest_layout, parent, false)
        val appCardView = view as ConstraintLayout
        AppQuestViewBinder.ViewHolder(appCardView, rewardRecyclePool)
      }
      SPORTS_QUEST_VIEW -> {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.sports_quest_layout, parent, false)
        val appCardView = view as ConstraintLayout
        SportsQuestViewBinder.ViewHolder(appCardView, rewardRecyclePool)
      }
      FOOTER_VIEW -> {
        val view: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.quest_fragment_footer, parent, false)

        FooterViewBinder.ViewHolder(view)
      }
      else -> {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.quest_layout, parent, false)
        val cardView = view as MaterialCardView
        PhotoQuestViewBinder.ViewHolder(cardView, rewardRecyclePool)
      }
    }
  }

  override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
    Log.d("fragment", "onDetachedFromRecyclerView")
    // Clearing disposes a pending inflate, so no reward views reach the pool after the adapter
    // leaves the RecyclerView.
    disposable.clear()
    super.onDetachedFromRecyclerView(recyclerView)
  }

  override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
    when (holder) {
      is PhotoQuestViewBinder.ViewHolder -> {
        photoQuestViewBinder.onAttached(holder)
      }
      is FooterViewBinder.ViewHolder -> {
        footerViewBinder.onAttached(holder)
      }
      is HeaderViewBinder.ViewHolder -> {
        headerViewBinder.onAttached(holder)
      }
      is AppQuestViewBinder.ViewHolder -> {
        appQuestViewBinder.onAttachToView(holder)
      }
      is SportsQuestViewBinder.ViewHolder -> {
        sportsQuestViewBinder.onAttachToView(holder)
      }
    }
    super.onViewAttachedToWindow(holder)
  }

  override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
    super.onViewDetachedFromWindow(holder)
    when (holder) {
      is PhotoQuestViewBinder.ViewHolder -> {
        // This stops the entrance animation and the lock countdown for a row that is now off
        // screen.
        holder.view.clearAnimation()
        holder.lockCountDownTimer?.cancel()
      }
      is FooterViewBinder.ViewHolder -> {
        // The timer is set to null after cancelling, so later code that checks for null can tell
        // that no countdown is running.
        holder.countDownTimer?.cancel()
        holder.countDownTimer = null
      }
      is HeaderViewBinder.ViewHolder -> {
        headerViewBinder.onDeattached(holder)
      }
      is AppQuestViewBinder.ViewHolder -> {
        appQuestViewBinder.onDeattachFromView(holder)
      }
      is SportsQuestViewBinder.ViewHolder -> {
        sportsQuestViewBinder.onDeattachFromView(holder)
      }
    }
  }

  override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    when (holder) {
      is PhotoQuestViewBinder.ViewHolder -> {
        // This cancels any pending poster load and frees the image, so a reused holder never
        // briefly shows the previous quest's poster.
        Glide.with(holder.poster).clear(holder.poster)
      }
    }
    super.onViewRecycled(holder)
  }

  companion object {

    /**
     * These are the view type ids that getItemViewType returns and onCreateViewHolder switches on.
     * They must stay distinct.
     */
    const val DEFAULT_VIEW = 0
    const val HEADER_VIEW = 1
    const val FOOTER_VIEW = 2
    const val PHOTO_QUEST_VIEW = 3
    const val GEO_QUEST_VIEW = 4
    const val APP_QUEST_VIEW = 5
    const val SPORTS_QUEST_VIEW = 6

    val Differ = object : DiffUtil.ItemCallback<QuestTask>() {
      override fun areItemsTheSame(
          oldItem: QuestTask,
          newItem: QuestTask,
      ): Boolean {
        // A matching objectId counts as the same quest, so DiffUtil reports a move or change
        // instead of a removal plus an insertion.
        return oldItem.objectId == newItem.objectId
      }

      override fun areContentsTheSame(
          oldItem: QuestTask,
          newItem: QuestTask,
      ): Boolean {
        // Whether a change is found depends on what each QuestTask's toString includes. A field
        // left out of toString will not trigger a rebind.
        return oldItem.toString() == newItem.toString() &&
            oldItem.objectId == newItem.objectId
      }
    }
  }
}
