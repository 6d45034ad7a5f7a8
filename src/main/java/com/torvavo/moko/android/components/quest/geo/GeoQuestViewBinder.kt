/*
 * Builds and wires up one geo-quest card in a RecyclerView list: it fills the poster, a randomly
 * chosen title, the expiry text and the reward badges, then attaches click handlers. bindView is
 * the only public entry point and must run on the main thread, because it writes straight to the
 * views cached by ViewHolder. Tapping the confirm button starts a location check through
 * GeoQuestHandler. A positive result records the quest for the current user, queues the reward
 * events and plays celebration animations. A negative result shows a toast based on the distance
 * and plays disappointed animations.
 */
package com.torvavo.moko.android.components.quest.geo

import android.content.Intent
import android.net.Uri
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.torvavo.moko.BootService
import com.torvavo.moko.Clock
import com.torvavo.moko.Command
import com.torvavo.moko.GlideApp
import com.torvavo.moko.R
import com.torvavo.moko.android.components.quest.queue.GeoQuest
import com.torvavo.moko.android.service.location.Location
import com.torvavo.moko.components.actions.GeoQuestSuccess
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.keep
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.getUser
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import com.crashlytics.android.Crashlytics

class GeoQuestViewBinder {

    /**
     * Plays the happy face together with one body animation picked at random from five, so
     * repeated successes do not always look the same.
     */
    private fun completedQuestAnimations () {
        FaceAnimation.HappySurprise.play()
        listOf(
                BodyAnimation.EXCITEMENT,
                BodyAnimation.VICTORY,
                BodyAnimation.DANCING,
                BodyAnimation.SPIN,
                BodyAnimation.MACARENA
        ).random().play()
    }

    /**
     * Each entry guarded by given is tied to one place type, and listOfNotNull drops the entries
     * that do not apply. The unconditional lines are always candidates, and random() picks
     * uniformly from whatever remains, so every matching type adds more weight to its own lines.
     * For example, a place whose types are only ["park"] draws from the general lines plus the two
     * park lines. When keep returns null, the bare place name is used as the title.
     */
    private fun generateNameByType (place: GeoQuest.GeoQuestPlace): CharSequence {
        return listOfNotNull(
                "Let's go to ${place.name}?",
                "I heard ${place.name} is quite nice!",
                "I heard drinks at ${place.name} are nice!" given place.types.contains("cafe"),
                "Let's grab a drink at ${place.name}!" given place.types.contains("cafe"),
                "Coffee, tea? ${place.name}!" given place.types.contains("cafe"),
                "Something tasty at ${place.name}?" given place.types.contains("cafe"),
                "Let's get a pastry from ${place.name}!" given place.types.contains("bakery"),
                "I love pastries! ${place.name}?" given place.types.contains("bakery"),
                "Let's get some bread from ${place.name}?" given place.types.contains("bakery"),
                "I want to see some animals at ${place.name}!" given place.types.contains("zoo"),
                "Let's go to ${place.name}! 🐒" given place.types.contains("zoo"),
                "I want to see monkeys at ${place.name}! 🐒" given place.types.contains("zoo"),
                "Let's read a book at ${place.name}" given place.types.contains("book_store"),
                "I feel like reading a book at ${place.name}" given place.types.contains("library"),
                "Let's buy a new book? I heard ${place.name} is nice" given place.types.contains("book_store"),
                "Do you like fishes? ${place.name} has some!" given place.types.contains("aquarium"),
                "Let's have fun! ${place.name} is waiting!" given place.types.contains("amusement_park"),
                "I feel art at ${place.name} is exciting!" given place.types.contains("art_gallery"),
                "Have you seen art at ${place.name}?" given place.types.contains("art_gallery"),
                "Let's have a date! ${place.name}?" given place.types.contains("art_gallery"),
                "Cake time at ${place.name}?" given place.types.contains("cafe"),
                "Time to get some exercise at ${place.name}!" given place.types.contains("gym"),
                "Do you even lift? Let's go to ${place.name}!" given place.types.contains("gym"),
                "Bro, do you even lift? ${place.name} is calling!" given place.types.contains("gym"),
                "I need some yoga! ${place.name} is calling!" given place.types.contains("gym"),
                "Do we need a haircut? ${place.name} seems nice!" given place.types.contains("hair_care"),
                "I like sports! Let's go to ${place.name}" given place.types.contains("stadium"),
                "Time to study! ${place.name}" given place.types.contains("school"),
                "I've never seen a school, let's visit ${place.name}?" given place.types.contains("school"),
                "Oh, I love greens! Let's go to ${place.name}!" given place.types.contains("park"),
                "Time to breath some fresh air at ${place.name}!" given place.types.contains("park"),
                "Let's walk to ${place.name}?",
                "I feel like going to ${place.name}!",
                "Can we go to ${place.name}?",
                "Have you been to ${place.name}?",
                "${place.name} looks interesting! Let's check out?",
                "Take me to ${place.name} \uD83D\uDE47\u200D♀️",
                "Adventure time calls ${place.name}! \uD83D\uDE46\u200D♀️",
                "It's museum time at ${place.name}!" given place.types.contains("museum"),
                "Do they have dinosaurs at ${place.name}?" given place.types.contains("museum"),
                "Let's see old stuff at ${place.name}!" given place.types.contains("museum"),
                "Night at ${place.name}?" given place.types.contains("museum"),
                "I like a nice day out to ${place.name}",
                "${place.name}? \uD83D\uDE46\u200D♀️\uD83D\uDC4C",
                "${place.name}? Let's go for a walk!",
                "Time for an exercise! ${place.name} calls!",
                "Let's go together to ${place.name} \uD83D\uDE46\u200D♀️",
                "I want to go to ${place.name}...",
                "Show me your world! What's ${place.name}?",
                "Show me real world! Let's go to ${place.name}!",
                "I am curious about ${place.name}!",
                "What time is it? Time for ${place.name}!",
                place.name,
                "My destiny is calling me to ${place.name}"
        ).random().keep(0.90f) ?: place.name
    }

