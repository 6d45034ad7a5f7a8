/*
 * Runs one photo capture attempt, either for a specific quest or as a generic capture, from camera
 * preview to result. A tap on the capture button gets a bitmap from cameraProxy and uploads it to
 * Firebase storage. QuestResover then resolves the upload and calls back into onCorrectGuess,
 * onIncorrectGuess, onGuessFailure and onGuessWorkComplete, which drive animations, speech
 * bubbles, rewards and button states. userQuest decides which branch each result takes; it is null
 * for a generic capture. The capture button's click listener is swapped between capture, restart
 * and exit as the attempt moves on, and subscriptions are split between a pause-scoped and a
 * destroy-scoped CompositeDisposable.
 */
package com.torvavo.moko.android.components.quest.photo

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.crashlytics.android.Crashlytics
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.firebase.analytics.FirebaseAnalytics
import com.torvavo.moko.BootService
import com.torvavo.moko.Clock
import com.torvavo.moko.Command
import com.torvavo.moko.Environment
import com.torvavo.moko.R
import com.torvavo.moko.executionContext
import com.torvavo.moko.userUpdates
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.android.components.authentication.Authenticator
import com.torvavo.moko.android.components.chat.ChatClient
import com.torvavo.moko.android.components.chat.ChatContext
import com.torvavo.moko.android.components.popup.BottomPopup
import com.torvavo.moko.android.components.popup.BottomPopupViews
import com.torvavo.moko.android.components.quest.Quest
import com.torvavo.moko.android.components.quest.QuestCapture
import com.torvavo.moko.android.components.quest.QuestResover
import com.torvavo.moko.android.components.quest.QuestReward
import com.torvavo.moko.android.components.quest.ResolvedUserQuest
import com.torvavo.moko.android.components.quest.events.QuestSuccessEvent
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest
import com.torvavo.moko.android.components.quest.photo.camera.CameraKitProxy
import com.torvavo.moko.android.components.quest.photo.camera.CameraModule
import com.torvavo.moko.android.components.quest.photo.camera.CameraProxy
import com.torvavo.moko.android.components.quest.photo.camera.CameraXProxy
import com.torvavo.moko.android.components.quest.rewards.GenericQuestRewardSelector
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayController
import com.torvavo.moko.android.components.say.SayType
import com.torvavo.moko.android.components.say.Translator
import com.torvavo.moko.android.components.summary.favorites.Favorite
import com.torvavo.moko.android.service.MainService
import com.torvavo.moko.components.keep
import com.torvavo.moko.components.weightedPull
import com.torvavo.moko.components.actions.QuestCaptureSuccess
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.CharacterAnimation
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.MotionAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.ViewPatch
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.random
import com.torvavo.moko.extension.to
import com.torvavo.moko.extension.toObject
import com.torvavo.moko.firebase.FirebaseStorageClient
import com.torvavo.moko.firebase.FirestoreClient
import com.torvavo.moko.extension.toMaybe
import com.torvavo.moko.user.User
import com.torvavo.moko.user.getUser
import com.torvavo.moko.user.events.CharacterMutationBatch
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.events.InterestRevealEvent
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent
import com.unity3d.player.UnityPlayer
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.random.Random

/**
 * The activity is its own ServiceConnection: onCreate binds MainService and onDestroy unbinds it,
 * so mService is only set between onServiceConnected and onServiceDisconnected.
 */
class CameraQuestActivity : AppCompatActivity(), ServiceConnection {

    companion object {
        /**
         * Passed as the size argument to cameraProxy.captureImage; the bitmap it yields is what
         * gets shown and uploaded.
         */
        const val UPLOAD_IMAGE_SIZE = 780

        const val INTENT_ACTION_OPEN_QUEST = "INTENT_ACTION_OPEN_QUEST"
    }

    /**
     * Set by exitNow so that onDestroy does not replay the exit animation after the cancel or tick
     * button already ran it.
     */
    private var isClosing = false

    internal lateinit var sayController: SayController

    /**
     * Filled from the "quest" extra in onCreate; while it is null, the result handlers take the
     * generic-capture branch and use an empty Say id.
     */
    internal var userQuest: ResolvedUserQuest? = null

