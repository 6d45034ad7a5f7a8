package com.torvavo.moko.android

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler

import androidx.camera.camera2.Camera2Config
import androidx.camera.core.a1
import androidx.lifecycle.i_2
import androidx.lifecycle.s

import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.d0
import com.google.firebase.firestore.k_2
import com.google.firebase.firestore.o
import com.google.firebase.firestore.p
import com.google.firebase.firestore.q
import com.google.firebase.firestore.v
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.f_2
import com.torvavo.moko.BootService
import com.torvavo.moko.Clock
import com.torvavo.moko.Command
import com.torvavo.moko.ExecutionContext
import com.torvavo.moko.Report
import com.torvavo.moko.Store
import com.torvavo.moko.allQuests
import com.torvavo.moko.defaultConfig
import com.torvavo.moko.executor
import com.torvavo.moko.firestoreRegistrations
import com.torvavo.moko.userQuestsUpdates
import com.torvavo.moko.userUpdates
import com.torvavo.moko.android.components.authentication.AuthenticationActivity
import com.torvavo.moko.android.components.authentication.Authenticator
import com.torvavo.moko.android.components.chat.ChatClient
import com.torvavo.moko.android.components.chat.ChatContext
import com.torvavo.moko.android.components.chat.voice.VoiceChat
import com.torvavo.moko.android.components.quest.Quest
import com.torvavo.moko.android.components.quest.header.EnableUsageStatsFragment
import com.torvavo.moko.android.components.quest.queue.AppQuest
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest
import com.torvavo.moko.android.components.quest.queue.GeoQuest
import com.torvavo.moko.android.components.quest.queue.QuestTask
import com.torvavo.moko.android.components.quest.queue.SportsQuest
import com.torvavo.moko.android.components.room.MokoWear
import com.torvavo.moko.android.components.stats.StatsVisualHandler
import com.torvavo.moko.android.service.MainService
import com.torvavo.moko.android.service.location.Location
import com.torvavo.moko.android.service.location.LocationServices
import com.torvavo.moko.android.service.notifications.channels.ChatNotifications
import com.torvavo.moko.android.service.notifications.channels.DefaultNotification
import com.torvavo.moko.android.service.notifications.channels.ImportantAlertsNotification
import com.torvavo.moko.android.service.notifications.channels.QuestNotification
import com.torvavo.moko.android.service.notifications.channels.ServiceNotification
import com.torvavo.moko.android.service.notifications.channels.SpecialAlertsNotification
import com.torvavo.moko.components.actions.AppGoesBackground
import com.torvavo.moko.components.actions.AppGoesForeground
import com.torvavo.moko.components.analytics.AnalyticsReporter
import com.torvavo.moko.components.animation.face.FaceExpressionController
import com.torvavo.moko.components.animation.hair.HairController
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.isOlderThan
import com.torvavo.moko.extension.isRunningOnTestLab
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.toJSON
import com.torvavo.moko.firebase.FirestoreClient
import com.torvavo.moko.report.FirestoreReportClient
import com.torvavo.moko.schedules.LocalWorker
import com.torvavo.moko.user.User
import com.torvavo.moko.user.UserMutator
import com.torvavo.moko.user.UserPermissions
import com.torvavo.moko.user.events.LastSeenMutator
import com.torvavo.moko.user.events.LocationMutationEvent
import com.torvavo.moko.user.events.PermissionsMutationEvent
import com.torvavo.moko.user.getUser
import com.unity3d.player.UnityPlayer
import com.crashlytics.android.a as Crashlytics

import d.e.b.b.i.f_2 as OnFailureListener
import d.e.b.b.i.g_2 as OnSuccessListener
import d.e.f.e_2 as Gson
import d.e.f.x.a as TypeToken

import g.d.c0.a
import g.d.w

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeUnit

import l.b.a.b_2

class App : Application(), FirebaseAuth.a, i_2, a1.b_2 {
    private var analytics: FirebaseAnalytics? = null
    var isMinimized: Boolean = false
    var unityPlayer: UnityPlayer? = null
    private val userDisposable = a()
    private val lifecycleDisposable = a()
    private val handler = Handler()

