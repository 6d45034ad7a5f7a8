/*
 * Turns user and quest updates into Android notifications, each throttled per group tag. register
 * subscribes to user updates and to quest updates. For each user update it builds at most one
 * low-stat notification plus a dust-silo alert. For an expiring quest it fetches the quest
 * document once and builds a quest notification. Every notification goes through notify, which
 * keeps a per-tag "latching" timestamp in SharedPreferences so a tag can post again only after its
 * wait window. unregister drops all subscriptions made by register.
 */
package com.torvavo.moko.android.service.notifications

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.crashlytics.android.Crashlytics
import com.torvavo.moko.BootService
import com.torvavo.moko.Clock
import com.torvavo.moko.userQuestsUpdates
import com.torvavo.moko.userUpdates
import com.torvavo.moko.android.components.quest.Quest
import com.torvavo.moko.android.components.quest.ResolvedUserQuest
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest
import com.torvavo.moko.android.service.notifications.quests.QuestNotifications
import com.torvavo.moko.android.service.notifications.stats.LowAdventurousNotifications
import com.torvavo.moko.android.service.notifications.stats.LowAffectionNotifications
import com.torvavo.moko.android.service.notifications.stats.LowFoodNotifications
import com.torvavo.moko.android.service.notifications.stats.LowFunNotifications
import com.torvavo.moko.android.service.notifications.stats.LowHappinessNotifications
import com.torvavo.moko.components.character.CharacterAttribute
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.flat
import com.torvavo.moko.firebase.FirestoreClient
import com.torvavo.moko.user.NotificationsFrequency
import com.torvavo.moko.user.blockingUser
import io.reactivex.Maybe
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

/**
 * NotificationDispatcher is the main notification service responsible for pulling user paramters
 * or system event and creating notifiactions out of them.
 */
class NotificationDispatcher(private val mContext: Context) {
    /**
     * Holds every subscription from register, including the one-shot quest fetches.
     */
    private val disposables = CompositeDisposable()

    fun register() {
        userUpdates { user ->
            val notification = when {
                CharacterAttribute.CRITICAL.contains(user.character.adventurous.value) -> {
                    LowAdventurousNotifications(mContext, user)
                }
                CharacterAttribute.CRITICAL.contains(user.character.happiness.value) -> {
                    LowHappinessNotifications(mContext, user)
                }
                CharacterAttribute.CRITICAL.contains(user.character.affection.value) -> {
                    LowAffectionNotifications(mContext, user)
                }
                CharacterAttribute.CRITICAL.contains(user.character.hungriness.value) -> {
                    LowFoodNotifications(mContext, user)
                }
                CharacterAttribute.CRITICAL.contains(user.character.entertainment.value) -> {
                    LowFunNotifications(mContext, user)
                }
                else -> null
            }

            notification?.let {
                notify(
                    mContext,
                    it,
                    user.preferences.notificationsFrequency
                )
            }

            // Matches only when dustCilo is exactly 10; any other value, including one above 10,
            // posts nothing.
            if (user.dustCilo == 10) {
                notify(
                    mContext,
                    UserPropertiesNotifications.dustSiloFull(mContext),
                    user.preferences.notificationsFrequency
                )
            }
        }.addTo(disposables)

        // Takes only the first ExpiringQuest expiring before the last millisecond of the day two
        // days from now; at 09:00 on day D the cutoff is the end of day D+2.
        userQuestsUpdates { quests ->
            quests.filterIsInstance<ExpiringQuest>()
                .firstOrNull { it.expiration.before(
                    Clock.now().plusDays(2).millisOfDay().withMaximumValue().toDate()
                ) }?.let { expiringQuest ->
                    val questDocument = FirestoreClient.Quest(expiringQuest.questId)
                    // A Maybe emits one terminal event, so only the first snapshot counts: the
                    // quest on success, completion when the document is missing, or an error.
                    // After that event the emitter disposes itself, which runs setCancellable and
                    // removes the listener.
                    Maybe.create<Quest> { f ->
                        val registration = questDocument.addSnapshotListener { snapshot, exception ->
                            if (exception != null) f.onError(exception)
                            else {
                                if ((snapshot?.exists()).flat()) {
                                    try {
                                        // A null from toObject becomes an exception through !!,
                                        // and the catch sends it, like any conversion failure, to
                                        // onError.
                                        val quest = snapshot?.toObject(Quest::class.java)!!
                                        f.onSuccess(quest)
                                    } catch (e: Exception) {
                                        f.onError(e)
                                    }
                                } else {
                                    // A missing document is logged and completes without any
                                    // notification.
                                    Crashlytics.log("${questDocument.path} does not exist")
                                    f.onComplete()
                                }
                            }
                        }
                        f.setCancellable { registration.remove() }
                    }.subscribe({ quest ->
                        notify(
                            mContext,
                            QuestNotifications(mContext, ResolvedUserQuest(quest, expiringQuest)),
                            blockingUser.preferences.notificationsFrequency
                        )
                    }, { e -> Crashlytics.logException(e) }).addTo(disposables)
                }
        }.addTo(disposables)
    }

    fun unregister() {
        // clear, unlike dispose, leaves the composite reusable, so register can run again after
        // unregister.
        disposables.clear()
    }

    companion object {
        /**
         * notify posts [notification] for [context] unless one with the same group tag was
         * already sent within the latching period.
         */
        fun notify(
            context: Context,
            notification: NotificationComposite,
            userFrequencyPreference: NotificationsFrequency
        ) {
            val groupTag = notification.groupTag
            // The window is at least 4 hours plus scaled priority hours; with hours 6 and
            // multiplier 1.5 it is 4 + 9 = 13 hours.
            val waitHours = 4 + (notification.priorityLevel.hours * userFrequencyPreference.multiplier).roundToLong()

            // Maps each group tag to the earliest time in millis that the tag may post again.
            val prefs = context.getSharedPreferences("latching", Context.MODE_PRIVATE)

            // A tag with no stored value reads as 0, so its first notification passes. The latch
            // is stored before the preference check, so the window advances even when
            // notifications are off.
            if (prefs.getLong(groupTag, 0L) < Clock.now().millis) {
                prefs.edit()
                    .putLong(groupTag, Clock.now().millis + TimeUnit.HOURS.toMillis(waitHours))
                    .apply()

                if (userFrequencyPreference != NotificationsFrequency.NO_NOTIFICATIONS) {
                    // groupId is the notification id, so a later post with the same id replaces
                    // the shown one.
                    NotificationManagerCompat.from(context).notify(notification.groupId, notification.notification)
                }

                // The in-app expression is queued whenever the latch passes, whatever the
                // notification preference.
                notification.presentable?.let { p -> p.presentLater(context) }
            }
        }
    }
}
