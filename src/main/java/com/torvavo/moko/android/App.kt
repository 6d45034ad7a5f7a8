/*
 * Sets up the whole process on start and rebuilds the signed-in user's data streams each time the
 * Firebase auth state changes. onCreate restores a cached user, configures ads, Remote Config,
 * Firestore and notification channels on executionContext, and then registers the app as auth
 * listener. onAuthStateChanged either wipes local state and opens the sign-in screen, or
 * subscribes the user document, the quest catalogue (cached locally), the user's own quests and
 * the mutation/report queues. Every per-user subscription lives in userDisposable, which is
 * cleared at the start of each auth change. Process lifecycle events pass foreground/background
 * actions to BootService.actionsStore.
 */
package com.torvavo.moko.android

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler

import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torvavo.moko.BootService
import com.torvavo.moko.Clock
import com.torvavo.moko.Command
import com.torvavo.moko.ConfigConstant
import com.torvavo.moko.executionContext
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
import com.crashlytics.android.Crashlytics

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Action
import io.reactivex.plugins.RxJavaPlugins

import net.danlew.android.joda.JodaTimeAndroid

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.joda.time.DateTime

open class App : Application(), FirebaseAuth.AuthStateListener, LifecycleObserver, CameraXConfig.Provider {
    /**
     * Assigned in onCreate; every use goes through ?. so calls made before that are silently
     * skipped.
     */
    private var analytics: FirebaseAnalytics? = null
    /**
     * Kept up to date by the process lifecycle callbacks below: true after ON_STOP, false after
     * ON_START.
     */
    var isMinimized: Boolean = false
    /**
     * Set at most once, through registerUnityPlayer.
     */
    var unityPlayer: UnityPlayer? = null
    /**
     * Holds every subscription tied to the current sign-in; cleared at the top of
     * onAuthStateChanged so streams of a previous user stop before new ones start, and disposed
     * for good in onTerminate.
     */
    private val userDisposable = CompositeDisposable()
    private val lifecycleDisposable = CompositeDisposable()
    private val handler = Handler()

    init {
        // Catches errors that reach RxJava with no error consumer; installed in init so it is
        // active before onCreate runs. Undeliverable and network errors go to Crashlytics as plain
        // log lines, everything else as a non-fatal exception.
        RxJavaPlugins.setErrorHandler { e ->
            when (e) {
                is UndeliverableException -> Crashlytics.log("Could not deliver exception: ${e.message}")
                is UnknownHostException -> Crashlytics.log("Unknown Host exception: ${e.message}")
                is SocketTimeoutException -> Crashlytics.log("RxJava Exception Handler: ${e.message}")
                else -> Crashlytics.logException(e)
            }
        }
    }

    /**
     * Location permission is only ever raised here: if the system reports it granted the flag
     * becomes true, otherwise the stored value is kept, so a revoked grant stays true. Recording
     * and appStats are always overwritten with the live state.
     */
    private fun checkPermissionsState(user: User): UserPermissions {
        val permission = LocationServices.isGranted(applicationContext)
        var permissions = user.permissions
        if (permission) permissions = permissions.copy(locationServices = true)
        permissions = permissions.copy(recording = VoiceChat.hasPermissions(applicationContext))
        return permissions.copy(appStats = EnableUsageStatsFragment.isGranted(applicationContext))
    }

    /**
     * Does nothing when no user is signed in. The token is written into cloud_token/{uid} keyed by
     * instance id with a merge, so entries for the user's other instance ids stay untouched.
     */
    private fun fetchFCMTokens() {
        val firebaseAuth = FirebaseAuth.getInstance()
        val observable = firebaseAuth.currentUser
        observable?.let { c ->
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(OnSuccessListener<InstanceIdResult> { token ->
                FirebaseFirestore.getInstance()
                    .collection("cloud_token")
                    .document(c.uid)
                    .set(mapOf(token.id to token.token), SetOptions.merge())
                    .addOnFailureListener(OnFailureListener { it.printStackTrace() })
            }).addOnFailureListener(OnFailureListener {
                Crashlytics.logException(it)
                it.printStackTrace()
            })
        }
    }

