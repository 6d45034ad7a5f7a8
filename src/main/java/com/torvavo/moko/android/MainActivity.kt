/*
 * Runs the app's main screen. It sends unauthenticated, game-over or pre-intro users to other
 * activities, then hosts every tab and drawer page in one fragment container. Bottom-navigation
 * selections, drawer items, companion-subject requests and new intents all end in openFragment.
 * openFragment swaps R.id.root_fragment and hands the current intent's action to the new page.
 * Subscriptions made in onResume share the disposables container and are cleared in onPause. The
 * service flags follow this order: startMokoService sets mServiceStarting, onServiceConnected
 * swaps it for mServiceBound, and onStop unbinds and resets both so the next onResume can bind
 * again.
 */
package com.torvavo.moko.android

import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.chartboost.sdk.Chartboost
import com.crashlytics.android.Crashlytics
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.torvavo.moko.BootService
import com.torvavo.moko.Command
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.android.components.authentication.AuthenticationActivity
import com.torvavo.moko.android.components.authentication.Authenticator
import com.torvavo.moko.android.components.buyenergy.BuyEnergyFragment
import com.torvavo.moko.android.components.chat.ChatClient
import com.torvavo.moko.android.components.chat.ChatFragment
import com.torvavo.moko.android.components.chat.voice.VoiceChat
import com.torvavo.moko.android.components.gameover.GameOverActivity
import com.torvavo.moko.android.components.intro.IntroActivity
import com.torvavo.moko.android.components.navigation.ReactiveHeader
import com.torvavo.moko.android.components.navigation.transparency.WeAreTransparentFragment
import com.torvavo.moko.android.components.popup.BottomPopup
import com.torvavo.moko.android.components.popup.BottomPopupViews
import com.torvavo.moko.android.components.popup.PopupFragment
import com.torvavo.moko.android.components.quest.QuestSheetFragment
import com.torvavo.moko.android.components.quest.header.EnableUsageStatsFragment
import com.torvavo.moko.android.components.room.RoomClient
import com.torvavo.moko.android.components.room.RoomFragment
import com.torvavo.moko.android.components.settings.SettingsFragment
import com.torvavo.moko.android.components.stats.StatsFragment
import com.torvavo.moko.android.components.summary.SummaryFragment
import com.torvavo.moko.android.components.summary.finance.RewardAdsController
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.android.service.MainService
import com.torvavo.moko.android.service.location.LocationServices
import com.torvavo.moko.components.actions.LocationPermissionsDenied
import com.torvavo.moko.components.actions.LocationPermissionsGranted
import com.torvavo.moko.components.actions.PatreonMenuClicked
import com.torvavo.moko.components.actions.DrawerOpened
import com.torvavo.moko.components.actions.AccountLinkedToGoogleAction
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.bundleOf
import com.torvavo.moko.extension.flat
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.random
import com.torvavo.moko.extension.to
import com.torvavo.moko.user.User
import com.torvavo.moko.user.getBlockingUser
import com.torvavo.moko.user.getUser
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.MutationAmount
import com.torvavo.moko.user.events.MutationAmountType
import com.torvavo.moko.user.events.PermissionsMutationEvent
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent

import com.ironsource.mediationsdk.IronSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.subjects.PublishSubject

import kotlin.math.abs

/**
 * The activity is its own ServiceConnection, so bindService and unbindService both pass `this`. It
 * is also the bottom navigation listener, so setSelectedItemId calls in onCreate and onNewIntent
 * land in onNavigationItemSelected.
 */
class MainActivity : AppCompatActivity(), ServiceConnection, BottomNavigationView.OnNavigationItemSelectedListener {