    private lateinit var cancelView: CardView
    private lateinit var boltIconView: ImageView
    private lateinit var loadingIconView: LottieAnimationView
    private lateinit var currentEnergyValueView: TextView
    private lateinit var currentEnergyView: CardView
    /**
     * Chosen once in onCreate from the stored camera module; every lifecycle callback below is
     * forwarded to it.
     */
    private lateinit var cameraProxy: CameraProxy

    /**
     * Holds the quest card that addQuestPopupView inflated into quest_holder.
     */
    private var questCardView: MaterialCardView? = null

    private val photoQuestBinder = PhotoQuestViewBinder()

    internal lateinit var statusTextView: TextView

    /**
     * Handed to ScreenshotCapture.share, so it can still be null if sharing happens before the
     * service connects.
     */
    private var mService: MainService? = null

    /**
     * Cleared in onPause, which ends the userUpdates subscription made in onResume and the quest
     * fetch started in onCreate.
     */
    internal val pauseDisposable = CompositeDisposable()
    /**
     * Holds the capture and upload subscriptions, which keep running through a pause and are only
     * cleared in onDestroy.
     */
    private val destroyDisposable = CompositeDisposable()

    /**
     * Shows the quest as a card holding only the next reward to earn. The reward index is the
     * number of captures already made, so rewards must have more entries than captures. For
     * example, with 2 captures the card shows rewards[2].
     */
    internal fun addQuestPopupView() {
        userQuest?.let { userQuest ->
            findViewById<ConstraintLayout>(R.id.root)?.let { parent ->
                val questLayout = layoutInflater.inflate(R.layout.quest_layout, null) as MaterialCardView

                val currentIndex = userQuest.userExpiringQuest.captures.size

                // Captures are emptied so that the binder renders the card as a fresh quest with
                // its single reward.
                val emptyUserQuest = userQuest.userExpiringQuest.copy(captures = listOf())

                photoQuestBinder.bindView(
                    userQuest.copy(quest = userQuest.quest.copy(rewards = listOf(userQuest.quest.rewards[currentIndex])), userExpiringQuest = emptyUserQuest), PhotoQuestViewBinder.ViewHolder(
                        questLayout
                    ), true)

                // The card is display-only here, so its right action button and divider are
                // hidden.
                questLayout.findViewById<MaterialButton>(R.id.right_button)?.visibility = View.GONE
                questLayout.findViewById<View>(R.id.action_divider)?.visibility = View.INVISIBLE

                parent.findViewById<FrameLayout>(R.id.quest_holder).addView(questLayout)
                questCardView = questLayout
            }
        }
    }

    /**
     * Creates sayController only when the root layout is found; it must run before any code calls
     * sayController, which is a lateinit.
     */
    private fun addSayingView() {
        findViewById<ConstraintLayout>(R.id.root)?.let { parent ->
            sayController = SayController(this, parent.findViewById<ViewGroup>(R.id.chat_holder), R.layout.speak_layout)
        }
    }

    /**
     * Wrapped in runOnUiThread because it is called from Rx error callbacks. It logs the throwable
     * if there is one, shows the message, plays the nervous animation and always finishes the
     * activity.
     */
    private fun consumeException(message: String = "Oh no, an error happened. Try again later?", throwable: Throwable?) {
        runOnUiThread {
            throwable?.let {
                Crashlytics.logException(it)
            }

            Toast.makeText(this@CameraQuestActivity, message, Toast.LENGTH_SHORT).show()
            MokoAnimation.of(BodyAnimation.NERVOUS).play()

            finish()
        }
    }

    /**
     * Emits up to three independent mutation events on Command.userMutationQueue, each one only
     * when that part of the reward is present. For example, experience 50, energy 0 and no
     * character mutations emit only the experience event. Each event is tagged with the quest
     * source and id where the event takes one.
     */
    internal fun dispatchReward(
        questId: String,
        reward: QuestReward
    ) {
        if (reward.experience > 0) {
            Command.userMutationQueue.emit(
                ExperiencePointsMutationEvent(
                    reward.experience,
                    ExperiencePointsMutationEvent.MutationSource.QUEST,
                    questId
                )
            )
        }

        if (reward.energy > 0) {
            Command.userMutationQueue.emit(
                EnergyMutationEvent(
                    reward.energy,
                    ExperiencePointsMutationEvent.MutationSource.QUEST
                )
            )
        }

        if (reward.characterMutation.isNotEmpty()) {
            Command.userMutationQueue.emit(
                CharacterMutationBatch(
                    reward.characterMutation
                )
            )

        }
    }
    /**
     * isClosing is set before finish() so that the onDestroy that follows skips a second exitNow.
     */
    private fun exitNow() {
        isClosing = true
        MotionAnimation("MoveToDefaultScreen").play()
        FX.RemoveAllStats()
        finish()
    }

