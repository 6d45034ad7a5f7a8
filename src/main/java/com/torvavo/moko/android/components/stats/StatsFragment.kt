/*
 * Shows the player's level, experience and five character stats as animated rows, and plays short
 * pop-up animations for stat and experience changes. Mutation events arrive through a feed
 * subscribed in onCreate and wait in a bounded queue until a user refresh or onResume drains them.
 * User snapshots from getUser and userUpdates go to onUserUpdated, which redraws stats and
 * experience against the previously stored copy and then replaces that copy. Rows are inflated
 * asynchronously, so the EnumMaps of per-stat views fill gradually and every lookup into them
 * tolerates a missing entry.
 */
package com.torvavo.moko.android.components.stats

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.torvavo.moko.R
import com.torvavo.moko.userUpdates
import com.torvavo.moko.components.character.CharacterAttribute
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.asyncInflate
import com.torvavo.moko.extension.dpToPixel
import com.torvavo.moko.user.User
import com.torvavo.moko.user.getUser
import com.torvavo.moko.user.events.CharacterMutationBatch
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.MutationAmountType
import com.torvavo.moko.user.events.UserEvent
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent
import com.torvavo.moko.user.leveling.Leveling

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.text.NumberFormat
import java.util.EnumMap
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue

class StatsFragment : Fragment() {
    private var rootView: View? = null

    private lateinit var levelTextView: TextView
    private lateinit var expLeftTextView: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var characterHolder: LinearLayout
    private lateinit var mutateExpView: TextView

    /**
     * Copy of the last user drawn. Diffing and percentage mutation amounts read it, and it is null
     * until the first onUserUpdated, so the first update redraws everything.
     */
    private var currentUserHolder: User? = null

    /**
     * Holds at most 20 pending events. offer in onCreate does not block, so events arriving while
     * the queue is full are dropped.
     */
    private val viewUpdatesQueue = ArrayBlockingQueue<UserEvent>(20)

    /**
     * Every stat that gets a row. Each attribute only supplies its type for inflation and lookups.
     */
    private val publicCharacters: List<CharacterAttribute> =
        listOf(
            CharacterType.HAPPINESS.emptyAttribute(),
            CharacterType.FUN.emptyAttribute(),
            CharacterType.ADVENTURE.emptyAttribute(),
            CharacterType.FOOD.emptyAttribute(),
            CharacterType.AFFECTION.emptyAttribute()
        )
    /**
     * Keyed by stat type and filled only when that type's row finishes inflating. A row that is
     * still loading has no entry.
     */
    internal val characterViewHolder = EnumMap<CharacterType, ProgressBar>(CharacterType::class.java)
    internal val characterMutationViewHolder = EnumMap<CharacterType, TextView>(CharacterType::class.java)
    internal val characterIconViewHolder = EnumMap<CharacterType, CircleImageView>(CharacterType::class.java)
    internal val characterValueTextView = EnumMap<CharacterType, TextView>(CharacterType::class.java)

    /**
     * disposables is cleared in onStop and onDestroyDisposable in onDestroy. Each subscription
     * must go into the one matching the callback that created it.
     */
    private val disposables = CompositeDisposable()
    private val onDestroyDisposable = CompositeDisposable()


    /**
     * Waits for a user, then inflates one stats_element per attribute. It registers the row's
     * views under the attribute type, draws the row's current value from that user and appends it
     * to the holder. The mutation and value TextViews are registered only if the found view casts
     * to TextView.
     */
    private fun populateCharacterViewHolder(
        publicCharacters: List<CharacterAttribute>,
        view: LinearLayout
    ) {
        getUser { user ->
            publicCharacters.forEach { attribute ->
                asyncInflate(context!!, R.layout.stats_element).subscribe { stats_element: View ->

                    val statImage: CircleImageView = stats_element.findViewById(R.id.stats_image)
                    statImage.setImageResource(attribute.type.iconResource())

                    characterIconViewHolder[attribute.type] = statImage
                    characterViewHolder[attribute.type] =
                        stats_element.findViewById(R.id.energy_increase_progress)

                    (stats_element.findViewById(R.id.mutation_view) as? TextView)?.let {
                        characterMutationViewHolder[attribute.type] = it
                    }

                    (stats_element.findViewById(R.id.character_value) as? TextView)?.let {
                        characterValueTextView[attribute.type] = it
                    }

                    updateSingleStat(user, attribute.type)
                    view.addView(stats_element)
                }
            }
        }
            .addTo(onDestroyDisposable)
    }

    /**
     * Returns null and does nothing while the fragment has no view. The handler let only wraps the
     * block, which runs directly on the caller's thread.
     */
    private fun onUserUpdated(user: User): Unit? {
        return view?.let {
            Log.d("StatsFragment", "onUserUpdated()")
            it.handler.let {
                // Both diffs compare against the old currentUserHolder, and the drained events
                // also read it for percentage amounts. The snapshot must therefore be replaced
                // last, or no change would be detected.
                updateStats(user)
                updateExperiencePoints(user)
                drainViewUpdates()

                currentUserHolder = user.copy()
            }
        }
    }

