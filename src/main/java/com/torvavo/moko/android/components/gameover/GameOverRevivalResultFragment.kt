/*
 * Plays back a stored message word by word and drives a progress bar and percentage toward a
 * sentiment score. It then compares that score with a remote-config threshold. onResume reads
 * "message" and "sentiment" from the arguments and starts animateMessage. Each word step reports
 * its share of words shown, and animateProgressBar turns that share into a noisy bar position that
 * settles on the score. At or above the threshold, onSuccessfulRevival logs, stores a flag and
 * emits user mutations; below it, the retry button and sentiment text appear. Pausing cancels
 * pending work, so the whole sequence restarts on the next resume.
 */
package com.torvavo.moko.android.components.gameover

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torvavo.moko.Command
import com.torvavo.moko.ConfigConstant
import com.torvavo.moko.R
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.extension.ViewPatch
import com.torvavo.moko.user.blockingUser
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.events.GameOverUserMutationEvent
import com.torvavo.moko.user.events.ResetCharacterEvent
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent
import io.reactivex.subjects.Subject
import kotlin.random.Random

class GameOverRevivalResultFragment : ReactiveFragment() {
    var eventDispatcher: Subject<GameOverEvent>? = null

    private lateinit var progressBarView: ProgressBar
    private lateinit var progressTextView: TextView
    private lateinit var tryAgainButton: MaterialButton
    private lateinit var sentimentTextView: TextView
    /**
     * Assigned in onCreateView; every animation method below needs it bound first.
     */
    lateinit var messageTextView: TextView
    /**
     * Cached inflated view, so later onCreateView calls return the same widgets instead of
     * re-inflating.
     */
    private var rootView: View? = null

    // Shows the message word by word, reporting the share of words shown so far
    private fun animateMessage(message: String, progress: (Float) -> Unit, done: () -> Unit) {
        // Works as a queue consumed from the front; consecutive spaces produce empty words, which
        // show as blank steps with only the 30 ms delay.
        val messages = message.split(" ").toMutableList()
        val messageCount = messages.size

        fun animate(message: String) {
            messageTextView.translationY = 0f
            messageTextView.alpha = 1f
            messageTextView.text = message
            // Computed after the current word left the queue: with 4 words, the first gives 1 -
            // 3/4 = 0.25 and the last gives 1.0.
            progress(1f - messages.size.toFloat()/messageCount.toFloat())
            messageTextView.animate()
                .translationY(-35f)
                .alpha(0f)
                .setDuration(180)
                .setStartDelay(30 + 76L * message.length)
                .withEndAction {
                    // Each fade's end action starts the next word, so words run strictly one after
                    // another.
                    if (!messages.isEmpty()) {
                        val nextMessage = messages.removeAt(0)
                        animate(nextMessage)
                    } else {
                        // After the last word, it is restored to full opacity, then grows and
                        // fades over 3 seconds before done runs.
                        messageTextView.alpha = 1f
                        messageTextView.translationY = 0f
                        messageTextView.animate()
                            .scaleX(1.1f)
                            .scaleY(1.1f)
                            .alpha(0f)
                            .setDuration(3000)
                            .withEndAction {
                                done()
                            }.start()
                    }
                }.setInterpolator(DecelerateInterpolator())
                .start()
        }

        // Posted through the handler after one second so onPause can remove it before any word is
        // taken.
        handler.postDelayed({
            messageTextView.visibility = VISIBLE
            animate(messages.removeAt(0))
        }, 1000)
    }

    private fun animateProgressBar(normalizedTarget: Float, progress: Float) {
        // Random noise that fades out as the message progresses
        val perturbation = Random.nextDouble(0.0, 0.2)
        // Blends noise with the target: target 0.6, noise 0.1 and progress 0.25 give 0.1 * 0.75 +
        // 0.6 * 0.25 = 0.225, and at progress 1 only the target remains.
        val current = perturbation * (1 - progress)  + normalizedTarget *  progress
        // Scales to 0..750 and clamps out-of-range scores; 0.225 gives 168.
        val target = (750 * current).toInt().coerceIn(0..750)
        ObjectAnimator.ofInt(progressBarView, "progress", target).apply {
            // Step animation lengthens from 150 ms toward 260 ms as progress reaches 1.
            duration = (150 + (110 * progress).toLong())
        }.start()
        // Same value as a clamped whole percentage; 0.225 shows "22%".
        val targetPercentage = (current * 100).toInt().coerceIn(0..100)
        with(ViewPatch) {
            progressTextView.flipTo("$targetPercentage%")
        }
    }

    private fun onSuccessfulRevival() {
        context?.let {
            EventsTracker.logEvent(it, AnalyticsEventType.GAME_OVER_REVIVAL_SUCCESS)
            LocalStorage.store(it, "game_over_success", true.toString())
        }
        // Energy change is minus 80% of the user's dust, truncated: dust 10 gives -8.
        Command.userMutationQueue.emit(EnergyMutationEvent(-(blockingUser.dust * 0.8f).toInt(), ExperiencePointsMutationEvent.MutationSource.GAME_OVER))
        // Reassign character
        Command.userMutationQueue.emit(ResetCharacterEvent)
        Command.userMutationQueue.emit(GameOverUserMutationEvent(null))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reusing the cached view keeps the lateinit fields pointing at the widgets already on
        // screen.
        if (rootView != null) {
            return rootView
        }
        rootView = inflater.inflate(R.layout.fragment_game_over_revival_result, container, false)
        rootView?.let {
            messageTextView = it.findViewById(R.id.messageTextView)
            progressBarView = it.findViewById(R.id.progressBar)
            progressTextView = it.findViewById(R.id.progressTextView)
            tryAgainButton = it.findViewById(R.id.tryAgainButton)
            sentimentTextView = it.findViewById(R.id.sentimentResultTextView)
        }
        tryAgainButton.setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }

        return rootView
    }

    override fun onPause() {
        super.onPause()
        // The whole animation replays on the next resume.
        handler.removeCallbacksAndMessages(null)
        // Removing handler callbacks only stops a pending start; this cancels the word animation
        // already running.
        messageTextView.animate().cancel()
    }

    override fun onResume() {
        super.onResume()
        val message = arguments?.getString("message")
        // Bundle.getDouble returns 0.0 for a missing key, so this is null only when there are no
        // arguments at all.
        val sentiment = arguments?.getDouble("sentiment")
        // Hidden on every resume so a replay starts with the result controls out of sight.
        tryAgainButton.visibility = INVISIBLE
        sentimentTextView.visibility = INVISIBLE
        if (message == null || sentiment == null) {
            Toast.makeText(this.context, "Uh, error happened.", Toast.LENGTH_SHORT).show()
            activity?.supportFragmentManager?.popBackStack()
            return
        }
        animateMessage(message, { progress ->
            animateProgressBar(sentiment.toFloat(), progress)
        }, {
            // Read only once the animation ends; a score equal to the threshold counts as success.
            val threshold = FirebaseRemoteConfig.getInstance().getDouble(ConfigConstant.sentimentThreshold)
            if (sentiment >= threshold) {
                onSuccessfulRevival()
            } else {
                tryAgainButton.visibility = VISIBLE
                sentimentTextView.visibility = VISIBLE
            }
        })
    }
}