    /**
     * Three kinds of error are reported to Crashlytics as a message string only; any other error
     * is reported with its full throwable.
     */
    init {
        g.d.i0.a.a { e ->
            when (e) {
                is g.d.d0.f_2 -> Crashlytics.a("Could not deliver exception: ${e.message}")
                is UnknownHostException -> Crashlytics.a("Unknown Host exception: ${e.message}")
                is SocketTimeoutException -> Crashlytics.a("RxJava Exception Handler: ${e.message}")
                else -> Crashlytics.a(e)
            }
        }
    }

    /**
     * The location flag is only ever raised here, never cleared. Voice and usageStats are always
     * replaced with the current grant state.
     */
    private fun checkPermissionsState(user: User): UserPermissions {
        val permission = LocationServices.isGranted(applicationContext)
        var s = user.permissions
        if (permission) s = s.copy(location = true)
        s = s.copy(voice = VoiceChat.hasPermissions(applicationContext))
        return s.copy(usageStats = EnableUsageStatsFragment.isGranted(applicationContext))
    }

    private fun fetchFCMTokens() {
        val firebaseAuth = FirebaseAuth.getInstance()
        val observable = firebaseAuth.b()
        // When this returns null, no token is written.
        observable?.let { c ->
            FirebaseInstanceId.k().b().a(OnSuccessListener<com.google.firebase.iid.a> { token ->
                o.g()
                    .a("cloud_token")
                    .b(c.j())
                    .a(mapOf(token.k() to token.a()), com.google.firebase.firestore.f0.c())
                    .a(OnFailureListener { it.printStackTrace() })
            }).a(OnFailureListener {
                Crashlytics.a(it)
                it.printStackTrace()
            })
        }
    }

    private fun onUserUpdated(user: User) {
        val lastSeenTime = user.last_seen.time

        // Users last seen more than six days ago trigger a quest fill. A failure is only reported
        // and does not stop the local updates below.
        if (b_2(lastSeenTime).isOlderThan(6L, TimeUnit.DAYS)) {
            FirestoreClient.FillQuestsForUser().b().a({}, {
                Crashlytics.a(Exception("onUserUpdated exception in App.kt"))
            }).addTo(userDisposable)
        }

        user.commitToLocalStorage(this)

        if (user.wear_v2 != Store.currentUser?.wear_v2) MokoWear.Wear(user, applicationContext)
        FaceExpressionController.ofUser(user)
        val lastHaircutTime = b_2(user.last_haircut.time)
        HairController.lengthFor(lastHaircutTime).play()
    }

    /**
     * analytics stays null until onCreate assigns it, and until then the safe calls do nothing.
     */
    private fun updateAnalytics(user: User) {
        analytics?.a("level", user.level.toString())
        analytics?.a("finished_intro", user.finishedIntro.toString())
        analytics?.a("dust", user.dust.toString())
        analytics?.a("notification_frequency", user.preferences.notificationsFrequency.name)
        analytics?.a("hungriness", user.character.hungriness.value.toString())
        analytics?.a("happiness", user.character.happiness.value.toString())
        analytics?.a("affection", user.character.affection.value.toString())
        analytics?.a("adventurous", user.character.adventurous.value.toString())
        analytics?.a("entertainment", user.character.entertainment.value.toString())
        // This falls back to "NOT_ACTIVE" when voiceAbility or its enabled flag is null.
        val voice = user.preferences.voiceAbility?.enabled?.toString() ?: "NOT_ACTIVE"
        analytics?.a("voice_chip", voice)
    }

    override fun getCameraXConfig(): a1 {
        return Camera2Config.a()
    }