    /**
     * Fades the label in over 900 ms. The end action waits 4 s and then fades it out with the
     * animator's default duration.
     */
    private fun expMutationVisual(event: ExperiencePointsMutationEvent) {
        mutateExpView.alpha = 0f
        mutateExpView.text = "+${event.change} EXP"

        mutateExpView
            .animate()
            .setStartDelay(0)
            .alpha(1f)
            .setDuration(900)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                mutateExpView
                    .animate()
                    .setStartDelay(4000)
                    .alpha(0f)
                    .start()
            }
            .start()
    }

    /**
     * Only stats whose row is already inflated have a mutation label. Other events are logged and
     * skipped.
     */
    private fun statsMutationVisual(it: CharacterMutationEvent) {
        characterMutationViewHolder[it.characters]?.let { view ->

            val amount = if (it.amount.type == MutationAmountType.NUMBER)
                it.amount.amount
            else {
                // assume it is percentage
                val maxMutationValue = 1f - (currentUserHolder?.character?.getAttribute(it.characters)?.value ?: 0f)
                it.amount.amount * maxMutationValue
            }


            // Negative amounts carry their own minus sign. Zero gets no sign, and the value is
            // truncated by toInt.
            val plus = if (amount > 0f) "+" else ""
            view.text = "$plus${(amount * 100).toInt()}"
            view.scaleX = 0.6f
            view.scaleY = 0.6f
            view.alpha = 0f
            view.rotationX = 45f
            view.visibility = View.VISIBLE

            view.animate()
                .setStartDelay(0)
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .rotationX(0f)
                .setDuration(800)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction {
                    view.animate().setStartDelay(4000)
                        .scaleX(1.2f)
                        .scaleY(1.2f)
                        .alpha(0f)
                        .setDuration(700)
                        .start()
                }
                .start()
        } ?: run {
            Log.w("StatsFragment", "Tried to update view for a stat that does not exist (${it.characters})")
        }
    }

    /**
     * Each flip animation runs only when there is no snapshot or the value changed. The text is
     * swapped in onAnimationEnd, so the old value stays visible during the 350 ms rotation.
     */
    private fun updateExperiencePoints(user: User): User {
        //update exp only when it changes
        if (currentUserHolder?.exp?.equals(user.exp) != true) {
            val expUpdateAnimation = ObjectAnimator.ofFloat(expLeftTextView, "rotationX", 0f, 360f)
            expUpdateAnimation.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    expLeftTextView.text = "${NumberFormat.getNumberInstance(Locale.US).format(user.exp)} EXP"
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }
            })
            expUpdateAnimation.setDuration(350).start()
        }

        //update lvl only when it changes
        if (currentUserHolder?.level?.equals(user.level) != true) {
            val lvlUpdateAnimation = ObjectAnimator.ofFloat(levelTextView, "rotationX", 0f, 360f)
            lvlUpdateAnimation.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    levelTextView.text = "Level ${user.level}"
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }
            })

            lvlUpdateAnimation.setDuration(350).start()
        }

        // Both max and progress are multiplied by 100, so the fill ratio is unchanged. For
        // example, expToLevel = 500 and exp = 250 give max 50000 and progress 25000, which is half
        // full. ofInt with one value animates from the bar's current progress.
        progressBar.max = Leveling.expToLevel(user.level + 1) * 100
        ObjectAnimator.ofInt(
            progressBar,
            "progress",
            user.exp.times(100)
        ).start()

        return user
    }

    /**
     * Draws one row with no animation and returns the user unchanged. It returns at once while the
     * fragment has no context.
     */
    internal fun updateSingleStat(user: User, it: CharacterType): User {
        context ?: return user

        val progressBar = characterViewHolder[it]
        val newStatValue = user.character.getAttribute(it)
        val oldStatValue = currentUserHolder?.character?.getAttribute(it)?.value ?: 0f

        newStatValue?.let { stat ->
            val statAnimationValue = stat.value.times(1000).toInt()

            progressBar?.apply {
                // post defers the change until the bar's message queue runs it.
                post {
                    setProgress(statAnimationValue)
                }
            }

            // At or below 0.25 the icon blinks and the value badge takes the accent tint. Above
            // it, the blink stops and the fixed tint is restored.
            if (stat.value <= 0.25f) {
                //low stat
                val blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blink)
                characterIconViewHolder[it]?.clearAnimation()
                characterIconViewHolder[it]?.startAnimation(blinkAnimation)
                characterValueTextView[it]?.background?.apply {
                    setTint(
                        ContextCompat.getColor(
                            context!!,
                            R.color.colorAccent
                        )
                    )
                }
            } else {
                characterValueTextView[it]?.background?.apply {
                    setTint(0x22000000)
                }
                characterIconViewHolder[it]?.clearAnimation()
            }

            characterValueTextView[it]?.text = "${stat.value.times(100).toInt()}%"
        }

        return user
    }

    /**
     * Skipped entirely when the character checksum matches the snapshot's. It only walks rows
     * already present in characterViewHolder.
     */
    private fun updateStats(user: User): User {
        if (currentUserHolder?.character?.let {
                user.character.checkSum() == it.checkSum()
            } == true)
            return user

        characterViewHolder.forEach { (type, progressBar) ->
            val newStatValue = user.character.getAttribute(type)
            val oldStatValue = currentUserHolder?.character?.getAttribute(type)?.value ?: 0f

            newStatValue?.let { stat ->
                val statAnimationValue = stat.value.times(1000).toInt()

                // A bar already at its target continues to the next row. That row's blink, tint
                // and text are then left as they were.
                if (progressBar.progress == statAnimationValue)
                    return@forEach

                // The bar animates over 800 ms from its current progress to the new value.
                val animator = ObjectAnimator.ofInt(progressBar, "progress", statAnimationValue)
                animator.duration = 800
                animator.interpolator = android.view.animation.DecelerateInterpolator()
                animator.start()

                if (stat.value <= 0.25f) {
                    //low stat
                    val blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blink)
                    characterIconViewHolder[type]?.clearAnimation()
                    characterIconViewHolder[type]?.startAnimation(blinkAnimation)
                    characterValueTextView[type]?.background?.apply {
                        setTint(
                            ContextCompat.getColor(
                                context!!,
                                R.color.colorAccent
                            )
                        )
                    }
                } else {
                    characterValueTextView[type]?.background?.apply {
                        setTint(0x22000000)
                    }
                    characterIconViewHolder[type]?.clearAnimation()
                }
                characterValueTextView[type]?.text = "${stat.value.times(100).toInt()}%"
            }
        }

        return user
    }

    /**
     * Event types other than these three are ignored.
     */
    private fun userStatsMutationUpdate(event: UserEvent) {
        when (event) {
            is CharacterMutationEvent -> {
                statsMutationVisual(event)
            }
            is CharacterMutationBatch -> {
                event.mutations.forEach {
                    statsMutationVisual(it)
                }
            }
            is ExperiencePointsMutationEvent -> {
                expMutationVisual(event)
            }
        }
    }

    /**
     * percentage is the expanded fraction, where 1 means fully open. For 0.5, alpha is 0.7 and
     * hiddenPercentage is 0.3, so the holder drops 20 dp and scales to 0.925. Labels fade to 0.25
     * and the value texts rise 5 dp. From 0.8 upward alpha clamps to 1 and the scale stays at 1.
     * The method needs onCreateView to have run and a context.
     */
    fun collapsibleUpdate(percentage: Float) {
        val alpha = (percentage + 0.2f).coerceIn(0f, 1f)
        val hiddenPercentage = 1f - alpha
        val hiddenPercentageInverted = (1f - percentage)
        characterHolder.translationY = context!!.dpToPixel(40f) * hiddenPercentageInverted
        characterHolder.scaleX = 1f - hiddenPercentage * 0.25f
        characterHolder.scaleY = 1f - hiddenPercentage * 0.25f

        levelTextView.alpha = percentage * percentage
        expLeftTextView.alpha = percentage * percentage

        characterValueTextView.values.forEach {
            it.alpha = percentage * percentage
            it.translationY = context!!.dpToPixel(-10f) * hiddenPercentageInverted
        }
    }

    /**
     * Plays every queued event in arrival order until the queue is empty.
     */
    fun drainViewUpdates() {
        while (!viewUpdatesQueue.isEmpty()) {
            val event = viewUpdatesQueue.poll()
            userStatsMutationUpdate(event)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Events are queued rather than animated here, because the fragment may not have a view
        // yet. This subscription lasts until onDestroy.
        com.torvavo.moko.Command.userMutationQueue
            .invoke {
                viewUpdatesQueue.offer(it)
            }
            .addTo(onDestroyDisposable)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The view is inflated and populated only once. Later calls return the cached rootView
        // without adding rows again.
        return rootView ?: run {
            rootView =
                inflater.inflate(R.layout.stats_layout, container, false)?.also { _rootView ->
                    levelTextView = _rootView.findViewById(R.id.lvl)
                    expLeftTextView = _rootView.findViewById(R.id.exp)
                    progressBar = _rootView.findViewById(R.id.progressBar)
                    characterHolder = _rootView.findViewById(R.id.character_holder)
                    mutateExpView = _rootView.findViewById(R.id.mutate_exp_view)

                }

            populateCharacterViewHolder(publicCharacters, characterHolder)
            rootView
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the mutation feed and the pending row inflation started through getUser.
        onDestroyDisposable.clear()
    }

    override fun onResume() {
        super.onResume()
        // Events queued while paused are played before the fresh user fetch below redraws the
        // stats.
        drainViewUpdates()

        getUser().subscribe {
            onUserUpdated(it)
        }.addTo(disposables)
    }

    override fun onStart() {
        super.onStart()

        // Results are moved to the main thread before they reach onUserUpdated, which touches
        // views.
        userUpdates
            .async()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onUserUpdated(it)
            }.addTo(disposables)
    }

    override fun onStop() {
        // Subscriptions in disposables come from onStart and onResume and are paired with
        // onStop. The mutation feed and the row inflation are kept until onDestroy.
        disposables.clear()
        super.onStop()
    }
}