    companion object {
        /**
         * onCreate and onNewIntent compare these action strings with intent.action. openFragment
         * then forwards the same action to the page it opens.
         */
        const val INTENT_ACTION_SIGN_IN_WITH_GOOGLE = "INTENT_ACTION_SIGN_IN_WITH_GOOGLE"
        const val INTENT_ACTION_REQUEST_LOCATION_SERVICES = "INTENT_ACTION_REQUEST_LOCATION_SERVICES"
        const val INTENT_ACTION_OPEN_VOICE_CHIP_SECTION = "INTENT_ACTION_OPEN_VOICE_CHIP_SECTION"
        const val INTENT_ACTION_OPEN_SUMMARY_FINANCES = "INTENT_ACTION_OPEN_SUMMARY_FINANCES"
        const val INTENT_REQUEST_VOICE_PERMISSIONS = "INTENT_REQUEST_VOICE_PERMISSIONS"
        const val INTENT_ACTION_OPEN_SUMMARY = "INTENT_ACTION_OPEN_SUMMARY"
        const val INTENT_ACTION_WATCH_REWARD_ADD = "INTENT_ACTION_WATCH_REWARD_ADD"
        const val INTENT_ACTION_SCROLL_TO_QUEST = "INTENT_ACTION_SCROLL_TO_QUEST"
        const val INTENT_OPEN_CHAT = "INTENT_OPEN_CHAT"
        const val PENDING_INTENT_REQUEST_CODE = 4000
        /**
         * onActivityResult sends results with this request code to
         * Authenticator.onLinkToGoogleResult.
         */
        const val LINK_ANON_TO_GOOGLE_INTNET = 4001
        const val AUDIO_RECORDING_PERMISSION_REQUEST = 123132
        const val CAPTURE_PHOTO = 2332

        var captureBitmap: Bitmap? = null
        const val USAGE_STATS_REQUEST_CODE = 12
        /**
         * onActivityResult compares this code with the result of the overlay-permission settings
         * screen that startMokoService opens.
         */
        const val OVERLAY_REQUEST_CODE = 0
        /**
         * Any code can emit here because the subject lives in the companion. While the activity is
         * resumed, each request is shown as a PopupFragment in popup_holder. A PublishSubject does
         * not replay, so requests emitted while paused are lost to this screen.
         */
        val popup: PublishSubject<PopuoRequest> = PublishSubject.create<PopuoRequest>()
        /**
         * Fragments emitted here open in the root container with tab position -1, which makes them
         * slide in from the left, and the drawer is closed. They are received only between
         * onResume and onPause.
         */
        val fragmentRequestHandler: PublishSubject<ReactiveFragment> = PublishSubject.create<ReactiveFragment>()
    }

    private val TAG = MainActivity::class.java.simpleName

    private val disposables = CompositeDisposable()

    /**
     * mService is set in onServiceConnected and nulled on disconnect, binding death or onStop.
     * onResume checks it before calling moko.show().
     */
    private var mService: MainService? = null
    /**
     * This flag is true from a successful start request until the connection callback arrives. It
     * stops onResume from binding a second time while the first bind is still pending.
     */
    private var mServiceStarting = false
    /**
     * onStop reads this flag to decide whether unbindService must be called.
     */
    private var mServiceBound = false

    private lateinit var drawer: DrawerLayout
    private lateinit var rootView: CoordinatorLayout
    private lateinit var popupHolder: FrameLayout
    private lateinit var navigationView: NavigationView
    /**
     * The room and quests fragments are created once and reused on later tab selections.
     * openFragment refills their existing argument bundle each time.
     */
    private var roomFragment: RoomFragment? = null
    private var questsFragment: QuestSheetFragment? = null
    /**
     * Taken from the layout in onCreate. It receives the app bar's expansion fraction, from 0 when
     * collapsed to 1 when expanded.
     */
    private var statsFragment: StatsFragment? = null
    /**
     * Holds the position of the last page opened, which openFragment compares with the next one to
     * choose the slide direction. Tabs use 0 to 3 and drawer pages use -1.
     */
    private var currentTab: Int = 0
    internal var bottomNavigationVIew: BottomNavigationView? = null
    private lateinit var greetingTextView: TextView
    /**
     * Each page gets this processor so it can request a new header greeting. onResume subscribes
     * to it on the main thread and hands each string to onNewGreetingTextRequest.
     */
    internal val greetingTextPublisher = PublishProcessor.create<String>()
    private var energyTextView: TextView? = null
    private var energyView: MaterialCardView? = null
    private var appBarView: AppBarLayout? = null
    lateinit var rewardAdsController: RewardAdsController