    /**
     * Builds the poster URL from the photo reference and the coordinates and logs it. A null ref
     * is written into the template as the text "null". Glide centre-crops the image and caches the
     * fetched source data on disk (DiskCacheStrategy.DATA). It applies encodeQuality(62) and
     * cross-fades into the view.
     */
    private fun loadPoster (location: Location, ref: String?, dest: ImageView) {
        val url = "https://map-images.example/loadGoogleMapImage?ref=${ref}&lat=${location.latitude}&lon=${location.longitude}"
        Logger.d(url)
        GlideApp.with(dest.context)
                .load(url)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .encodeQuality(62)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(dest)
    }

    /**
     * Every visible property is set again on each call, including the confirm button state and
     * badge visibility. A recycled holder can arrive still showing "Checking..." or badges from
     * the quest it displayed before. The first photo reference is used, or null when the place has
     * no photos.
     */
    fun bindView (geoQuest: GeoQuest, holder: ViewHolder) {
        loadPoster(geoQuest.place.location, geoQuest.place.photos.firstOrNull(), holder.posterView)

        holder.title.text = generateNameByType(geoQuest.place)

        // Resets the confirm button to its idle state; hideLoading below applies the same three
        // settings.
        holder.confirmProgress.visibility = View.GONE
        holder.confirmIcon.visibility = View.VISIBLE
        holder.confirmTextView.text = "I am here!"
        val expirationMilliseconds = geoQuest.expiration.time
        val nowMilliseconds = Clock.now().millis
        // MINUTE_IN_MILLIS is the smallest unit shown. For example, an expiry 30 minutes after now
        // reads "Expires in 30 minutes", and a past expiry reads as "… ago".
        val timeSpan = DateUtils.getRelativeTimeSpanString(expirationMilliseconds, nowMilliseconds, DateUtils.MINUTE_IN_MILLIS)
        holder.expiration.text = "Expires $timeSpan"

        // A zero or negative energy reward hides the whole energy container rather than showing
        // "+0".
        if (geoQuest.rewards.energy > 0) {
            holder.energyContainerView.visibility = View.VISIBLE
            holder.energyTextView.text = "+${geoQuest.rewards.energy}"
        } else {
            holder.energyContainerView.visibility = View.GONE
        }

        if (geoQuest.rewards.experience > 0) {
            holder.experienceView.visibility = View.VISIBLE
            holder.experienceView.text = "+${geoQuest.rewards.experience} EXP"
        } else holder.experienceView.visibility = View.GONE

        // One icon slot per character reward; extra rewards beyond the available slots are not shown
        val characterMutationsView: ViewGroup = holder.characterMutationsView
        // Only children that are CircleImageView count as slots; any other child of the container
        // is skipped.
        val mutationViews = (0 until characterMutationsView.childCount).mapNotNull {
            characterMutationsView.getChildAt(it) as? CircleImageView
        }
        // All slots are hidden first, so slots filled for an earlier quest on this recycled holder
        // do not remain visible.
        mutationViews.forEach {
            it.visibility = View.GONE
        }
        // take() caps the rewards at the number of slots, which keeps mutationViews[i] within
        // bounds.
        geoQuest.rewards.characterMutation.take(mutationViews.size).mapIndexed { i, mutation ->
            val char = mutationViews[i]
            char.setImageResource(mutation.characters.iconResource())
            char.visibility = View.VISIBLE
        }

        // The click listener captures this geoQuest, so a rebind replaces it with the new quest's
        // coordinates.
        holder.openMapsView.setOnClickListener {
            val lat = geoQuest.place.location.latitude
            val lng = geoQuest.place.location.longitude
            val place = "${lat},${lng}"
            // Example: latitude 51.5 and longitude -0.1 give "geo:51.5,-0.1?q=51.5,-0.1".
            val geoUri = "geo:$place?q=$place"
            val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(geoUri))
            // resolveActivity returns null when no installed app handles geo: URIs; in that case
            // the same coordinates open as a web maps URL instead.
            if (mapIntent.resolveActivity(it.context.packageManager) != null) {
                it.context.startActivity(mapIntent)
            } else {
                val internetIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?q=${place}"))
                it.context.startActivity(internetIntent)
            }
        }

