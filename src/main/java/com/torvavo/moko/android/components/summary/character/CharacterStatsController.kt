/*
 * Shows the current user's public character attributes as progress rows and refreshes those rows
 * when values change. requestView inflates the outer layout once, asynchronously, then looks up
 * the user and inflates one row per attribute. Each row gets an icon, text and a percentage, and
 * is recorded in views by type. update uses that map to rewrite only rows whose values differ.
 * Every subscription goes into one CompositeDisposable, which onDestroy clears.
 */
package com.torvavo.moko.android.components.summary.character

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import com.torvavo.moko.R
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.asyncInflate
import com.torvavo.moko.user.User
import com.torvavo.moko.user.getUser
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class CharacterStatsController(val context: Context) {

    /**
     * Collects the user lookup and every row inflation subscription so onDestroy can drop them
     * together.
     */
    private val disposable = CompositeDisposable()

    private var viewHolder: View? = null

    /**
     * Only these five types are shown and compared, in this order.
     */
    internal val publicCharacters = listOf(
            CharacterType.HAPPINESS,
            CharacterType.FUN,
            CharacterType.ADVENTURE,
            CharacterType.FOOD,
            CharacterType.AFFECTION
    )

    /**
     * Filled as rows finish inflating; update finds nothing to rewrite for a type whose row is not
     * stored yet.
     */
    internal var views = HashMap<CharacterType, View?>()

    fun onDestroy() = disposable.clear()

    /**
     * The cached view is returned when present; otherwise the view is inflated, cached and then
     * passed to fn.
     */
    fun requestView(fn: (View) -> Unit) {
        if (viewHolder != null) {
            fn(viewHolder!!)
        } else {
            inflateView {
                viewHolder = it
                fn(it)
            }
        }
    }

    private fun inflateView(fn: (View) -> Unit) {
        val asyncInflater = AsyncLayoutInflater(context)
        asyncInflater.inflate(R.layout.summary_character_stat, null, object : AsyncLayoutInflater.OnInflateFinishedListener {
            override fun onInflateFinished(view: View, resid: Int, group: ViewGroup?) {
                setupInflatedView(view)
                fn(view)
            }
        })
    }

    private fun setupInflatedView(view: View) {
        val container = view.findViewById<LinearLayout>(R.id.personality_container)
        getUser { user ->
            user.character.let { userCharacter ->
                val characterAttributes = publicCharacters
                        .mapNotNull { key -> userCharacter.getAttribute(key)}
                characterAttributes.forEachIndexed{ index, attribute ->
                    asyncInflate(context, R.layout.summary_character_stat_element).subscribe(Consumer {
                        it.findViewById<CircleImageView>(R.id.avatar)?.setImageResource(attribute.type.iconResource())
                        it.findViewById<TextView>(R.id.title)?.text = attribute.type.name
                        it.findViewById<TextView>(R.id.subtitle)?.text = attribute.type.description
                        it.findViewById<TextView>(R.id.progressBar_left_value)?.text = attribute.verboseValue()
                        // The percent is rounded up: a value of 0.423 gives 42.3, ceil makes it
                        // 43, and the text shows 43%.
                        it.findViewById<TextView>(R.id.progressBar_right_value)?.text = "${(Math.ceil(attribute.value.times(100).toDouble()).toFloat()).toInt()}" + "%"
                        // The progress bar works on a finer scale than whole percent
                        it.findViewById<ProgressBar>(R.id.progressBar)?.progress = (attribute.value * 100 * 1000).toInt()
                        // The last entry shows no separator below it
                        if (index == characterAttributes.size - 1) {
                            // Because index counts over the filtered list, the separator is hidden
                            // on the last shown attribute.
                            it.findViewById<View>(R.id.separator)?.visibility = View.GONE
                        }
                        // Stored so update can rewrite this row later.
                        views[attribute.type] = it
                        container.addView(it)
                    }).addTo(disposable)
                }
            }
        }.addTo(disposable)
    }

    /**
     * Nothing happens until the outer view exists; user supplies the new values and currentUser
     * the ones to compare against.
     */
    fun update(user: User, currentUser: User) {
        if (viewHolder == null) return
        val changedAttributes = publicCharacters
                .filter { key ->
                    return@filter user.character.getAttribute(key)?.value != currentUser.character.getAttribute(key)?.value
                }

        changedAttributes.forEach { attributeType ->
            val view = views[attributeType]
            // Types without a stored row, or with no attribute in the new user, are skipped.
            view?.let { v ->
                user.character.getAttribute(attributeType)?.let {
                    v.findViewById<TextView>(R.id.progressBar_left_value)?.text = it.verboseValue()
                    v.findViewById<TextView>(R.id.progressBar_right_value)?.text = "${(Math.ceil(it.value.times(100).toDouble()).toFloat()).toInt()}" + "%"
                    // Uses the same scale as setup, so a value of 0.5 becomes 50000.
                    v.findViewById<ProgressBar>(R.id.progressBar)?.progress = (it.value * 100 * 1000).toInt()

                }
            }
        }
    }
}