    /**
     * Subscribed to userUpdates, so it runs for every user snapshot emitted after sign-in.
     */
    private fun onUserUpdated(user: User) {
        val lastSeenTime = user.last_seen.time

        // Asks the backend to refill quests when the user was last seen more than six days ago; a
        // failure is only logged.
        if (DateTime(lastSeenTime).isOlderThan(6L, TimeUnit.DAYS)) {
            FirestoreClient.FillQuestsForUser().subscribe({}, {
                Crashlytics.logException(Exception("onUserUpdated exception in App.kt"))
            }).addTo(userDisposable)
        }

        user.commitToLocalStorage(this)

        // Re-applies the outfit only when wear_v2 differs from the user held in Store.
        if (user.wear_v2 != Store.currentUser?.wear_v2) MokoWear.Wear(user, applicationContext)
        FaceExpressionController.ofUser(user)
        // Hair length is derived from the time since the last haircut.
        val lastHaircutTime = DateTime(user.last_haircut.time)
        HairController.lengthFor(lastHaircutTime).play()
    }

    /**
     * Mirrors the user's stats into analytics user properties as strings; voice_chip falls back to
     * "NOT_ACTIVE" when voiceAbility or its enabled flag is null.
     */
    private fun updateAnalytics(user: User) {
        analytics?.setUserProperty("level", user.level.toString())
        analytics?.setUserProperty("finished_intro", user.finishedIntro.toString())
        analytics?.setUserProperty("dust", user.dust.toString())
        analytics?.setUserProperty("notification_frequency", user.preferences.notificationsFrequency.name)
        analytics?.setUserProperty("hungriness", user.character.hungriness.value.toString())
        analytics?.setUserProperty("happiness", user.character.happiness.value.toString())
        analytics?.setUserProperty("affection", user.character.affection.value.toString())
        analytics?.setUserProperty("adventurous", user.character.adventurous.value.toString())
        analytics?.setUserProperty("entertainment", user.character.entertainment.value.toString())
        val voice = user.preferences.voiceAbility?.enabled?.toString() ?: "NOT_ACTIVE"
        analytics?.setUserProperty("voice_chip", voice)
    }

    /**
     * Makes CameraX use its Camera2 backend.
     */
    override fun getCameraXConfig(): CameraXConfig {
        return Camera2Config.defaultConfig()
    }

