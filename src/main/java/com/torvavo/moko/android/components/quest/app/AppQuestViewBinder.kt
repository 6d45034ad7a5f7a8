/*
 * Renders app-usage quest cards in a RecyclerView and keeps their progress current. bindView fills
 * the fixed fields, draws the bar at zero, then readUsage asks UsageStatsManager on
 * executionContext for each quest package's time since the quest started; back on the main thread
 * it records the longest-used app and passes the total to updateProgress. Each holder's
 * compositeDisposable holds its pending read, cleared before every new read and on detach, while
 * onAttachToView reads again. updateProgress puts the card in one of three states: complete with a
 * collect button, expired, or in progress.
 */
package com.torvavo.moko.android.components.quest.app

import android.app.usage.UsageStatsManager
import android.content.Context
import android.graphics.Color
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.torvavo.moko.BootService
import com.torvavo.moko.Clock
import com.torvavo.moko.GlideApp
import com.torvavo.moko.R
import com.torvavo.moko.android.components.quest.QuestReward
import com.torvavo.moko.android.components.quest.queue.AppQuest
import com.torvavo.moko.android.components.quest.sports.SportsQuestViewBinder
import com.torvavo.moko.components.actions.AppQuestCompletedAction
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.components.appusage.AppUsageStats
import com.torvavo.moko.executionContext
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.user.blockingUser

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import org.joda.time.DateTime

import kotlin.math.roundToInt

/**
 * Binds an app quest card: time spent in the quest's apps since the quest started, read from
 * AppUsageStats, against its target. A quest that reached its target collects its rewards through
 * AppQuestClient.
 */
class AppQuestViewBinder {

    /**
     * The views carry the same ids in app_quest_layout and add_app_quest_layout, so the sponsored
     * card binds through this holder too.
     */
    open class ViewHolder(
        view: View,
        rewardRecyclePool: RecyclerView.RecycledViewPool? = null
    ) : SportsQuestViewBinder.ViewHolder(view, rewardRecyclePool) {
        /**
         * The quest this holder shows now; readUsage compares against it to drop late results, and
         * updateProgress does nothing while it is null.
         */
        var appQuest: AppQuest? = null

        /**
         * The quest's app used longest so far, credited when the quest completes.
         */
        var usedApp: AppPackage? = null
    }

    fun bindView(quest: AppQuest, holder: ViewHolder) {
        holder.appQuest = quest

        if (quest.posterUrl.isNullOrEmpty()) {
            holder.poster.visibility = View.GONE
        } else {
            holder.poster.visibility = View.VISIBLE
            loadPoster(quest.posterUrl, holder.poster)
        }

        applyRewardVisuals(quest.rewards, holder)

        holder.title.text = quest.title
        holder.subtitle.text = quest.subtitle
        holder.tag.text = quest.tag

        holder.expiryText.text = "Expires ${DateUtils.getRelativeTimeSpanString(quest.expiration.time, Clock.now().millis, 60_000L).toString().lowercase()}"
        // Clears any collect listener a recycled holder kept from its previous quest;
        // updateProgress sets a new one only once the quest is complete.
        holder.buttomButtonView.setOnClickListener { }

        // The card is first drawn with no usage; the measured usage follows.
        updateProgress(0L, holder)
        readUsage(holder)
    }

    fun onAttachToView(holder: ViewHolder) {
        // Reading again on attach shows usage gathered while the card was off screen; readUsage
        // clears the previous read first, so a holder has one read pending.
        readUsage(holder)
    }

    fun onDeattachFromView(holder: ViewHolder) {
        // clear, unlike dispose, leaves the CompositeDisposable usable for the reads started on
        // the next attach.
        holder.compositeDisposable.clear()
    }

