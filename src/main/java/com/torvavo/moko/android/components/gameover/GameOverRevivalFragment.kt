/*
 * Runs the revival screen shown after game over, where the player writes a message to try to earn
 * a revival. On click, the text is flattened to one line, trimmed and length-checked, then posted
 * as JSON to a sentiment endpoint. The returned score plus any interest bonuses is normalized,
 * stored in the player's game-over document in Firestore, and emitted on eventDispatcher. onResume
 * watches that same document to relabel the button with attempts left and to leave the screen once
 * the remote-config limit is reached.
 */
package com.torvavo.moko.android.components.gameover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.google.android.material.button.MaterialButton
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torvavo.moko.ConfigConstant
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.android.components.authentication.Authenticator
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.user.User
import com.torvavo.moko.user.getBlockingUser
import com.torvavo.moko.user.getUser
import io.reactivex.subjects.Subject
import org.json.JSONObject

class GameOverRevivalFragment : ReactiveFragment() {
    lateinit var editTextView: EditText
    lateinit var saveButtonView: MaterialButton
    lateinit var loadingBar: ProgressBar
    private val server = "https://functions.example/sentiment"
    /**
     * Cached so onCreateView returns the same inflated view when called again, which keeps the
     * lateinit view fields pointing at the views on screen.
     */
    private var rootView: View? = null

    var eventDispatcher: Subject<GameOverEvent>? = null

    /**
     * Called from HTTP callbacks, so the UI changes are posted to handler; it also restores the
     * button hidden by onSend.
     */
    private fun onError(e: Exception) {
        handler.post {
            Toast.makeText(context, "Oh no, error occurred. Try again?", Toast.LENGTH_SHORT).show()
            saveButtonView.visibility = View.VISIBLE
            loadingBar.visibility = View.GONE
            Crashlytics.logException(e)
        }
    }

    private fun onSend(message: String) {
        // The length is measured after the click listener has normalized the text, so padding with
        // blank lines does not count; short messages never reach the network.
        if (message.length < 20) {
            Toast.makeText(context, "I believe you can do better...", Toast.LENGTH_SHORT).show()
            return
        }

        // Hiding the button while the request runs stops repeat sends; INVISIBLE keeps its layout
        // space so the spinner replaces it in place.
        saveButtonView.visibility = View.INVISIBLE
        loadingBar.visibility = View.VISIBLE

        // The message is quoted and escaped so it stays a valid JSON string
        HttpExtensions.postJson(server, """{
                 "message": ${JSONObject.quote(message)}
                }""",
                { result ->
                    Logger.d(result)

                    try {
                        val jsonObject = JSONObject(result)
                        val score = jsonObject.getDouble("score")

                        // Each interest whose name occurs in the message, ignoring case, adds
                        // 0.05; two matching interests add 0.1.
                        val bonusSum = getBlockingUser().interests.map { interest ->
                            if (message.contains(interest.name, true)) {
                                0.05
                            } else {
                                0.0
                            }
                        }.sum()

                        val finalScore: Double = score + bonusSum
                        // Maps -0.6 to 0 and 1.0 to 1 linearly, with no clamping; for example
                        // score 0.2 plus bonus 0.1 gives (0.3 + 0.6) / 1.6 = 0.5625.
                        val valueFromZeroToOne: Double = (finalScore.toFloat() - (-0.6)) / 1.6
                        // The attempt is written to Firestore before the event is emitted.
                        registerRevivalAttempt(message, score, finalScore, valueFromZeroToOne)

                        eventDispatcher?.onNext(SentimentReady(message, valueFromZeroToOne))

                        handler.post {
                            editTextView.text.clear()
                        }

                    } catch (e: Exception) {
                        onError(e)
                    }
                },
                { e ->
                    onError(e)
                }
        )
    }

    private fun registerRevivalAttempt(message: String, score: Double, finalScore: Double, normalizedScore: Double) {
        // Without a gameOverId nothing is recorded. arrayUnion adds the entry only if an equal
        // element is not already in the array.
        val gameOverId = getBlockingUser().gameOverId ?: return
        val revivalEntry = GameOverRevival(RevivalTypeCode.POEM, message, score, finalScore, normalizedScore)
        FirebaseFirestore.getInstance().document("users/${Authenticator.uid()}/game_over/$gameOverId").update("revivals", FieldValue.arrayUnion(revivalEntry))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView != null) {
            return rootView
        }

        rootView = inflater.inflate(R.layout.fragment_game_over_revival, container, false)

        rootView?.let {
            editTextView = it.findViewById(R.id.messageField)
            saveButtonView = it.findViewById(R.id.saveButton)
            loadingBar = it.findViewById(R.id.loadingBar)
        }

        // Newlines and carriage returns become spaces before trimming, so the message is sent as a
        // single line.
        saveButtonView.setOnClickListener {
            val normalizedContent = editTextView.text.toString()
                    .replace('\n', ' ')
                    .replace('\r', ' ')
                    .trim()
            onSend(normalizedContent)
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()

        getUser().subscribe({ user ->
            user.gameOverId?.let {
                val disposable = GameOverFirestoreClient.observeGameOverInstance(user.uid, it).subscribe { gameOver ->

                    if (!gameOver.revivals.isEmpty()) {
                        // With one revival recorded, the label reads "Save (2 attempts left)";
                        // "attempt" stays singular when one attempt is left.
                        val attemptsLeft = 3 - gameOver.revivals.size
                        val plural = if (attemptsLeft > 1) "s" else ""
                        saveButtonView.text = "Save ($attemptsLeft attempt${plural} left)"
                    } else {
                        saveButtonView.text = "Save"
                    }

                    loadingBar.visibility = View.GONE
                    saveButtonView.visibility = View.VISIBLE

                    val maxRevivalAttempts = FirebaseRemoteConfig.getInstance().getLong(ConfigConstant.maxRevivalAttempts)
                    // Once the stored revivals reach the limit from remote config, the fragment
                    // pops itself off the back stack.
                    if (gameOver.revivals.size >= maxRevivalAttempts) {
                        activity?.supportFragmentManager?.popBackStack()
                    }
                }

                // Disposed on pause, so each resume opens exactly one fresh subscription.
                disposeOnPause(disposable)
            }
        }, { err ->
            Crashlytics.logException(err)
        })

        // Times the cache lookup and logs the elapsed milliseconds; only a cache hit updates
        // Store.
        val start = System.currentTimeMillis()
        User.getFromCache(Authenticator.uid()) { result ->
            val end = System.currentTimeMillis()
            if (result != null) {
                Logger.d("${end - start} ms")
                Logger.i("User set from cache")
                Store.setUser(result)
            }
        }
    }
}