    private fun fallbackToAlertnativeCamera() {
    }

    /**
     * Reached only after a successful upload. It points the Unity camera, charges one energy and
     * then hands the upload's name and path to QuestResover together with the four result
     * callbacks.
     */
    private fun guessImage(result: FirebaseStorageClient.StorageUploadResult, quest: Quest?) {
        setStatusText("Guessing...")

        val size = Point()
        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(size)

        // The point is 92% across and 36% down the display. On a 1080x1920 display the message is
        // "993,691", because the values are truncated by toInt.
        UnityPlayer.UnitySendMessage("Main Camera", "ReceiveFingerLocation", "${(size.x * .92).toInt()},${(size.y * .36).toInt()}")
        MotionAnimation("MoveDefaultToCenter").play()
        // The energy is charged here, before the result is known; onCaptureClick only checks that
        // dust is above zero.
        Command.userMutationQueue.emit(EnergyMutationEvent(-1, ExperiencePointsMutationEvent.MutationSource.QUEST))

        // Duplicates act as weights: EXCITEMENT comes up in 3 of 7 picks and LOOKING_BEHIND in 2
        // of 7.
        MokoAnimation.of(
            listOf(
                BodyAnimation.EXCITEMENT,
                BodyAnimation.EXCITEMENT,
                BodyAnimation.EXCITEMENT,
                BodyAnimation.LOOKING_BEHIND,
                BodyAnimation.LOOKING_BEHIND,
                BodyAnimation.FINDING,
                BodyAnimation.POINTING_BEHIND
            ).random()!!
        ).play()

        QuestResover.resolve(result.name, result.path, quest).invoke(::onCorrectGuess, ::onIncorrectGuess, ::onGuessFailure, ::onGuessWorkComplete)
    }

    /**
     * Fades the overlay out over 800 ms and only then sets it to GONE, so it stays in the layout
     * until the fade ends.
     */
    private fun hideOverlay() {
        findViewById<View>(R.id.overlay).let {
            it.animate()
                .alpha(0f)
                .setInterpolator(DecelerateInterpolator())
                .setDuration(800)
                .withEndAction {
                    it.visibility = View.GONE
                }.start()
        }
    }

    /**
     * Names the user's current dust value in the message; the capture button listener is restored
     * by the caller, not here.
     */
    private fun insufficientEnergyMessage(user: User) {
        Toast.makeText(
            this,
            "You have ${user.dust} - capturing a photo requires 1 energy.",
            Toast.LENGTH_SHORT
        ).show()
        MokoAnimation.of(BodyAnimation.TOUCHING_SCREEN).play()
    }

    /**
     * Keeps the user's interests where any name variation appears inside any guess, ignoring case.
     * For example, the variation "cake" matches the guess "Chocolate cake". Each interest is
     * returned at most once, in the order of user.interests.
     */
    internal fun matchingQuestFavorites(
        user: User,
        otherGuesses: List<String>
    ): List<Favorite> {
        return user.interests.filter { favorite ->
            otherGuesses.any { guess ->
                favorite.nameVariations.any { variation ->
                    guess.contains(variation, true)
                }
            }
        }
    }

