/*
 * Renders one sports quest card and keeps it updated from step counts. bindView runs first: it
 * stores the quest on the holder, fills the static views and draws zero progress. onAttachToView
 * then subscribes to StepsStream only if the quest has a start time, and onDeattachFromView drops
 * that subscription. Each step reading is posted to the view's handler, turned into steps since
 * the quest began, and passed to updateSteps. updateSteps redraws the progress and moves the
 * bottom button between start, countdown, expired and collect-reward states.
 */
package com.torvavo.moko.android.components.quest.sports

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.button.MaterialButton
import com.torvavo.moko.BootService
import com.torvavo.moko.Clock
import com.torvavo.moko.GlideApp
import com.torvavo.moko.R
import com.torvavo.moko.StepsStream
import com.torvavo.moko.android.components.quest.QuestReward
import com.torvavo.moko.android.components.quest.queue.SportsQuest
import com.torvavo.moko.components.actions.SportsQuestCompletedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.random
import com.torvavo.moko.user.blockingUser

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.disposables.CompositeDisposable
import org.joda.time.DateTime

import kotlin.math.roundToInt
import kotlin.random.Random

class SportsQuestViewBinder(val context: Context) {



    /**
     * Every child view is looked up once, when the holder is built. compositeDisposable holds the
     * step subscription for this card. attachedQuest is the quest last bound, and later callbacks
     * read it to check that the card still shows the same quest.
     */
    open class ViewHolder(
        val view: View,
        private val rewardRecyclePool: RecyclerView.RecycledViewPool? = null
    ): RecyclerView.ViewHolder(view) {
        val poster: ImageView = view.findViewById(R.id.app_poster)
        val title: TextView = view.findViewById(R.id.app_title)
        val subtitle: TextView = view.findViewById(R.id.app_subtitle)
        val tag: TextView = view.findViewById(R.id.tag)

        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
        val minText: TextView = view.findViewById(R.id.min_progress_text)
        val maxText: TextView = view.findViewById(R.id.max_progress_text)
        val remainingText: TextView = view.findViewById(R.id.remaining_text)
        val expiryText: TextView = view.findViewById(R.id.expiry)

        val experienceTextView: TextView = view.findViewById(R.id.experience_view)
        val energyContainerView: View = view.findViewById(R.id.energy_container_view)
        val energyText: TextView = view.findViewById(R.id.energy_view)
        val characterMutationsView: LinearLayout = view.findViewById(R.id.character_mutations)
        val buttomButtonView: MaterialButton = view.findViewById(R.id.bottom_button)
        val compositeDisposable: CompositeDisposable = CompositeDisposable()
        var attachedQuest: SportsQuest? = null
    }

    /**
     * A quest that has not started (since is null) does not listen here; it starts listening only
     * after the start button's callback.
     */
    fun onAttachToView(holder: ViewHolder) {
        val attachedQuest = holder.attachedQuest
        if (attachedQuest != null && attachedQuest.since != null) {
            Log.d("Sports", "Quest is started, listening to steps!")
            listenToSteps(holder)
            MokoAnimation(BodyAnimation.JOGGING, FaceAnimation.HappySurprise).play()
        } else {
            Log.d("Sports", "Quest is not started")
        }
    }


    /**
     * Clearing an empty CompositeDisposable has no effect, so this also works for a card that
     * never subscribed.
     */
    fun onDeattachFromView(holder: ViewHolder) {
        MokoAnimation(BodyAnimation.WARMING_UP, FaceAnimation.Wink).play()
        removeStepsListener(holder)
    }

    internal fun listenToSteps(holder: ViewHolder) {
        Log.d("Sports", "Listenign to steps...")
        StepsStream()
            .subscribe { systemSteps ->
                holder.view.handler.post {
                    // Steps are counted from the system counter value stored when the quest started
                    var steps = 0L
                    // When a stored initial count exists, progress is the difference: a system
                    // reading of 10500 with a stored 10000 gives 500 steps. Otherwise the current
                    // system count is written as the baseline and steps stays 0 for this reading.
                    holder.attachedQuest?.getInitialSteps(holder.view.context)?.let { initialSteps ->
                        steps = systemSteps - initialSteps.toLong()
                    }.orElse {
                        Log.d("Sports", "Writing initial steps!")
                        holder.attachedQuest?.writeInitialSteps(holder.view.context, systemSteps)
                    }

                    // On the reading that writes the baseline, this call draws zero progress.
                    updateSteps(steps, holder)
                }
            }.addTo(holder.compositeDisposable)
    }