    override fun onAuthStateChanged(auth: FirebaseAuth) {
        ExecutionContext.a(Runnable {
            Log.d("App", "onAuthStateChanged()")
            // Every per-user subscription below is added to userDisposable, and this call comes
            // before any of them are added.
            userDisposable.a()
            Crashlytics.a("authenticated", Authenticator.isAuthenticated())
            if (!Authenticator.isAuthenticated()) {
                Logger.d("Logging out...")
                // Listeners get empty quests before the stores are cleared.
                allQuests.emit(emptyMap())
                userQuestsUpdates.emit(emptyList())
                Store.cleanUp()
                LocalWorker.cancel()

                // "user" holds currentUserId, which onCreate reads to load a cached user.
                // "storable" holds the quest cache. Clearing both keeps the next user from seeing
                // this user's data.
                getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().apply()
                getSharedPreferences("latching", Context.MODE_PRIVATE).edit().clear().apply()
                getSharedPreferences("storable", Context.MODE_PRIVATE).edit().clear().apply()

                val intent = Intent(applicationContext, AuthenticationActivity::class.java)
                // NEW_TASK is required when starting an activity from an application context.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                // Returning here means no user listeners are set up while signed out.
                return@Runnable
            }

            analytics?.a(Authenticator.uid())

            userUpdates.invoke(::onUserUpdated).addTo(userDisposable)
            userUpdates.invoke(::updateAnalytics).addTo(userDisposable)

            getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit()
                .putString("currentUserId", FirebaseAuth.getInstance().b()!!.j())
                .apply()

            User.listen(Authenticator.uid())
             .a({
                 // The Store is updated before emitting, so subscribers that read Store see the
                 // new user.
                 Store.setUser(it)
                 userUpdates.emit(it)
             }) {
                 // PERMISSION_DENIED is reported as a message; any other failure is reported with
                 // its throwable. The same split is used for all quests and user quests.
                 if (it is p && it.a() == p.a.PERMISSION_DENIED) {
                     Crashlytics.a("[App] User Listener PERMISSION_DENIED")
                 } else {
                     Crashlytics.a(it)
                 }
             }.addTo(userDisposable)

            // All quests are cached locally for five days; the cache is purged when the remote "cacheAllQuests" value changes
            fun allQuests(): w<List<Quest>> {
                // The anonymous subclass keeps the full generic type, so Gson can rebuild
                // List<Quest> rather than a list of raw maps.
                val type = object : TypeToken<ExpiringStorable<List<Quest>>>() {}.type
                val c = FirestoreClient.AllQuests()

                try {
                    // If reading the remote value fails, the error is reported and the local cache
                    // is used as it is.
                    val remoteVersion = f_2.e().d("cacheAllQuests")

                    val storeId = "cacheAllQuests"
                    val localVersion = LocalStorage.get(applicationContext, storeId)

                    // Any difference from the stored value purges the cached quests and records
                    // the new value. This includes the first run, when nothing is stored yet.
                    if (localVersion != remoteVersion) {
                        Log.d("withCached", "$storeId expired - local value: ${localVersion} remote value: $remoteVersion")
                        LocalStorage.purge(applicationContext, c.d())
                        LocalStorage.store(applicationContext, storeId, remoteVersion)
                    } else {
                        Log.d("withCached", "$storeId cached - local value: ${localVersion} remote value: $remoteVersion")
                    }
                } catch (e: Exception) {
                    Crashlytics.a(e)
                }

                val cachedKey = c.d()
                val cachedSharedPrefs = applicationContext.getSharedPreferences("storable", Context.MODE_PRIVATE)
                val cached = cachedSharedPrefs.getString(cachedKey, null)?.let { cachedJson ->
                    try {
                        val parsed = Gson().a<ExpiringStorable<List<Quest>>>(cachedJson, type)

                        // An expired entry is ignored but left in place; the next fetch that
                        // returns quests overwrites it. A parse failure also falls back to
                        // fetching.
                        if (parsed.expiringAtEpoch > Clock.now().i()) {
                            parsed.element
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()

                        null
                    }
                }

                return cached?.let { w.b(it) }.orElse {
                    w.a<List<Quest>> { single ->
                        c.a().a(OnSuccessListener<d0> { res ->
                            val quests = res.d().mapNotNull { d ->
                                try {
                                    // A document that fails to map is dropped on its own, so one
                                    // bad document does not fail the whole list.
                                    d.a(Quest::class.java)
                                } catch (e: Exception) {
                                    Crashlytics.a(e)
                                    Log.w("InvalidFirebaseScheme", "${d.c().f()} ${e.message}")
                                    null
                                }
                            }

                            single.onSuccess(quests)
                        }).a(OnFailureListener { e ->
                            if (!single.b()) single.a(e)
                        })
                    }.b { quests ->
                            if (quests.isNotEmpty()) {
                                // An empty result is never cached, so the next call fetches again.
                                // The expiry is now plus 5 × 86,400,000 = 432,000,000 ms.
                                cachedSharedPrefs
                                    .edit()
                                    .putString(cachedKey, ExpiringStorable(quests, Clock.now().i() + TimeUnit.DAYS.toMillis(5L)).toJSON())
                                    .apply()
                            }

                            quests
                        }
                }
            }


            allQuests().a({ quests ->
                allQuests.emit(quests.associateBy { it.id })
            }) {
                if (it is p && it.a() == p.a.PERMISSION_DENIED) {
                    Crashlytics.a("[App] All Quests PERMISSION_DENIED")
                } else {
                    Crashlytics.a(it)
                }
            }.addTo(userDisposable)

            // This is checked once per sign-in and used to hide sports quests below.
            val hasStepSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)

            val userQuests = FirestoreClient.UserQuests(Authenticator.uid())
            lateinit var registration: v

            g.d.h_2.a(g.d.j_2<List<QuestTask>> { emitter ->
                registration = userQuests.a(executor, k_2<d0> { res: d0?, error: p? ->
                    res?.let { quests ->
                        emitter.a(quests.d().mapNotNull { d ->
                            try {
                                // The "type" field picks the subclass to map into, and unknown
                                // types fall back to plain QuestTask. A document with no "type"
                                // throws at the !!, and the catch below drops just that document.
                                when (d.a("type")!!) {
                                    "GEO" -> d.a(GeoQuest::class.java)
                                    "SPORTS" -> d.a(SportsQuest::class.java)
                                    "PHOTO" -> d.a(ExpiringQuest::class.java)
                                    "APP" -> d.a(AppQuest::class.java)
                                    else -> d.a(QuestTask::class.java)
                                }
                            } catch (e: Exception) {
                                Log.e("Flowable", "Cannot convert to object: ${e.message}")
                                Crashlytics.a(e)
                                null
                            }
                        })
                    }

                    error?.let {
                        Crashlytics.b(FirebaseAuth.getInstance().a() ?: "UNKNOWN")
                        Crashlytics.a(RuntimeException("Firestore Permissions Denied (${userQuests.d()})"))
                        Log.e("Exception", "Firestore Permissions Denied (${userQuests.d()})")

                        if (!emitter.isCancelled) {
                            emitter.a(it)
                        }
                    }
                })
            }, g.d.a.LATEST).a(g.d.f0.a {
                registration.remove()
            }).c { items ->
                items.filter { q -> q.expiration > Clock.now().r() }
            }.a({ quests ->
                Logger.d("[UserQuests] ${quests.size} in total -  ${quests.filterIsInstance<ExpiringQuest>().size} photo, ${quests.filterIsInstance<GeoQuest>().size} geo, ${quests.filterIsInstance<AppQuest>().size} app, ${quests.filterIsInstance<SportsQuest>().size} sports quests")

                // SportsQuest entries are left out on devices without a step counter.
                if (!hasStepSensor) {
                    Logger.w("[UserQuests] But user does not have step sensor, so filtering out....")
                    val filtered = quests.filterNot { it is SportsQuest }

                    userQuestsUpdates.emit(filtered)
                } else {
                    userQuestsUpdates.emit(quests)
                }
            }) {
                if (it is p && it.a() == p.a.PERMISSION_DENIED) {
                    Crashlytics.a("[App] UserQuests PERMISSION_DENIED")
                } else {
                    Crashlytics.a(it)
                }
            }.addTo(userDisposable)

            UserMutator.handle(Command.UserMutationQueue()).addTo(userDisposable)
            Report.UserMutationQueue().a { event ->
                StatsVisualHandler.handle(event)
                AnalyticsReporter.report(applicationContext, event)
            }.addTo(userDisposable)
            Report.UserMutationQueue().a(2L, TimeUnit.SECONDS).a { batch ->
                FirestoreReportClient.batchedReport(batch)
            }.addTo(userDisposable)
            LocalWorker.enueue()
            fetchFCMTokens()

            // Only revealed interests count. The first one in list order with a positive boost is
            // the like, and the first with a negative boost is the dislike. A boost of 0 counts
            // for neither, and the literals are used when nothing matches.
            getUser { user ->
                val favoritesToLike = user.interests.filter { it.revealed }.filter {
                        it.boost.any { it.boostPercentage > 0 }
                }.map { it.name }.firstOrNull() ?: "donuts"
                val favoritesToDislike = user.interests.filter { it.revealed }.filter {
                    it.boost.any { it.boostPercentage < 0 }
                }.map { it.name }.firstOrNull() ?: "spiders"

                // update Chat Service
                ChatClient.context =
                    ChatContext(
                        contextId = "user",
                        variables = mapOf(
                            "name" to user.name,
                            "level" to user.level.toString(),
                            "like" to favoritesToLike,
                            "hate" to favoritesToDislike
                        )
                    )

                val updatedPermissions = checkPermissionsState(user)
                // A mutation is emitted only when the checked state differs from the stored one,
                // so an unchanged user causes no write.
                if (updatedPermissions != user.permissions) {
                    Command.UserMutationQueue.emit(PermissionsMutationEvent(permissions = updatedPermissions))
                }

                // The last known location is read only when location permission is granted.
                if (LocationServices.isGranted(applicationContext)) {
                    LocationServices.getLastKnownLocation(applicationContext).b({ location ->
                        Command.UserMutationQueue.emit(
                            LocationMutationEvent(
                                Location(
                                    lat = location.latitude,
                                    lng = location.longitude
                                )
                            )
                        )
                    })
                }
            }
        })
    }