    override fun onAuthStateChanged(auth: FirebaseAuth) {
        // All work is moved onto executionContext; clearing userDisposable first ends the streams
        // of any previous session before the branch below decides what to rebuild.
        executionContext.scheduleDirect(Runnable {
            Log.d("App", "onAuthStateChanged()")
            userDisposable.clear()
            Crashlytics.setBool("authenticated", Authenticator.isAuthenticated())
            // Sign-out branch: empties the shared quest streams, clears Store and scheduled work,
            // and wipes the user, latching and storable preferences, which also drops the cached
            // quest catalogue.
            if (!Authenticator.isAuthenticated()) {
                Logger.d("Logging out...")
                allQuests.emit(emptyMap())
                userQuestsUpdates.emit(emptyList())
                Store.cleanUp()
                LocalWorker.cancel()

                getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().apply()
                getSharedPreferences("latching", Context.MODE_PRIVATE).edit().clear().apply()
                getSharedPreferences("storable", Context.MODE_PRIVATE).edit().clear().apply()

                val intent = Intent(applicationContext, AuthenticationActivity::class.java)
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                // Returning here means none of the signed-in subscriptions below are created.
                return@Runnable
            }

            analytics?.setUserId(Authenticator.uid())

            // Registered before the user listener starts, so both handlers see its first emission.
            userUpdates.invoke(::onUserUpdated).addTo(userDisposable)
            userUpdates.invoke(::updateAnalytics).addTo(userDisposable)

            // Lets the next onCreate reload this user from local storage before Firestore answers.
            getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit()
                .putString("currentUserId", FirebaseAuth.getInstance().currentUser!!.uid)
                .apply()

            // Live user document: each snapshot is put into Store before it is emitted to
            // userUpdates subscribers. PERMISSION_DENIED is logged as a message, any other error
            // as an exception.
            User.listen(Authenticator.uid())
             .subscribe({
                 Store.setUser(it)
                 userUpdates.emit(it)
             }) {
                 if (it is FirebaseFirestoreException && it.code == FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                     Crashlytics.log("[App] User Listener PERMISSION_DENIED")
                 } else {
                     Crashlytics.logException(it)
                 }
             }.addTo(userDisposable)

            // All quests are cached locally for five days; the cache is purged when the remote "cacheAllQuests" value changes
            fun allQuests(): Single<List<Quest>> {
                val type = object : TypeToken<ExpiringStorable<List<Quest>>>() {}.type
                val questsRef = FirestoreClient.AllQuests()

                // Version check: Remote Config's cacheAllQuests string is compared with the copy
                // saved locally; on mismatch the cached catalogue is purged and the new version
                // saved. Any exception is logged and the cache read below still runs.
                try {
                    val remoteVersion = FirebaseRemoteConfig.getInstance().getString(ConfigConstant.cacheAllQuests)

                    val storeId = "cacheAllQuests"
                    val localVersion = LocalStorage.get(applicationContext, storeId)

                    if (localVersion != remoteVersion) {
                        Log.d("withCached", "$storeId expired - local value: ${localVersion} remote value: $remoteVersion")
                        LocalStorage.purge(applicationContext, questsRef.path)
                        LocalStorage.store(applicationContext, storeId, remoteVersion)
                    } else {
                        Log.d("withCached", "$storeId cached - local value: ${localVersion} remote value: $remoteVersion")
                    }
                } catch (e: Exception) {
                    Crashlytics.logException(e)
                }

                // Cached catalogue is JSON in the "storable" preferences under the collection
                // path; a missing, expired or unparsable entry yields null and forces a fetch.
                val cachedKey = questsRef.path
                val cachedSharedPrefs = applicationContext.getSharedPreferences("storable", Context.MODE_PRIVATE)
                val cached = cachedSharedPrefs.getString(cachedKey, null)?.let { cachedJson ->
                    try {
                        val parsed = Gson().fromJson<ExpiringStorable<List<Quest>>>(cachedJson, type)

                        // Example: stored at time t with expiry t + 432,000,000 ms (five days);
                        // read at t + 4 days returns the cache, read one millisecond after t + 5
                        // days returns null.
                        if (parsed.expiringAtEpoch > Clock.now().millis) {
                            parsed.element
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()

                        null
                    }
                }

                // Cache hit becomes an immediate Single; otherwise the collection is fetched once
                // and documents that fail conversion are dropped after logging.
                return cached?.let { Single.just(it) }.orElse {
                    Single.create<List<Quest>> { single ->
                        questsRef.get().addOnSuccessListener(OnSuccessListener<QuerySnapshot> { res ->
                            val quests = res.documents.mapNotNull { d ->
                                try {
                                    d.toObject(Quest::class.java)
                                } catch (e: Exception) {
                                    Crashlytics.logException(e)
                                    Log.w("InvalidFirebaseScheme", "${d.reference.path} ${e.message}")
                                    null
                                }
                            }

                            single.onSuccess(quests)
                        }).addOnFailureListener(OnFailureListener { e ->
                            if (!single.isDisposed) single.onError(e)
                        })
                    }.map { quests ->
                            if (quests.isNotEmpty()) {
                                cachedSharedPrefs
                                    .edit()
                                    .putString(cachedKey, ExpiringStorable(quests, Clock.now().millis + TimeUnit.DAYS.toMillis(5L)).toJSON())
                                    .apply()
                            }

                            quests
                        }
                }
            }


            // Published as a map keyed by quest id; if two quests share an id, associateBy keeps
            // the later one.
            allQuests().subscribe({ quests ->
                allQuests.emit(quests.associateBy { it.id })
            }) {
                if (it is FirebaseFirestoreException && it.code == FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                    Crashlytics.log("[App] All Quests PERMISSION_DENIED")
                } else {
                    Crashlytics.logException(it)
                }
            }.addTo(userDisposable)

            // Checked once per sign-in; decides below whether sports quests reach the UI.
            val hasStepSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)

            val userQuests = FirestoreClient.UserQuests(Authenticator.uid())
            // Assigned inside the Flowable's subscribe block; doOnCancel removes the Firestore
            // listener once the subscription is disposed, for example when userDisposable is
            // cleared.
            lateinit var registration: ListenerRegistration

            // Live user quests. LATEST keeps only the newest snapshot if downstream falls behind,
            // and the map step drops quests whose expiration is not after now.
            Flowable.create(FlowableOnSubscribe<List<QuestTask>> { emitter ->
                registration = userQuests.addSnapshotListener(executor, EventListener<QuerySnapshot> { res: QuerySnapshot?, error: FirebaseFirestoreException? ->
                    res?.let { quests ->
                        emitter.onNext(quests.documents.mapNotNull { d ->
                            try {
                                // The "type" field picks the subclass; a missing type throws at
                                // !!, is caught and drops that document, and an unknown type maps
                                // to the base QuestTask.
                                when (d.getString("type")!!) {
                                    "GEO" -> d.toObject(GeoQuest::class.java)
                                    "SPORTS" -> d.toObject(SportsQuest::class.java)
                                    "PHOTO" -> d.toObject(ExpiringQuest::class.java)
                                    "APP" -> d.toObject(AppQuest::class.java)
                                    else -> d.toObject(QuestTask::class.java)
                                }
                            } catch (e: Exception) {
                                Log.e("Flowable", "Cannot convert to object: ${e.message}")
                                Crashlytics.logException(e)
                                null
                            }
                        })
                    }

                    // On a listener error the message is logged and onError is sent unless already
                    // cancelled, which ends this stream until the next auth change rebuilds it.
                    error?.let {
                        Crashlytics.setUserIdentifier(FirebaseAuth.getInstance().uid ?: "UNKNOWN")
                        Crashlytics.logException(RuntimeException("Firestore Permissions Denied (${userQuests.path})"))
                        Log.e("Exception", "Firestore Permissions Denied (${userQuests.path})")

                        if (!emitter.isCancelled) {
                            emitter.onError(it)
                        }
                    }
                })
            }, BackpressureStrategy.LATEST).doOnCancel(Action {
                registration.remove()
            }).map { items ->
                items.filter { q -> q.expiration > Clock.now().toDate() }
            }.subscribe({ quests ->
                Logger.d("[UserQuests] ${quests.size} in total -  ${quests.filterIsInstance<ExpiringQuest>().size} photo, ${quests.filterIsInstance<GeoQuest>().size} geo, ${quests.filterIsInstance<AppQuest>().size} app, ${quests.filterIsInstance<SportsQuest>().size} sports quests")

                // Devices without a step counter never receive sports quests.
                if (!hasStepSensor) {
                    Logger.w("[UserQuests] But user does not have step sensor, so filtering out....")
                    val filtered = quests.filterNot { it is SportsQuest }

                    userQuestsUpdates.emit(filtered)
                } else {
                    userQuestsUpdates.emit(quests)
                }
            }) {
                if (it is FirebaseFirestoreException && it.code == FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                    Crashlytics.log("[App] UserQuests PERMISSION_DENIED")
                } else {
                    Crashlytics.logException(it)
                }
            }.addTo(userDisposable)

            // Commands emitted on Command.userMutationQueue are applied to the user from here on.
            UserMutator.handle(Command.userMutationQueue()).addTo(userDisposable)
            // Every report event updates stats visuals and analytics at once.
            Report.userMutationQueue().subscribe { event ->
                StatsVisualHandler.handle(event)
                AnalyticsReporter.report(applicationContext, event)
            }.addTo(userDisposable)
            // The same events are also grouped into two-second windows and sent as one batch each;
            // a window with no events yields an empty batch.
            Report.userMutationQueue().buffer(2L, TimeUnit.SECONDS).subscribe { batch ->
                FirestoreReportClient.batchedReport(batch)
            }.addTo(userDisposable)
            LocalWorker.enueue()
            fetchFCMTokens()

            // Picks the first revealed interest with any positive boost as "like" and with any
            // negative boost as "hate", defaulting to "donuts" and "spiders". Example: [A revealed
            // +10, B revealed −5, C hidden +20] gives like A, hate B.
            getUser { user ->
                val favoritesToLike = user.interests.filter { it.revealed }.filter {
                        it.boost.any { it.boostPercentage > 0 }
                }.map { it.name }.firstOrNull() ?: "donuts"
                val favoritesToDislike = user.interests.filter { it.revealed }.filter {
                    it.boost.any { it.boostPercentage < 0 }
                }.map { it.name }.firstOrNull() ?: "spiders"

                // update Chat Service
                ChatClient.setContext(
                    ChatContext(
                        name = "user",
                        values = mapOf(
                            "name" to user.name,
                            "level" to user.level.toString(),
                            "like" to favoritesToLike,
                            "hate" to favoritesToDislike
                        )
                    ))

                // A permissions mutation is queued only when the live state differs from the
                // stored one, so an unchanged state queues nothing.
                val updatedPermissions = checkPermissionsState(user)
                if (updatedPermissions != user.permissions) {
                    Command.userMutationQueue.emit(PermissionsMutationEvent(permissions = updatedPermissions))
                }

                // Only the success path is handled; without a grant no location lookup is made.
                if (LocationServices.isGranted(applicationContext)) {
                    LocationServices.getLastKnownLocation(applicationContext).subscribe({ location ->
                        Command.userMutationQueue.emit(
                            LocationMutationEvent(
                                Location(
                                    latitude = location.latitude,
                                    longitude = location.longitude
                                )
                            )
                        )
                    })
                }
            }
        })
    }