    /**
     * Redraws progress, texts and the bottom button for the quest bound to the holder, and does
     * nothing while attachedQuest is null.
     */
    fun updateSteps(currentSteps: Long, holder: ViewHolder) {
        val attachedQuest = holder.attachedQuest
        if (attachedQuest != null) {
            holder.buttomButtonView.setTextColor(Color.parseColor("#444444"))

            val remainingSteps = attachedQuest.stepsTarget - currentSteps
            // Progress uses a 0–1000 scale. For example, 2500 of 10000 steps gives 0.25 × 1000 =
            // 250, and any overshoot is capped at 1000. minText is likewise capped at the target.
            holder.progressBar.progress = ((currentSteps.toDouble() / attachedQuest.stepsTarget) * 1000).roundToInt().coerceAtMost(1000)
            holder.minText.text = "${currentSteps.coerceAtMost((attachedQuest.stepsTarget))}"
            holder.maxText.text = "${attachedQuest.stepsTarget}"

            // Completion is checked before expiry, so a quest whose target is reached shows "Good
            // job!" even after its time is up. Reaching the target also stops step updates.
            if (isComplete(currentSteps, attachedQuest)) {
                removeStepsListener(holder)
                holder.remainingText.text = "Good job!"
                // Roughly 40% of completions trigger the animation and one randomly chosen line.
                if (Random.nextFloat() < 0.4f) {
                    MokoAnimation(BodyAnimation.SHOULDER_RUB, FaceAnimation.HappySurprise).play()
                    BootService.presentationEmitter.onNext(PresentableExpression.just(listOf(
                        "Waah, great exercise! \ud83d\ude07 My reward!",
                        "I already feel healthier! \ud83d\ude4b\u200d\u2640\ufe0fSooo... my reward!",
                        "That was great! Thank you ${blockingUser.name} for the exercise! \ud83d\ude00 #running",
                        "Rararararaaaa! I burned like 128 kilobytes from this exercise! \ud83d\ude04",
                        "I am exhausted... But hey - we can collect our reward now!"
                    ).random()!!))
                }
            } else if (isExpired(attachedQuest)) {
                holder.remainingText.text = "QUEST EXPIRED"
            }
            else {
                holder.remainingText.text = "$remainingSteps steps\nremaining"
            }

            // An unstarted quest gets a start button, which disables itself so the start request
            // is sent once.
            if (attachedQuest.since == null) {
                holder.expiryText.visibility = View.VISIBLE
                holder.buttomButtonView.text = "START EXERCISE"
                holder.buttomButtonView.setOnClickListener {
                    holder.buttomButtonView.isEnabled = false
                    SportsQuestClient.StartQuest(blockingUser.uid, attachedQuest) {
                        // The old listener is removed before a new one is added, so steps are not
                        // handled twice. A card that is no longer shown for this quest does not listen.
                        removeStepsListener(holder)
                        // The identity check stops a recycled holder that now shows another quest
                        // from listening for this one.
                        if (holder.view.isAttachedToWindow && holder.attachedQuest === attachedQuest) {
                            listenToSteps(holder)
                        }
                    }
                }
            } else {
                holder.expiryText.visibility = View.INVISIBLE
                if (isExpired(attachedQuest)) {
                    // The deadline is the start time plus timeTarget. A start at 12:00 with a
                    // timeTarget of 3,600,000 ms expires at 13:00. The 60,000 ms resolution gives
                    // the span in minutes.
                    val expiresAt = attachedQuest.since!!.time + attachedQuest.timeTarget
                    holder.buttomButtonView.text = "EXPIRED ${DateUtils.getRelativeTimeSpanString(expiresAt, Clock.now().millis,
                        60_000L
                    )}"
                    holder.buttomButtonView.isEnabled = false
                } else if (isComplete(currentSteps, attachedQuest)) {
                    holder.buttomButtonView.setTextColor(Color.parseColor("#444444"))
                    holder.buttomButtonView.isEnabled = true
                    holder.buttomButtonView.text = "COLLECT REWARDS"
                    // The button disables itself before the request. Only in the server callback
                    // are the rewards collected, the completion action recorded and a broadcast
                    // sent with enable=false.
                    holder.buttomButtonView.setOnClickListener {
                        holder.buttomButtonView.isEnabled = false
                        SportsQuestClient.CompleteQuest(blockingUser.uid, attachedQuest) {
                            attachedQuest.rewards.collect()
                            BootService.actionsStore.add(SportsQuestCompletedAction(attachedQuest))
                            val toggleStepsIntent = Intent("ACTION_STEP_DETECTOR")
                            toggleStepsIntent.putExtra("enable", false)
                            context.sendBroadcast(toggleStepsIntent)
                        }
                    }
                } else {
                    val expiresAt = attachedQuest.since!!.time + attachedQuest.timeTarget

                    holder.buttomButtonView.text = "EXPIRES IN ${DateUtils.getRelativeTimeSpanString(expiresAt, Clock.now().millis,
                        60_000L
                    )}"
                    // While the quest runs, the button only shows the countdown and cannot be
                    // pressed.
                    holder.buttomButtonView.isEnabled = false