    /**
     * Emits a reveal event and an FX stat for every unrevealed match, then appends at most one
     * sentence to sayText. The sentence is about the first unrevealed match if there is one, or
     * else about the first match. Every Favorite it reads needs a non-empty boost list, because
     * first() throws on an empty list.
     */
    internal fun mutateSayText(
        matchingFavorites: List<Favorite>,
        questId: String,
        sayText: String
    ): String {
        var mutatedSayText = sayText

        matchingFavorites.filter { !it.revealed }.forEach {
            Command.userMutationQueue.emit(InterestRevealEvent(it.name, questId))

            FX.Stat("INTEREST REVEALED", "#ffffff", 6)
        }

        if (matchingFavorites.firstOrNull { !it.revealed }?.let {
                mutatedSayText += " By the way, ${if (it.boost.first().boostPercentage > 0) "I really love ${it.name.lowercase()}! Surprise!" else "I'm not really a fan of ${it.name.lowercase()}! Ha-ha, surprise!"}"
            } == null) {
            if (matchingFavorites.isNotEmpty()) {
                // Only already revealed matches reach this point; a boost percentage of zero or
                // below takes the "not really a fan" wording.
                mutatedSayText += if (matchingFavorites.first().boost.first().boostPercentage > 0) " And you know me, I really love ${matchingFavorites.first().name.lowercase()}!" else " Funny enough, I'm not really a fan of ${matchingFavorites.first().name.lowercase()}! Ha-ha!"
            }
        }

        return mutatedSayText
    }