    /**
     * Everything except lifecycle observation and analytics setup is deferred to executionContext,
     * and super.onCreate runs after that work is scheduled.
     */
    override fun onCreate() {
        Log.d("App", "onApplicationCreate")
        // On Test Lab devices analytics collection is turned off and verbose logging on; on all
        // other devices the reverse.
        if (isRunningOnTestLab(applicationContext)) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false)
            Logger.isLogEnabled = true
        } else {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
            Logger.isLogEnabled = false
        }

        // Fixes the process default locale to English for all later formatting.
        Locale.setDefault(Locale.ENGLISH)

        JodaTimeAndroid.init(this)
        // Observes the whole process, so ON_START/ON_STOP fire when the app as a whole enters or
        // leaves the foreground.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        analytics = FirebaseAnalytics.getInstance(this)

        executionContext.scheduleDirect {
            getSharedPreferences("user", Context.MODE_PRIVATE).getString("currentUserId", null)?.let {
                User.getFromLocalStorage(this, userId = it)?.let { currentUser ->
                    Log.d("App", "User (${currentUser.name}) loaded from local storage")

                    // Only fills Store when it is still empty, so a user already there is not
                    // replaced by the stored copy.
                    if (Store.currentUser == null) Store.setUser(currentUser)

                    // Uses a five-day threshold here, and after a successful refill queues a
                    // LastSeenMutator.
                    if (DateTime(currentUser.last_seen.time).isOlderThan(5L, TimeUnit.DAYS)) {
                        FirestoreClient.FillQuestsForUser().subscribe({
                            Command.userMutationQueue.emit(LastSeenMutator())
                        }, {
                            Crashlytics.logException(it)
                        })
                    }
                }
            }

            // Store.isAdsInitialized turns true only once the ads SDK reports completion.
            MobileAds.initialize(applicationContext) {
                Store.isAdsInitialized = true
            }

            // fetchAndActivate is asynchronous, so reads made before it finishes see the defaults
            // or the previously activated values.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaultConfig)
            FirebaseRemoteConfig.getInstance().fetchAndActivate()

            // Firestore settings must be applied before any other Firestore use, which is why they
            // are set before the auth listener is added.
            val settings = FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .setSslEnabled(true)
                .build()

            FirebaseFirestore.getInstance().setFirestoreSettings(settings)

            // Firebase calls the listener right after registration with the current state, so
            // onAuthStateChanged runs once even without a sign-in change.
            FirebaseAuth.getInstance().addAuthStateListener(this)

            // Notification channels only exist from API 26 on.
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

    /**
     * ON_STOP of the process lifecycle means no activity of the app is visible any more.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        isMinimized = true
        BootService.actionsStore.offer(AppGoesBackground)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        isMinimized = false
        BootService.actionsStore.offer(AppGoesForeground)
    }

    /**
     * Android calls onTerminate only in emulated process environments, never on production
     * devices.
     */
    override fun onTerminate() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        FirebaseAuth.getInstance().removeAuthStateListener(this)
        userDisposable.dispose()
        lifecycleDisposable.clear()

        // Removes every shared Firestore listener, then empties the list so none is removed twice.
        Log.i("App", "Stopping ${firestoreRegistrations.size} live connections to Firestore...")
        firestoreRegistrations.map { it.remove() }
        firestoreRegistrations.clear()

        Store.cleanUp()
        stopService(Intent(baseContext, MainService::class.java))

        super.onTerminate()
    }

    /**
     * First player wins; later registrations are only logged.
     */
    fun registerUnityPlayer(player: UnityPlayer) {
        if (unityPlayer == null) unityPlayer = player else Logger.w("Can't register UnityPlayer - already registered!")
    }
}