    /**
     * Usage is read off the main thread, summed over the quest's apps since the quest started.
     */
    private fun readUsage(holder: ViewHolder) {
        val quest = holder.appQuest ?: return
        val context = holder.view.context
        // Drops a read still pending for this holder, so an older result cannot land after a newer
        // one.
        holder.compositeDisposable.clear()
        Single.fromCallable { usagePerApp(context, quest) }
            .subscribeOn(executionContext)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ usage ->
                // The holder may have been bound to another quest meanwhile.
                if (holder.appQuest == quest) {
                    // Picks the package with the most time, e.g. {A: 5 min, B: 12 min} gives B and
                    // a total of 17 min; with no packages this is null and completion sends no
                    // action.
                    holder.usedApp = usage.maxByOrNull { it.value }?.key
                    updateProgress(usage.values.sum(), holder)
                }
            }, {
                // A failed read is only logged; the card keeps the progress it last showed.
                Log.e("AppQuest", it.message ?: "Usage stats failed")
            })
            .addTo(holder.compositeDisposable)
    }

    private fun usagePerApp(context: Context, quest: AppQuest): Map<AppPackage, Long> {
        val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        return quest.packages.associateWith {
            // Each package is measured from the quest's start, converted to a Joda DateTime.
            AppUsageStats.getUsageFor(manager, it.packageName, DateTime(quest.since.time))
        }
    }

    /**
     * Reaching the target exactly counts, e.g. 1,800,000 of 1,800,000 ms.
     */
    fun isComplete(usedMs: Long, quest: AppQuest) = usedMs >= quest.targetMs

    fun isExpired(quest: AppQuest) = quest.expiration.time < Clock.now().millis

    fun updateProgress(usedMs: Long, holder: ViewHolder) {
        val quest = holder.appQuest ?: return

        // Progress is scaled to 0..1000 and capped, like the sports card.
        holder.progressBar.progress = ((usedMs.toDouble() / quest.targetMs) * 1000).roundToInt().coerceAtMost(1000)
        // Capped so the used label never passes the target label: 40 min of a 30 min quest shows
        // "30 min".
        holder.minText.text = "${msToMinutes(usedMs.coerceAtMost(quest.targetMs))} min"
        holder.maxText.text = "${msToMinutes(quest.targetMs)} min"
        holder.buttomButtonView.setTextColor(Color.parseColor("#444444"))

        // Completion is checked before expiry, so a quest that met its target stays collectable
        // after it expires.
        if (isComplete(usedMs, quest)) {
            holder.remainingText.text = "Good job!"
            holder.buttomButtonView.isEnabled = true
            holder.buttomButtonView.text = "COLLECT REWARDS"
            holder.buttomButtonView.setOnClickListener {
                // Disabled on the first tap so one tap sends one CompleteQuest; it stays off until
                // updateProgress runs again for this holder.
                holder.buttomButtonView.isEnabled = false
                // Captured at tap time, so a later usage read cannot change which app the
                // completion action credits.
                val usedApp = holder.usedApp
                AppQuestClient.CompleteQuest(blockingUser.uid, quest) {
                    // Rewards are collected and the action offered only inside the callback handed
                    // to CompleteQuest.
                    quest.rewards.collect()
                    usedApp?.let { BootService.actionsStore.offer(AppQuestCompletedAction(quest, it)) }
                }
            }
        } else if (isExpired(quest)) {
            holder.remainingText.text = "QUEST EXPIRED"
            holder.buttomButtonView.isEnabled = false
            holder.buttomButtonView.text = "EXPIRED"
        } else {
            // Example: a 30 min target with 12.4 min used leaves 17.6, shown as "18 min
            // remaining".
            holder.remainingText.text = "${msToMinutes(quest.targetMs - usedMs)} min\nremaining"
            holder.buttomButtonView.isEnabled = false
            holder.buttomButtonView.text = "EXPIRES ${DateUtils.getRelativeTimeSpanString(quest.expiration.time, Clock.now().millis, 60_000L)}"
        }
    }

    private fun applyRewardVisuals(rewards: QuestReward, holder: ViewHolder) {
        if (rewards.energy > 0) {
            holder.energyContainerView.visibility = View.VISIBLE
            holder.energyText.text = "+${rewards.energy}"
        } else {
            holder.energyContainerView.visibility = View.GONE
        }

        if (rewards.experience > 0) {
            holder.experienceTextView.visibility = View.VISIBLE
            holder.experienceTextView.text = "+${rewards.experience} EXP"
        } else {
            holder.experienceTextView.visibility = View.GONE
        }

        // Only the direct CircleImageView children are slots; mutations beyond them are dropped.
        val mutationViews = (0 until holder.characterMutationsView.childCount)
            .mapNotNull { holder.characterMutationsView.getChildAt(it) as? CircleImageView }
        // Every slot is hidden first so a recycled card drops the previous quest's mutation icons.
        mutationViews.forEach { it.visibility = View.GONE }
        // With 3 slots and 5 mutations, only the first 3 mutations are shown.
        rewards.characterMutation.take(mutationViews.size).forEachIndexed { index, mutation ->
            mutationViews[index].setImageResource(mutation.characters.iconResource())
            mutationViews[index].visibility = View.VISIBLE
        }
    }

    private fun loadPoster(url: String, dest: ImageView) {
        GlideApp
            .with(dest.context)
            .load(url)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .encodeQuality(62)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(dest)
    }

    private fun msToMinutes(targetMs: Long): Int {
        // Rounds to the nearest minute: 90,000 ms is 1.5 min, shown as 2.
        return (targetMs / 1000.0 / 60.0).roundToInt()
    }
}