                    // Under 5 minutes left (300,000 ms), the countdown turns red.
                    if (expiresAt - Clock.now().millis < 1000 * 60 * 5) {
                        holder.buttomButtonView.setTextColor(Color.parseColor("#f52947"))
                    } else {
                        holder.buttomButtonView.setTextColor(Color.parseColor("#444444"))
                    }
                }
            }
        }
    }

    /**
     * Reaching the target exactly counts as complete: 10000 of 10000 returns true.
     */
    fun isComplete(currentSteps: Long, quest: SportsQuest) = currentSteps >= quest.stepsTarget
    /**
     * An unstarted quest has no start time and is never expired. A started one is expired only
     * once the current time is strictly past start plus timeTarget.
     */
    fun isExpired(quest: SportsQuest) = quest.since?.time?.plus(quest.timeTarget)?.let {
        it < Clock.now().millis
    } ?: false

    /**
     * Expired quests are hidden and a removal request is sent. The method returns before any other
     * view is touched, but attachedQuest is already set.
     */
    fun bindView(quest: SportsQuest, holder: ViewHolder) {
        holder.attachedQuest = quest

        if (isExpired(quest)) {
            holder.view.visibility = View.GONE
            SportsQuestClient.RemoveQuest(blockingUser.uid, quest)
            return
        }

       holder.buttomButtonView.setTextColor(Color.parseColor("#444444"))
        // Visibility is set in both branches because a recycled holder may carry the previous
        // quest's state.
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

        // Replaces any click handler left by a previous quest. updateSteps installs a new one only
        // in its start and collect branches, so in the countdown and expired states this empty
        // handler stays.
        holder.buttomButtonView.setOnClickListener { }

        // Draws zero progress; the real count arrives after onAttachToView subscribes.
        updateSteps(0, holder)


        // This runs after updateSteps and overrides the expiryText visibility set there. The text
        // shows only when expiration falls within the next 24 hours.
        if (quest.expiration.before(DateTime.now().plusHours(24).toDate())) {
            holder.expiryText.text = "Expires ${DateUtils.getRelativeTimeSpanString(quest.expiration.time, Clock.now().millis, 60_000L).toString().lowercase()}"
            holder.expiryText.visibility = View.VISIBLE
        } else {
            holder.expiryText.visibility = View.GONE
        }


        // Re-enables the button after updateSteps, including in the countdown state, where
        // updateSteps had disabled it. It stays enabled until the next step update redraws it.
        holder.buttomButtonView.isEnabled = true
    }

    /**
     * Energy and experience are shown only when positive.
     */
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

        // Only the direct CircleImageView children are used as mutation slots
        val visibleMutationViews = (0 until holder.characterMutationsView.childCount)
            .mapNotNull { holder.characterMutationsView.getChildAt(it) as? CircleImageView }
        // Every slot is hidden first, so a quest with fewer mutations leaves no stale icons from
        // an earlier bind.
        for (mutationView in visibleMutationViews) {
            mutationView.visibility = View.GONE
        }
        // Mutations beyond the slot count are dropped. With 3 slots and 5 mutations the first 3
        // are shown; with 1 mutation, one slot shows and two stay hidden.
        val mutations = rewards.characterMutation.take(visibleMutationViews.size)
        mutations.forEachIndexed { index, characterMutation ->
            val view = visibleMutationViews[index]
            view.setImageResource(characterMutation.characters.iconResource())
            view.visibility = View.VISIBLE
        }
    }


    /**
     * Glide center-crops the image, keeps the original downloaded data in its disk cache and
     * cross-fades it into the view.
     */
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
        return (targetMs / 1000.0 / 60.0).roundToInt()
    }


    /**
     * clear() disposes the current subscriptions but leaves the composite open, so a later
     * listenToSteps can add to it again.
     */
    internal fun removeStepsListener(holder: ViewHolder) {
        Log.d("Sports", "Remove listener")
        holder.compositeDisposable.clear()
    }
}