    override fun onCreate() {
        Log.d("App", "onApplicationCreate")
        if (applicationContext.isRunningOnTestLab()) {
            FirebaseAnalytics.getInstance(this).a(false)
            Logger.logEnabled = true
        } else {
            FirebaseAnalytics.getInstance(this).a(true)
            Logger.logEnabled = false
        }

        // The default locale is set to English for the whole process, which affects every
        // locale-dependent formatting call.
        Locale.setDefault(Locale.ENGLISH)

        i.a.a.a.a.a(this)
        s.g().lifecycle.a(this)

        analytics = FirebaseAnalytics.getInstance(this)

        ExecutionContext.a {
            getSharedPreferences("user", Context.MODE_PRIVATE).getString("currentUserId", null)?.let {
                User.getFromLocalStorage(this, userId = it)?.let { currentUser ->
                    Log.d("App", "User (${currentUser.name}) loaded from local storage")

                    // The cached user is set only when the Store is still empty, so it never
                    // replaces a user that is already set.
                    if (Store.currentUser == null) Store.setUser(currentUser)

                    // This uses a five-day threshold. LastSeenMutator is emitted only after the
                    // fill succeeds.
                    if (b_2(currentUser.last_seen.time).isOlderThan(5L, TimeUnit.DAYS)) {
                        FirestoreClient.FillQuestsForUser().a({
                            Command.UserMutationQueue.emit(LastSeenMutator())
                        }, {
                            Crashlytics.a(it)
                        })
                    }
                }
            }

            MobileAds.initialize(applicationContext) {
                Store.setAdsInitialized(true)
            }

            f_2.e().a(defaultConfig)
            f_2.e().c()

            val settings = q.b_2()
                .a(true)
                .b(true)
                .a()

            o.g().a(settings)

            FirebaseAuth.getInstance().a(this)

            // Notification channels exist only from API 26 (O), so older versions skip this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceNotification.SetupNotificationChannel(this)
                QuestNotification.SetupNotificationChannel(this)
                ImportantAlertsNotification.SetupNotificationChannel(this)
                SpecialAlertsNotification.SetupNotificationChannel(this)
                DefaultNotification.SetupNotificationChannel(this)
                ChatNotifications.SetupNotificationChannel(this)
            }
        }
        super.onCreate()
    }

    @androidx.lifecycle.r(androidx.lifecycle.f_2.a.ON_STOP)
    fun onMoveToBackground() {
        // isMinimized is true from ON_STOP until the next ON_START.
        isMinimized = true
        BootService.actionsStore.offer(AppGoesBackground)
    }

    @androidx.lifecycle.r(androidx.lifecycle.f_2.a.ON_START)
    fun onMoveToForeground() {
        isMinimized = false
        BootService.actionsStore.offer(AppGoesForeground)
    }

    /**
     * Android does not call onTerminate on production devices, so this cleanup runs only in
     * emulated processes.
     */
    override fun onTerminate() {
        s.g().lifecycle.b(this)
        FirebaseAuth.getInstance().b(this)
        userDisposable.a()
        lifecycleDisposable.a()

        Log.i("App", "Stopping ${firestoreRegistrations.size} live connections to Firestore...")
        // Each registration is removed and then the list is emptied, so a second pass finds
        // nothing to remove.
        firestoreRegistrations.map { it.remove() }
        firestoreRegistrations.clear()

        Store.cleanUp()
        stopService(Intent(baseContext, MainService::class.java))

        super.onTerminate()
    }

    fun registerUnityPlayer(player: UnityPlayer) {
        // The first player registered wins, and later attempts are only logged.
        if (unityPlayer == null) unityPlayer = player else Logger.w("Can't register UnityPlayer - already registered!")
    }
}