    private fun hideSystemUI() {
        // Enables sticky immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE_STICKY.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            // Set the content to appear under the system bars so that the
            // content doesn't resize when the system bars hide and show.
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // Hide the nav bar and status bar
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN)

    }

    /**
     * The text is swapped only in the fade-out's end action, so the change is never visible
     * mid-fade. A full switch takes 120 ms plus 220 ms. If a new request starts while a fade is
     * running, the running animation is cancelled and its end action is skipped, so the latest
     * text wins.
     */
    private fun onNewGreetingTextRequest(text: String) {
        greetingTextView.animate().alpha(0f).setDuration(120).withEndAction {
            greetingTextView.text = text
            greetingTextView.animate().alpha(1f).setDuration(220).start()
        }.start()
    }

    /**
     * Drawer pages open with tab position -1. Since -1 is never greater than currentTab, they
     * always slide in from the left. Returning true marks the tapped item as handled.
     */
    private val sideNavigatorListener = NavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.transparent -> {
                // A new instance is built on every tap, unlike the cached quests and room tabs.
                openFragment(WeAreTransparentFragment().also {
                    it.setGreetingTextPublisher(this.greetingTextPublisher)
                }, -1)
                drawer.closeDrawers()

            }
            R.id.buy_energy -> {
                openFragment(BuyEnergyFragment().also {
                    it.setGreetingTextPublisher(this.greetingTextPublisher)
                }, -1)
                drawer.closeDrawers()
            }
            R.id.settings_menu_item -> {
                openFragment(SettingsFragment().also {
                    it.setGreetingTextPublisher(this.greetingTextPublisher)
                }, -1)
                drawer.closeDrawers()
            }
            R.id.feedback -> {
                val myIntent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://feedback.example/to/form"))
                // The external page opens in its own task, outside this activity's back stack.
                myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(myIntent)
                drawer.closeDrawers()
            }
            R.id.register_with_google -> {
                Authenticator.linkToGoogle(this)
            }
            R.id.patreounpage -> {
                // The action is offered to the store before the browser opens, so it is recorded
                // even though the app leaves the foreground.
                BootService.actionsStore.offer(PatreonMenuClicked)
                val myIntent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://support.example/page"))
                myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(myIntent)
                drawer.closeDrawers()
            }
            R.id.join_discord -> {
                BootService.actionsStore.offer(PatreonMenuClicked)
                val myIntent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://community.example/invite"))
                myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(myIntent)
                drawer.closeDrawers()
            }
            R.id.googlepage -> {
                val myIntent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=${packageName}"))
                myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(myIntent)
                drawer.closeDrawers()
            }

        }
        // Runs for every item, including register_with_google, which has no close call of its own.
        drawer.closeDrawers()

        true
    }

    private val drawerListener = object : DrawerLayout.DrawerListener {
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        }

        override fun onDrawerStateChanged(newState: Int) {
        }

        override fun onDrawerClosed(drawerView: View) {
        }

        override fun onDrawerOpened(drawerView: View) {
            // Fires each time the drawer finishes opening; merely dragging it does not count.
            BootService.actionsStore.offer(DrawerOpened)
        }

    }


    /**
     * The direction comes from comparing positions. For example, with currentTab 0 (quests),
     * opening summary (3) slides in from the right, and going back to quests (0 > 3 is false)
     * slides in from the left. Tab switches are not added to the back stack, so back never steps
     * between tabs.
     */
    private fun openFragment(fragment: Fragment, tabPosition: Int) {
        val transaction = supportFragmentManager.beginTransaction()

        // use the FragmentManager to begin the transaction
        // replace the FrameLayout with new Fragment
        if (tabPosition > currentTab) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
        } else {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
        }

        // The current intent's action is passed to every fragment opened, under "action", with its
        // extra "id" under "id". Reused fragments (quests, room) already have a bundle, so it is
        // cleared and refilled in place. This way a stale action from an earlier open never lingers.
        intent.action?.let {
            if (fragment.arguments != null) {
                fragment.arguments?.clear()
                fragment.arguments?.putString("action", it)
                fragment.arguments?.putString("id", intent.getStringExtra("id"))
            } else {
                fragment.arguments = bundleOf("action" to it, "id" to intent.getStringExtra("id"))
            }
        }

        // The replace removes whatever page was in root_fragment. A cached quests or room fragment
        // is attached again as the same instance.
        transaction.replace(R.id.root_fragment, fragment)
        // commitNow attaches the page synchronously, before currentTab is updated. This requires
        // that the transaction is never added to the back stack.
        transaction.commitNow()
        currentTab = tabPosition
    }

    /**
     * The unregistered_menu group is shown or hidden according to the Firebase user's anonymous
     * flag. flat() turns the nullable flag, which is null when nobody is signed in, into the
     * Boolean setGroupVisible needs. This runs in onCreate and again after a successful link, so
     * the group follows the account's current state.
     */
    internal fun setLinkWithGoogleGroupVisibility(navigationView: NavigationView) {
        val auth = FirebaseAuth.getInstance()
        auth.currentUser.let { (it?.isAnonymous).flat() }
            .let { navigationView.menu.setGroupVisible(R.id.unregistered_menu, it) }
    }


    private fun startMokoService() {
        // A second call made while a bind is still pending returns here.
        if (mServiceStarting) return
        if (!Settings.canDrawOverlays(this)) {
            // Without overlay permission, the user is sent to the settings screen and
            // mServiceStarting stays false. The next onResume, after returning from settings,
            // calls this method again and retries.
            startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + packageName)), OVERLAY_REQUEST_CODE)
            return
        } else {
            mServiceStarting = true
            // From API 26 on, a background start must go through startForegroundService. On older
            // versions a plain startService is enough. In both cases the service is also bound
            // with BIND_AUTO_CREATE, so the connection callbacks reach this activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                bindService(Intent(this, MainService::class.java), this, Context.BIND_AUTO_CREATE)
                startForegroundService(Intent(this, MainService::class.java))
            } else {
                startService(Intent(this, MainService::class.java))
                bindService(Intent(this, MainService::class.java), this, Context.BIND_AUTO_CREATE)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == OVERLAY_REQUEST_CODE) {
            if (Settings.canDrawOverlays(this)) {
            }
        } else if (requestCode == LINK_ANON_TO_GOOGLE_INTNET) {
            // The callbacks switch to the UI thread themselves because no scheduler is set on this
            // chain.
            Authenticator.onLinkToGoogleResult(data)
                .subscribe({
                    runOnUiThread {
                        Toast.makeText(this@MainActivity, "Success!", Toast.LENGTH_SHORT).show()
                        // The menu group is re-evaluated so the link option reflects the account's
                        // new state.
                        setLinkWithGoogleGroupVisibility(navigationView)
                    }
                    BootService.actionsStore.offer(AccountLinkedToGoogleAction)
                }, { e ->
                    runOnUiThread {
                        Toast.makeText(this,
                            "Oh no, something didn't work as planned!",
                            Toast.LENGTH_SHORT).show()
                    }
                    // Failures show a toast and are reported to Crashlytics, and nothing is
                    // retried.
                    Crashlytics.logException(e)
                })
        }
    }


    override fun onBackPressed() {
        // Chartboost gets the first chance at the back press and returns true when it has consumed
        // it.
        if (Chartboost.onBackPressed()) {
            return
        }

        // In this activity, only the popups are added to the back stack, so back closes an open
        // popup first.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            // With nothing to pop, the whole task moves to the background instead of finishing.
            // The activity and its cached tabs stay alive.
            moveTaskToBack(true)
        }

    }

    override fun onBindingDied(name: ComponentName?) {
        Log.i(TAG, "onBindingDied")
        // Clearing the reference and the starting flag lets the next onResume start and bind the
        // service again.
        mService = null
        mServiceStarting = false
        mService?.attachActivityForPermissions(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The method returns before setContentView, so the lateinit views are never initialised.
        // onResume repeats this check before it touches any of them.
        if (!Authenticator.isAuthenticated()) {
            finish()
            startActivity(Intent(this, AuthenticationActivity::class.java))
            return
        }

        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS

        )

        // Created early because onNewIntent uses it for the reward-ad action.
        rewardAdsController = RewardAdsController(this)

        // The checks run in order: game over first, then the unfinished intro, and only otherwise
        // the service start. A user with a gameOverId and an unfinished intro therefore goes to
        // GameOverActivity.
        getUser { user ->
            if (user.gameOverId != null) {
                finish()
                startActivity(Intent(this, GameOverActivity::class.java))
            } else if (!user.finishedIntro) {
                finish()
                startActivity(Intent(this, IntroActivity::class.java))
            } else {
                startMokoService()
            }
        }

        setContentView(R.layout.layout_main_activity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        popupHolder = findViewById(R.id.popup_holder)
        rootView = findViewById(R.id.root)
        drawer = findViewById<DrawerLayout>(R.id.drawer_layout).also { it.addDrawerListener(drawerListener) }
        navigationView = findViewById<NavigationView>(R.id.nav_view)
            .also { it.setNavigationItemSelectedListener(sideNavigatorListener) }
            .also { setLinkWithGoogleGroupVisibility(it) }


        // The toggle links the toolbar's home button to the drawer. Both string resources serve as
        // the open and close descriptions. syncState sets the indicator to match the drawer's
        // current state.
        val toggle = ActionBarDrawerToggle(
            this,
            drawer,
            toolbar,
            R.string.app_name,
            R.string.app_name)

        toggle.syncState()

        supportFragmentManager.findFragmentById(R.id.fragment)?.let {
            // The cast throws a ClassCastException if the fragment with this id is not a
            // StatsFragment.
            statsFragment = it as StatsFragment
        }


        findViewById<BottomNavigationView>(R.id.bottom_navigation)?.let {
            bottomNavigationVIew = it
            it.setOnNavigationItemSelectedListener(this)
            // setSelectedItemId runs onNavigationItemSelected, which opens the matching tab.
            if (intent.action == INTENT_ACTION_OPEN_SUMMARY) {
                it.setSelectedItemId(R.id.summary_menu)
            } else {
                // After recreation, the fragment manager restores the previous page, so quests is
                // selected only on a fresh start. The summary action still wins even on
                // recreation.
                if (savedInstanceState == null) {
                    it.setSelectedItemId(R.id.quests_menu)

                }
            }
        }

        greetingTextView = findViewById<TextView>(R.id.greeting_text).apply {
            startAnimation(AnimationUtils.loadAnimation(context, R.anim.fall_down_anim))
        }



        appBarView = findViewById<AppBarLayout>(R.id.app_bar)
            .also {
                it.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                        // verticalOffset runs from 0 (expanded) to -totalScrollRange (collapsed).
                        // With a range of 300 and verticalOffset = -150, percentage is 0.5 and the stats
                        // fragment gets 0.5; fully expanded it gets 1.
                        val maxScroll = appBarLayout.totalScrollRange
                        val percentage = abs(verticalOffset).toFloat() / maxScroll.toFloat()
                        statsFragment?.collapsibleUpdate(1 - percentage)
                    }

                })
            }

        // Rewarded-video ads are set up here. Both ad SDKs receive lifecycle calls from this
        // activity through to onDestroy.
        IronSource.init(this, "YOUR_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO)
        Chartboost.onCreate(this)

        // Ads are tied to the signed-in user's uid when Store holds a user.
        Store.currentUser?.let {
            IronSource.setUserId(it.uid)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The only item this activity handles from this menu is logout, in onOptionsItemSelected.
        menuInflater.inflate(R.menu.top_header_menu, menu)
        return true
    }

    override fun onDestroy() {
        // onStop usually nulls mService already, so this unbind runs only when the activity is
        // destroyed while still holding the service. Any exception from unbinding is swallowed.
        try {
            if (mService != null) {
                unbindService(this)
            }
        } catch (e: Exception) {
        }
        // Glide's in-memory image cache is emptied when the activity goes away.
        Glide.get(this).clearMemory()

        super.onDestroy()
        Chartboost.onDestroy(this)
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // A collection hint before each tab switch, because every switch builds or reattaches a
        // page.
        System.gc()
        // Each tab passes a fixed position to openFragment: quests 0, chat 1, room 2 and summary
        // 3. That position sets the slide direction.
        return when (menuItem.itemId) {
            R.id.summary_menu -> {
                val fragment = SummaryFragment().also {
                    it.setGreetingTextPublisher(this.greetingTextPublisher)
                }
                openFragment(fragment, 3)
                true
            }
            R.id.quests_menu -> {
                // On the first selection, orElse's block builds a QuestSheetFragment and stores it
                // in questsFragment. Later selections pass that stored instance.
                openFragment(questsFragment.orElse {
                    QuestSheetFragment().also {
                        it.setGreetingTextPublisher(this@MainActivity.greetingTextPublisher)
                    }.also { questsFragment = it }
                }, 0)
                true
            }
            R.id.room_menu -> {
                // The shop item count is stored under "shop_items" and the room badge is removed.
                // onResume compares this stored count with the live one to decide whether the
                // badge comes back. The tab opens right away without waiting for the count.
                RoomClient.shopItems(this).subscribe {
                    LocalStorage.store(this, "shop_items", it.size.toString())
                    bottomNavigationVIew?.removeBadge(R.id.room_menu)
                }

                openFragment(roomFragment.orElse {
                    RoomFragment().also {
                        it.setGreetingTextPublisher(this@MainActivity.greetingTextPublisher)
                    }.also { roomFragment = it }
                }, 2)
                true
            }
            R.id.chat_menu -> {
                // The checks run in order and the first failing one wins. Happiness and hunger
                // pass at exactly 0.2. For example, at level 7 with happiness 0.1 and hunger 0.1,
                // only the unhappy popup is shown, and at level 3 the level popup shows whatever
                // the other values are.
                val blockingUser: User = getBlockingUser()

                // Mokos chat is locked right now
                val unavailablePopup = when {
                    blockingUser.level < 5 -> SimplePopup(
                        "LEVEL 5 REQUIRED",
                        "Moko is not familiar with you, reach level 5 to unlock AI chat",
                        R.drawable.timeline_icon,
                    ).also {
                        EventsTracker.logEvent(this, AnalyticsEventType.CHAT_REJECED_TOO_UNHAPPY)
                    }
                    blockingUser.character.happiness < 0.2f -> SimplePopup(
                        "Moko is unhappy", "She doesn't want to chat right now, she feels unhappy. Raise her happiness level above 20%! \uD83D\uDE14",
                        R.drawable.cancel_icon,
                    ).also {
                        EventsTracker.logEvent(this, AnalyticsEventType.CHAT_REJECED_TOO_UNHAPPY)
                    }
                    blockingUser.character.hungriness < 0.2f -> SimplePopup(
                        "Moko is too hungry",
                        "She doesn't want to chat right now, she is too hungry. Make sure she is at least 20% full! \uD83C\uDF53",
                        R.drawable.forks_icon
                    ).also {
                        EventsTracker.logEvent(this, AnalyticsEventType.CHAT_REJECED_TOO_HUNGRY)
                    }
                    else -> null
                }

                if (unavailablePopup == null) {
                    openFragment(ChatFragment().also {
                        it.setGreetingTextPublisher(this.greetingTextPublisher)
                    }, 1)
                    // Opening the chat clears its unread badge, which onResume sets when the
                    // latest message id differs from the stored one.
                    bottomNavigationVIew?.removeBadge(R.id.chat_menu)
                } else {
                    // The popup reaches the screen through the companion subject, which this
                    // activity subscribes to only while resumed.
                    popup.onNext(unavailablePopup)
                }

                true
            }
            else -> true
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.i("New Intent (${intent.action})")
        // setIntent must come before the tab selection below, so that openFragment reads the new
        // action and its "id" extra. For example, INTENT_ACTION_SCROLL_TO_QUEST selects quests,
        // and the reused QuestSheetFragment gets its bundle cleared and refilled with that action
        // and id.
        setIntent(intent)
        if (intent.action == INTENT_ACTION_REQUEST_LOCATION_SERVICES) {
            LocationServices.requestPermission(this)
        } else if (intent.action == INTENT_ACTION_OPEN_SUMMARY) {
            bottomNavigationVIew?.setSelectedItemId(R.id.summary_menu)
        } else if (intent.action == INTENT_ACTION_OPEN_SUMMARY_FINANCES) {
            // This is the same tab as INTENT_ACTION_OPEN_SUMMARY. The summary page can only tell
            // the two apart by the forwarded action string.
            bottomNavigationVIew?.setSelectedItemId(R.id.summary_menu)
        } else if (intent.action == INTENT_OPEN_CHAT) {
            bottomNavigationVIew?.setSelectedItemId(R.id.chat_menu)
        } else if (intent.action == INTENT_ACTION_OPEN_VOICE_CHIP_SECTION) {
            BottomPopup.addTo(supportFragmentManager,
                BottomPopupViews.VOICE_CHIP_CHECKOUT,
                R.id.root,
                "Enable Voice")
        } else if (intent.action == INTENT_REQUEST_VOICE_PERMISSIONS) {
            VoiceChat.requestPermissions(this)
        } else if (intent.action == INTENT_ACTION_WATCH_REWARD_ADD) {
            // The block passed to show emits 3 experience points from the ADS_REWARD source. It
            // then adds 0.01 as a percentage to one of the three character stats, picked at
            // random. The list holds three non-null constants, and !! unwraps the nullable type
            // that random() returns.
            rewardAdsController.show({
                Command.userMutationQueue.emit(ExperiencePointsMutationEvent(3,
                    ExperiencePointsMutationEvent.MutationSource.ADS_REWARD))
                val affectedTypes = listOfNotNull(
                    CharacterType.AFFECTION,
                    CharacterType.FUN,
                    CharacterType.HAPPINESS).random()
                Command.userMutationQueue.emit(CharacterMutationEvent(affectedTypes!!,
                    MutationAmount(0.01f, MutationAmountType.PERCENTAGE)))
            }, "message", false)
        } else if (intent.action == INTENT_ACTION_SIGN_IN_WITH_GOOGLE) {
            Authenticator.linkToGoogle(this)
        } else if (intent.action == INTENT_ACTION_SCROLL_TO_QUEST) {
            bottomNavigationVIew?.setSelectedItemId(R.id.quests_menu)
        }
    }

    /**
     * A null item falls through to super. A non-null item other than logout returns false without
     * calling super.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean = item?.run {
        when (itemId) {
            R.id.logout -> {
                Authenticator.logout()
                true
            }
            else -> false
        }
    } ?: super.onOptionsItemSelected(item)


    override fun onPause() {
        // clear() disposes every subscription made in onResume but keeps the container usable, so
        // the next onResume can add to it again without duplicating them.
        disposables.clear()
        super.onPause()
        IronSource.onPause(this)
        Chartboost.onPause(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        if (requestCode == LocationServices.RequestCode) {
            // The granted or denied action comes from the live permission state, not from
            // grantResults.
            if (LocationServices.isGranted(this)) {
                BootService.actionsStore.offer(LocationPermissionsGranted)
                EventsTracker.logEvent(this, AnalyticsEventType.LOCATION_PERMISSIONS_GRANTED)
            } else {
                BootService.actionsStore.offer(LocationPermissionsDenied)
            }
            // Both permission flags are re-read and written into a copy of the user's permissions.
            // A change to either one is stored whichever request completed.
            getUser { user ->
                Command.userMutationQueue.emit(PermissionsMutationEvent(user.permissions.copy(
                    locationServices = LocationServices.isGranted(this),
                    appStats = EnableUsageStatsFragment.isGranted(this))))
            }
        } else if (requestCode == VoiceChat.requestCode) {
        } else if (requestCode == EnableUsageStatsFragment.RequestCode) {
            getUser { user ->
                Command.userMutationQueue.emit(PermissionsMutationEvent(user.permissions.copy(
                    locationServices = LocationServices.isGranted(this),
                    appStats = EnableUsageStatsFragment.isGranted(this))))
            }
        }
        // The base class is still told about every request code, including ones handled above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        if (!Authenticator.isAuthenticated()) {
            // super.onResume must be called even on this early exit, or the framework throws. The
            // user is then sent to sign in.
            super.onResume()
            finish()
            startActivity(Intent(this, AuthenticationActivity::class.java))
            return
        }


        System.gc()
        // Subscribed on every resume and cleared on pause, so greeting requests are applied only
        // while the screen is in the foreground.
        greetingTextPublisher.toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onNewGreetingTextRequest)
            .addTo(disposables)

        // If the service is still bound, its companion view is shown again right away.
        mService?.moko?.show()


        // This covers returning after onStop unbound the service, after a disconnect, and after
        // the overlay-permission screen.
        if (mService == null || !mServiceBound) {
            if (!mServiceStarting) {
                startMokoService()
            }
        }

        super.onResume()
        IronSource.onResume(this)

        Chartboost.onResume(this)

        // Dynamically shown popups
        popup.subscribe { popupRequest ->
            supportFragmentManager.beginTransaction().apply {
                val popup = PopupFragment()
                popup.setRequest(popupRequest)
                replace(R.id.popup_holder, popup)
                addToBackStack("popup")
                commitAllowingStateLoss()
            }
        }.addTo(disposables)

        fragmentRequestHandler.subscribe { fragment ->
            openFragment(fragment.also {
                if (it is ReactiveHeader) it.setGreetingTextPublisher(this.greetingTextPublisher)
            }, -1)
            drawer.closeDrawers()
        }.addTo(disposables)

        // Determine show up for shop

        RoomClient.shopItems(this).subscribe {
            // A missing stored value counts as 0. For example, 12 live items against a stored 10
            // shows the room badge, while 12 against 12 shows nothing.
            val storedSize = Integer.parseInt(LocalStorage.get(this, "shop_items") ?: "0")
            if (!(it.size - storedSize > 0)) return@subscribe

            bottomNavigationVIew?.getOrCreateBadge(R.id.room_menu)?.apply {
                setBadgeTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
                setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
                setVisible(true)
            }
        }.addTo(disposables)

        ChatClient.getLatestMessage().subscribe {
            val storedLatest = LocalStorage.get(this, "latestChatMessage")
            Log.d("Chat", "Latest remote id: ${it} Stored: ${storedLatest}")

            // A stored id that was never written is null, which differs from any remote id, so the
            // badge shows in that case.
            if (storedLatest != it.id) {
                bottomNavigationVIew?.getOrCreateBadge(R.id.chat_menu)?.apply {
                    setBadgeTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
                    setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
                    setVisible(true)
                }
            }
        }.addTo(disposables)
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        Log.i(TAG, "onServiceConnected")
        // The cast assumes a local binder from a service in the same process. Anything else
        // throws.
        mService = (service as MainService.LocalBinder).service
        mService?.moko?.show()
        mService?.attachActivityForPermissions(this)
        // The starting flag is cleared and the bound flag set, so onResume will not bind again and
        // onStop knows to unbind.
        mServiceStarting = false
        mServiceBound = true
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        Log.i(TAG, "onServiceDisconnected")
        // The framework calls this when the service's process dies. Resetting both flags lets the
        // next onResume start it again.
        mService = null
        mServiceStarting = false
        mServiceBound = false
        mService?.attachActivityForPermissions(null)
    }

    override fun onStop() {
        super.onStop()
        Chartboost.onStop(this)
        // Unbinding on stop keeps the activity from holding the service while it is not visible.
        // Because the service was also started, it keeps running after the unbind, and onResume
        // binds to it again.
        if (mServiceBound) {
            unbindService(this)
            mServiceBound = false
            Log.d("MainActivity", "unbindService")
            mService = null
            mServiceStarting = false
            System.gc()
        }
    }

    override fun onTrimMemory(level: Int) {
        Log.d("MainActivity", "onTrimMemory($level)")
        // Only the most severe trim level, where the process is next in line to be killed, clears
        // Glide's cache and is logged to Crashlytics.
        if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            Glide.get(this).clearMemory()
            System.gc()
            Crashlytics.log("Memory Critically Low ($level)")
        }

        super.onTrimMemory(level)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // The immersive flags are re-applied 100 ms after focus returns, for example after a
            // dialog or the system bars took it. The handler posts to the main thread's looper.
            Handler().postDelayed({
                hideSystemUI()
            }, 100)
        }
    }
}