        // This is shared by all three subscription callbacks, so the button returns to idle
        // however the check ends.
        val hideLoading = {
            holder.confirmProgress.visibility = View.GONE
            holder.confirmIcon.visibility = View.VISIBLE
            holder.confirmTextView.text = "I am here!"
        }

        // A visible progress bar means a check is already running. Returning early stops repeated
        // taps from starting parallel checks and granting rewards twice.
        holder.confirmView.setOnClickListener { view ->
            if (holder.confirmProgress.visibility == View.VISIBLE) return@setOnClickListener
            holder.confirmProgress.visibility = View.VISIBLE
            holder.confirmIcon.visibility = View.GONE
            holder.confirmTextView.text = "Checking..."
            // observeOn moves the callbacks to the main thread, because they touch views and show
            // toasts. The first lambda receives the result, the second receives an error, and the
            // third runs on completion and reports a possible GPS problem.
            GeoQuestHandler.checkIfUserIsAt(geoQuest, view.context)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        if (result.result) {
                            // Rewards are emitted only inside the CompleteQuest callback, after
                            // the quest has been recorded for this user's uid. hideLoading below
                            // is called right after getUser is invoked and does not wait for these
                            // callbacks.
                            getUser { user ->
                                GeoQuestFirestoreClient.CompleteQuest(user.uid, geoQuest) {
                                    geoQuest.rewards.let {
                                        // The experience and energy events are queued only for
                                        // positive amounts, which matches the badges shown on the
                                        // card. Every character mutation is queued, with its
                                        // amount passed as it stands.
                                        if (it.experience > 0) Command.userMutationQueue.emit(ExperiencePointsMutationEvent(it.experience, ExperiencePointsMutationEvent.MutationSource.GEO_QUEST))
                                        // The energy event is given the same MutationSource value
                                        // as the experience event.
                                        if (it.energy > 0) Command.userMutationQueue.emit(EnergyMutationEvent(it.energy, ExperiencePointsMutationEvent.MutationSource.GEO_QUEST))
                                        it.characterMutation.forEach {
                                            Command.userMutationQueue.emit(CharacterMutationEvent(it.characters, it.amount))
                                        }
                                    }

                                    // After the rewards, the success action is offered to the
                                    // actions store, the success is logged to analytics, and the
                                    // celebration animations play.
                                    BootService.actionsStore.offer(GeoQuestSuccess(geoQuest))
                                    EventsTracker.logEvent(view.context, AnalyticsEventType.GEO_QUEST_SUCCESS)
                                    completedQuestAnimations()
                                }
                            }
                        } else {
                            val distance = result.distance
                            fun getMessage (): String {
                                // The checks run top-down, so each boundary belongs to the first
                                // branch that matches. A distance of exactly 1000 hits the ">=
                                // 1000" branch, 600 hits the third, 200 hits the fourth, and 150
                                // falls through to the last message.
                                if (distance >= 2000) {
                                    return "Haha, no! We are quite far from ${geoQuest.place.name}"
                                } else if (distance >= 1000) {
                                    return "We are quite far from ${geoQuest.place.name}..."
                                } else if (distance in 600..1000) {
                                    return "We still have 10 minutes walk until ${geoQuest.place.name}..."
                                } else if (distance in 200..600) {
                                    return  "Oh, we are quite close! But not there yet..."
                                } else {
                                    return "I can almost see it! Let's get a bit closer!"
                                }
                            }

                            Toast.makeText(view.context, getMessage(), Toast.LENGTH_LONG).show()
                            // Plays one of three disapproving body animations at random, alongside
                            // the unsatisfied face.
                            listOf(
                                    BodyAnimation.LOOKING_BEHIND,
                                    BodyAnimation.DISAPPROVING,
                                    BodyAnimation.ARM_GUESTURE
                            ).random().play()
                            FaceAnimation.CutelyUnsatisfied.play()

                            EventsTracker.logEvent(view.context, AnalyticsEventType.GEO_QUEST_FAIL)
                        }
                        hideLoading()
                    }, {
                        // After an error, the button is reset before the exception is reported to
                        // Crashlytics and printed.
                        hideLoading()
                        Crashlytics.logException(it)
                        it.printStackTrace()
                        Toast.makeText(view.context, "Oh, no - an error occurred! That lazy developers can't fix bugs!", Toast.LENGTH_LONG).show()
                    }, {
                        // The completion callback resets the button and shows the GPS hint toast.
                        hideLoading()
                        Toast.makeText(view.context, "Oh no! I can't see if you are here... Is your GPS switched on?", Toast.LENGTH_LONG).show()
                    })
        }
    }

    /**
     * Each view is looked up once per holder, so bindView can rebind a recycled card without
     * searching the view tree again.
     */
    class ViewHolder(val view: View, private val rewardRecyclePool: RecyclerView.RecycledViewPool? = null): RecyclerView.ViewHolder(view) {
        val posterView: ImageView = view.findViewById(R.id.geo_poster)
        val expiration: TextView = view.findViewById(R.id.geo_expiration)
        val title: TextView = view.findViewById(R.id.geo_title)

        val openMapsView: LinearLayout = view.findViewById(R.id.geo_open_maps)
        val confirmView: LinearLayout = view.findViewById(R.id.geo_confirm)
        val confirmTextView: TextView = view.findViewById(R.id.geo_confirm_textview)
        val confirmIcon: ImageView = view.findViewById(R.id.geo_confirm_icon)
        val confirmProgress: ProgressBar = view.findViewById(R.id.geo_confirm_progress)

        val experienceView: TextView = view.findViewById(R.id.experience_view)
        val energyContainerView: LinearLayout = view.findViewById(R.id.energy_container_view)
        val energyTextView: TextView = view.findViewById(R.id.energy_view)
        /**
         * The child count of this container sets how many character rewards a card can show.
         */
        val characterMutationsView: LinearLayout = view.findViewById(R.id.character_mutations)
    }

}