    /**
     * The click listener is blanked until resetButtons, showRestartButtons or showShareButtons
     * installs a new one, or until an attempt without energy restores it, so repeated taps
     * cannot start parallel captures.
     */
    @Synchronized
    internal fun onCaptureClick(view: View) {
        // Ignore further taps while a capture is in progress.
        view.setOnClickListener { }

        EventsTracker.logEvent(this, AnalyticsEventType.QUEST_ATTEMPT)

        // Requires at least one dust. The charge itself happens later in guessImage, after the
        // upload succeeds.
        getUser {
            if (it.dust > 0) {
                try {
                    // A capture that takes longer than 8 seconds fails with a TimeoutException,
                    // which sends it into the camera fallback in onImageCaptureError. Results are
                    // observed on the main thread because onImage touches views.
                    cameraProxy.captureImage(UPLOAD_IMAGE_SIZE).timeout(8, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(executionContext)
                        .subscribe(this::onImage, this::onImageCaptureError).addTo(destroyDisposable)

                    // Open speech bubbles are hidden and the loading animation starts only after
                    // the capture subscription is set up without throwing.
                    sayController.hideAll()

                    showOverlay()
                } catch (npe: NullPointerException) {
                    EventsTracker.logEvent(this, AnalyticsEventType.QUEST_ATTEMPT_FAIL_ERROR)

                    consumeException(throwable = npe)
                }
            } else {
                EventsTracker.logEvent(this, AnalyticsEventType.QUEST_ATTEMPT_FAIL_INSUFFICIENT_ENERGY)

                insufficientEnergyMessage(it)

                // Without energy no capture starts, so the listener that was blanked above is put
                // back at once.
                view.setOnClickListener(::onCaptureClick)
            }
        }
    }

    private fun onCorrectGuess(
        correctAnswer: String,
        otherGuesses: List<String>,
        path: String
    ) {
        // Makes every occurrence of the answer lowercase, ignoring case. For example, "Wow, a
        // %ANSWER%!" with "Dog" becomes "Wow, a Dog!" and then "Wow, a dog!".
        val correctGuessReaction = { reaction: String, answer: String -> reaction.replace(answer, answer.lowercase(), true) }

        if (userQuest != null) {
            EventsTracker.logEvent(this, AnalyticsEventType.QUEST_WIN)
        }else{
            EventsTracker.logEvent(this, AnalyticsEventType.QUEST_GENERIC_WIN)
        }

        FX.OnAnswer(correctAnswer)
        // Gives the chat client the lowercased label as the "correct_label" context.
        ChatClient.setContext(ChatContext(
            "correct_label",
            mapOf("value" to correctAnswer.lowercase())
        ))

        userQuest?.let { userQuest ->
            var sayText: String = userQuest.quest.correctReactions?.random()?.replace("%ANSWER%", correctAnswer, true)?.let { correctGuessReaction(it, correctAnswer) }
                ?: QuestResover.getCorrectAnswer(correctAnswer)

            registerQuestSuccess(
                QuestSuccessEvent(
                    userQuest,
                    QuestCapture(path, correctAnswer)
                )
            ) {
                // Uses the same captures.size index as addQuestPopupView, so the reward paid is
                // the one the card showed.
                dispatchReward(userQuest.quest.id, userQuest.quest.rewards[userQuest.userExpiringQuest.captures.size])
            }

            getUser { user ->
                val matchingFavorites = matchingQuestFavorites(user, otherGuesses)

                // Reassigns the captured sayText with the extra sentence about favorites and emits
                // any interest reveals.
                sayText = mutateSayText(matchingFavorites, userQuest.quest.id, sayText)
            }

            // If translation fails, the untranslated text is shown instead, so a speech bubble
            // appears either way.
            Translator.translate(sayText).subscribe({
                sayController.show(Say(userQuest.quest.id, it, SayType.QUEST))
            }, {
                sayController.show(Say(userQuest.quest.id, sayText, SayType.QUEST))
            })

            BootService.actionsStore.offer(QuestCaptureSuccess(userQuest))
        } ?: run {
            // A generic capture has no quest reward; the reward is chosen from the other guesses.
            GenericQuestRewardSelector.selectFrom(otherGuesses).dispatch()

            // Half of the time the remote response is fetched. Otherwise Maybe.empty() completes
            // at once, so the completion handler shows the default answer.
            val getSuggestedTabs = if (Random.nextBoolean()) GenericCaptureRemoteResponse.get(this, correctAnswer) else Maybe.empty()
            Environment.lastGuess = correctAnswer

            // Success and completion both show the same bubble; an error only logs and shows none.
            getSuggestedTabs.subscribe({
                sayController.show(Say("", QuestResover.getCorrectAnswer(correctAnswer), SayType.QUEST))
            }, {
                Log.e("CameraQuestActivity", it.message)
            }, {
                sayController.show(Say("", QuestResover.getCorrectAnswer(correctAnswer), SayType.QUEST))
            })
        }

        // CLAPPING is listed twice, which doubles its chance of being picked.
        MokoAnimation.ofRandom(
            BodyAnimation.CLAPPING,
            BodyAnimation.CLAPPING,
            BodyAnimation.CHICKEN_DANCE,
            BodyAnimation.HAPPY,
            BodyAnimation.THANKFUL,
            BodyAnimation.VICTORY
        ).play()

        // The weights total 10, and HappySurprise carries 6 of them; a face animation plays only
        // when keep returns a non-null pull.
        listOf(
            FaceAnimation.SurprisedWithHearts to 1,
            FaceAnimation.HappySurprise to 6,
            FaceAnimation.CheekyTounge to 1,
            FaceAnimation.HappyBlush to 1,
            FaceAnimation.SatisfiedWithEyesClosed to 1
        ).weightedPull().keep(.9f)?.let {
            it.play()
        }

        // After a correct guess, the capture button becomes the exit (tick) and the cancel button
        // becomes screenshot sharing.
        showShareButtons()
    }

    /**
     * Shows the camera preview again and reinstalls the capture listener so the user can retry on
     * the same screen.
     */
    private fun onGuessFailure(throwable: Throwable) {
        EventsTracker.logEvent(this, AnalyticsEventType.QUEST_ERROR)

        cameraProxy.show()
        resetButtons()

        Log.e("CameraQuestActivity", throwable.message)

        CharacterAnimation("Nervous").play()

        Toast.makeText(this, "Uhh... I can't recognize this...", Toast.LENGTH_SHORT).show()
    }

    private fun onGuessWorkComplete() {
        // Posted to the UI thread because the resolver's completion callback may arrive on another
        // thread.
        runOnUiThread { statusTextView.text = "" }
    }

    /**
     * Puts the captured bitmap where the preview was and uploads it under the current time in
     * milliseconds. Exactly one of result or throwable is set: a result goes on to guessing, and
     * an error finishes the activity through consumeException.
     */
    internal fun onImage(bitmap: Bitmap) {
        findViewById<ImageView>(R.id.capture_photo).setImageBitmap(bitmap)
        findViewById<ImageView>(R.id.capture_photo).visibility = View.VISIBLE

        cameraProxy.hide()
        hideOverlay()
        setStatusText("Uploading...")

        FirebaseStorageClient.uploadToUserStorage(Clock.now().millis.toString(), bitmap).subscribe { result, throwable ->
            result?.let { guessImage(it, userQuest?.quest) }

            throwable?.let {
                EventsTracker.logEvent(this, AnalyticsEventType.QUEST_ATTEMPT_FAIL_UPLOAD_ERROR)

                consumeException("Wops! Couldn't process the image - are you connected to the Internet?", it)
            }
        }.addTo(destroyDisposable)
    }

    /**
     * Handles a capture timeout by changing the camera module, and any other capture error by
     * resetting for a retry.
     */
    internal fun onImageCaptureError(throwable: Throwable?) {
        when (throwable) {
            is TimeoutException -> {
                // If CameraX is already stored, a timeout ends the activity with nothing else to
                // try.
                if (LocalStorage.get(this, "cameraModule") == CameraModule.CAMERAX.toString()) {
                    Toast.makeText(
                        this,
                        "Oh no, I am still unable to take a photo for you... I'll report to developers.",
                        Toast.LENGTH_LONG
                    ).show()

                    Crashlytics.logException(TimeoutException("[CAMERAX] Image did not get captured within 10 seconds..."))

                    finish()
                } else {
                    fallbackToAlertnativeCamera()

                    Toast.makeText(
                        this,
                        "We've upgraded you to our new camera - can you try again?",
                        Toast.LENGTH_SHORT
                    ).show()

                    // Stores CameraX and finishes; the next onCreate reads this key and builds a
                    // CameraXProxy.
                    LocalStorage.store(this, "cameraModule", CameraModule.CAMERAX.toString())

                    Crashlytics.logException(TimeoutException("[CAMERAKIT] Image did not get captured within 10 seconds..."))

                    finish()
                }

            }
            else -> {
                EventsTracker.logEvent(this, AnalyticsEventType.QUEST_ATTEMPT_FAIL_ERROR)

                BodyAnimation.DISAPPROVING.play()

                Log.e("CameraError", throwable.toString())

                Toast.makeText(
                    this,
                    "Oh no, an error happened. Those developers, am I right?",
                    Toast.LENGTH_SHORT
                ).show()

                // A null throwable is logged as a NullPointerException so that something is still
                // recorded.
                Crashlytics.logException(throwable ?: NullPointerException("onImage result is null"))

                // The camera preview and capture button come back, so the user stays on the screen
                // and can try again.
                resetCamera()
            }
        }
    }

    private fun onIncorrectGuess(incorrectAnswer: String) {
        // Ignores the quest it is given, so both branches below get text from
        // getGenericCaptureIncorrectAnswer.
        val incorrectGuessReaction = { _: Quest -> QuestResover.getGenericCaptureIncorrectAnswer(incorrectAnswer) }

        EventsTracker.logEvent(this, AnalyticsEventType.QUEST_FAIL)

        ChatClient.setContext(ChatContext(
            "incorrect_label",
            mapOf("value" to incorrectAnswer.lowercase())
        ))

        MokoAnimation.of(
            listOf(
                BodyAnimation.WHATEVER,
                BodyAnimation.I_AM_JUST_SAYING,
                BodyAnimation.DISAPPROVING,
                BodyAnimation.ANGRY,
                BodyAnimation.NO_NO_NO,
                BodyAnimation.POINTING_BEHIND
            ).random()!!
        ).play()

        // The weights total 15; EyesWanderAround is the most likely at 5 of 15.
        listOf(
            FaceAnimation.EyesWanderAround to 5,
            FaceAnimation.CutelyUnsatisfied to 4,
            FaceAnimation.Confused to 3,
            FaceAnimation.Unsatisfied to 2,
            FaceAnimation.Angry to 1
        ).weightedPull().keep(.9f)?.let {
            it.play()
        }

        // The two branches differ only in the Say id: the quest id when there is a quest,
        // otherwise an empty id.
        userQuest?.let {
            val say = incorrectGuessReaction(it.quest)

            sayController.show(Say(it.quest.id, say, SayType.QUEST))
        }.orElse {
            val say = QuestResover.getGenericCaptureIncorrectAnswer(incorrectAnswer)

            sayController.show(Say("", say, SayType.QUEST))
        }

        // Leaves a restart button; the energy submenu stays hidden until that button is tapped and
        // resetButtons runs.
        showRestartButtons()
    }

    private fun registerQuestSuccess(questSuccessEvent: QuestSuccessEvent, fn: () -> Unit) {
        // The capture is stored with the user's quest first, and `fn` runs once it is written.
        getUser {
            UserLoadedConsumer(questSuccessEvent, fn).accept(it)
        }
    }

    /**
     * Returns the screen to the capture state. It clears the shown bitmap, brings back the
     * submenu, swaps the loading animation for the bolt icon and reinstalls the capture listener
     * that onCaptureClick blanked.
     */
    private fun resetButtons() {
        findViewById<ImageView>(R.id.capture_photo).let { it.visibility = View.GONE; it.setImageBitmap(null) }

        togglePrimarySubmenu(true)

        findViewById<CardView>(R.id.capture).apply {
            loadingIconView.animate().alpha(0f).start()

            boltIconView.animate().alpha(1f).start()
            boltIconView.setImageResource(R.drawable.bolt_icon)

            setOnClickListener { onCaptureClick(this) }
            MotionAnimation("MoveToDefaultScreen").play()
        }

        // Requested after the captured bitmap has been released from the ImageView.
        System.gc()
    }

    /**
     * Hides the overlay and photo at once, with no fade, before resetButtons restores the
     * controls.
     */
    private fun resetCamera() {
        cameraProxy.show()

        findViewById<View>(R.id.overlay).let { it.visibility = View.GONE }
        findViewById<ImageView>(R.id.capture_photo).let { it.visibility = View.GONE }

        resetButtons()
    }

    private fun setStatusText(text: String) {
        runOnUiThread { statusTextView.text = text }
    }

    private fun showGetDustButton() {
    }

    /**
     * The bolt icon fades out while the submenu hides at the start of the fade. The loading
     * animation is made visible before it fades in, and only once the bolt fade ends.
     */
    private fun showOverlay() {
        boltIconView.animate()
            .alpha(0f)
            .withStartAction { togglePrimarySubmenu(false) }
            .withEndAction {
                loadingIconView.let {
                    it.animate().alpha(1f).withStartAction { it.visibility = View.VISIBLE }.start()
                }
            }
            .start()
    }

    /**
     * Replaces the bolt with a sync icon. A tap shows the preview and runs resetButtons, which
     * installs the capture listener again, so the next capture takes a second tap.
     */
    private fun showRestartButtons() {
        loadingIconView.animate().alpha(0f).start()

        boltIconView.setImageResource(R.drawable.ic_sync_24dp)
        boltIconView.animate().alpha(1f).start()

        findViewById<CardView>(R.id.capture).apply {
            setOnClickListener {
                cameraProxy.show()
                resetButtons()
            }
        }
    }

    /**
     * After this runs, the cancel card shares a screenshot instead of exiting; exiting moves to
     * the tick on the capture card.
     */
    private fun showShareButtons() {
        cancelView.findViewById<ImageView>(R.id.cancel_view_icon)?.setImageResource(R.drawable.screenshot_icon)

        cancelView.setOnClickListener {
            ScreenshotCapture.share(this, mService, cancelView)
        }

        boltIconView.setImageResource(R.drawable.tick)

        togglePrimarySubmenu(true)

        loadingIconView.animate().alpha(0f).start()

        boltIconView.animate().alpha(1f).start()

        findViewById<CardView>(R.id.capture).apply {
            setOnClickListener {
                exitNow()
            }
        }
    }

    /**
     * Over 300 ms the energy and cancel cards either slide 100 px down while fading out, or return
     * to their resting spot while fading in.
     */
    internal fun togglePrimarySubmenu(show: Boolean) {
        if (show) {
            currentEnergyView.animate().alpha(1f).translationY(0f).setDuration(300).start()
            cancelView.animate().alpha(1f).translationY(0f).setDuration(300).start()
        } else {
            currentEnergyView.animate().alpha(0f).translationY(100f).setDuration(300).start()
            cancelView.animate().alpha(0f).translationY(100f).setDuration(300).start()
        }
    }

    /**
     * Acts only when the shown text differs from the new dust value. A non-zero value is flipped
     * in, and a change to zero goes to showGetDustButton without updating the number.
     */
    private fun updateUserViews(user: User) {
        if (!currentEnergyValueView.text.equals(user.dust.toString())) {
            if (user.dust == 0) {
                showGetDustButton()
            } else {
                ViewPatch.flipTo(currentEnergyValueView, user.dust.toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camera_quest_layout)

        // The quest arrives as a serialized string extra; if it is missing or cannot be read, the
        // screen runs as a generic capture.
        userQuest = intent.getStringExtra("quest")?.toObject(ResolvedUserQuest::class.java)

        if (userQuest == null) {
            EventsTracker.logEvent(this, AnalyticsEventType.QUEST_GENERIC_ATTEMPT)
        }

        statusTextView = findViewById(R.id.status_text)

        currentEnergyView = findViewById<CardView>(R.id.current_energy_view).apply {
            setOnClickListener {
                BottomPopup.addTo(supportFragmentManager, BottomPopupViews.ENERGY_200_CHECKOUT, R.id.quest_holder, "Top up energy")
            }
        }
        currentEnergyValueView = findViewById(R.id.energy_left_value)

        boltIconView = findViewById(R.id.bolt_icon)
        loadingIconView = findViewById(R.id.ai_animation)
        cancelView = findViewById<CardView>(R.id.cancel_view).apply {
            setOnClickListener {
                exitNow()
            }
        }

        // Must come before any path that can show a Say, such as the quest fetch below.
        addSayingView()

        // With nothing stored, the default is CameraKit; any stored value other than "CAMERAKIT"
        // selects CameraX.
        val cameraModule = LocalStorage.get(this, "cameraModule") ?: "CAMERAKIT"

        FirebaseAnalytics.getInstance(this).setUserProperty("camera", cameraModule)

        cameraProxy = if (cameraModule == "CAMERAKIT") {
            CameraKitProxy(this, findViewById(R.id.camera), findViewById(R.id.camera_loading))
        } else {
            CameraXProxy(this, findViewById(R.id.camerax), findViewById(R.id.camera_loading))
        }

        cameraProxy.onCreate()

        // A quest id without a full quest is fetched from Firestore and handed to
        // PhotoQuestConsumer; with a full quest the card is shown right away.
        if (userQuest == null) {
            if (intent.getStringExtra("questId") != null) {
                FirestoreClient.ExpiringQuest(Authenticator.uid(), intent.getStringExtra("questId")).toMaybe<ExpiringQuest>().subscribe({
                    PhotoQuestConsumer(this).accept(it)
                }, {
                    Log.e("CameraQuestActivity", it.message)
                }).addTo(pauseDisposable)
            }
        } else {
            addQuestPopupView()
        }

        findViewById<CardView>(R.id.capture).apply {
            setOnClickListener(::onCaptureClick)
        }

        // Limits the loading animation to the part between 16.9% and 69% of its progress.
        loadingIconView.setMinAndMaxProgress(0.169f, 0.690f)

        getUser {
            currentEnergyValueView.text = it.dust.toString()
        }

        // Binding gives the share button access to MainService; it is undone in onDestroy.
        bindService(Intent(this, MainService::class.java), this, Context.BIND_AUTO_CREATE)

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "QuestActivity", null)
    }

    override fun onDestroy() {
        // Covers leaving without the cancel or tick buttons, for example with Back, so the exit
        // animation and stat cleanup still run.
        if (!isClosing) {
            exitNow()
        }

        // Cleared before the camera is torn down, so pending capture or upload callbacks stop
        // reaching this activity.
        destroyDisposable.clear()
        cameraProxy.onDestroy()
        unbindService(this)

        super.onDestroy()
    }

    override fun onPause() {
        cameraProxy.onPause()
        pauseDisposable.clear()

        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        cameraProxy.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()

        // Hides the system bars again on each resume, because the immersive flags can be reset
        // while the activity is paused.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        // Subscribed on every resume and cleared on every pause, so exactly one subscription is
        // active while the activity is resumed.
        userUpdates.onMainThread(::updateUserViews).addTo(pauseDisposable)

        cameraProxy.onResume()
    }

    override fun onServiceConnected(className: ComponentName, service: IBinder?) {
        // The binder must be MainService.LocalBinder; any other binder throws a ClassCastException
        // here.
        mService = (service as MainService.LocalBinder).getService()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        mService = null
    }

    override fun onStart() {
        super.onStart()
        // Forwards onStart to the camera proxy, as every other lifecycle callback here does.
        cameraProxy.onStart()
    }

    override fun onStop() {
        super.onStop()
        cameraProxy.onStop()
    }
}
