/*
 * Opens MainActivity through Robolectric in most tests, after signInWith has stored a user, then
 * checks what the screen does for that user: bottom tabs and drawer items put their fragment in
 * root_fragment, popups land in popup_holder, a purchase short of energy opens the checkout sheet,
 * deep-link actions go through onNewIntent, an anonymous account links to Google, logout clears
 * local state, and the guards finish the activity and send the user elsewhere; CheaterActivity and
 * ErrorActivity are checked too. StubServerRule gives each test a fresh StubServer, and tearDown
 * clears sign-in, Firestore, Unity messages, Store and BootService's actions.
 */
package com.torvavo.moko.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.BootService
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.android.components.authentication.AuthenticationActivity
import com.torvavo.moko.android.components.chat.ChatFragment
import com.torvavo.moko.android.components.gameover.GameOverActivity
import com.torvavo.moko.android.components.intro.IntroActivity
import com.torvavo.moko.android.components.popup.BottomPopup
import com.torvavo.moko.android.components.popup.PopupFragment
import com.torvavo.moko.android.components.popup.views.Energy200PopupView
import com.torvavo.moko.android.components.quest.QuestSheetFragment
import com.torvavo.moko.android.components.room.RoomFragment
import com.torvavo.moko.android.components.room.ShopAdapter
import com.torvavo.moko.android.components.room.ShopItem
import com.torvavo.moko.android.components.settings.SettingsFragment
import com.torvavo.moko.android.components.settings.VoiceAbilityFragment
import com.torvavo.moko.android.components.summary.SummaryFragment
import com.torvavo.moko.components.actions.AccountLinkedToGoogleAction
import com.torvavo.moko.components.character.Character
import com.torvavo.moko.components.character.CharacterAttribute
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.user.User
import com.torvavo.moko.waitOnMain
import com.torvavo.moko.StubServerRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast

/**
 * MainActivity opened as Android opens it, signed in through the Auth stand-in.
 * Robolectric grants no overlay permission, so MainActivity asks for it instead of starting the service.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The Application Robolectric created from the manifest; its shadow sees activities started
     * from any context, and its preferences hold the stored user.
     */
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val stub = StubServerRule()
    private val server get() = stub.server

    /**
     * resetAppState leaves BootService.actionsStore alone, and the Google-linking test asserts on
     * that store, so it is emptied after every test.
     */
    @After
    fun tearDown() {
        resetAppState()
        BootService.actionsStore.clear()
    }

    /** A user past the intro whom the chat gates let through (level 5, happiness and hunger at 0.8). */
    private fun content(uid: String) = User(uid).copy(finishedIntro = true, level = 5, character = Character(
        happiness = CharacterAttribute(CharacterType.HAPPINESS, 0.8f),
        hungriness = CharacterAttribute(CharacterType.FOOD, 0.8f)))

    /**
     * Kept so deepLinksOpenTheirTabOrFlow can hand new intents to the same activity instance that
     * openMain built.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * Signs in before building the activity so its onCreate already finds Store.currentUser; setup
     * runs create through resume, and waitOnMain(500) { false } never succeeds, so it always runs
     * the main looper for the full half second to let listeners and the first tab load.
     */
    private fun openMain(user: (String) -> User = { content(it) }): MainActivity {
        signInWith(user = user)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitOnMain(500) { false }
        return controller.get()
    }

    /**
     * The fragment shown in root_fragment, where each tab and drawer item puts its screen; null
     * when none is there.
     */
    private fun tab(activity: MainActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.root_fragment)

    /**
     * Setting selectedItemId fires the navigation listener as a tap does; the 300 ms of looper
     * runs let its fragment transaction commit.
     */
    private fun select(activity: MainActivity, item: Int) {
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = item
        waitOnMain(300) { false }
    }

    /**
     * The popup in popup_holder, or null when the holder is empty; any other fragment type there
     * throws ClassCastException.
     */
    private fun popup(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.popup_holder) as PopupFragment?

    /** The activities started so far, in order (each read once). */
    private fun started(activity: Activity): List<String> {
        // nextStartedActivity removes each intent as it returns it, so a second call lists only
        // later starts; an intent without a component is named by its action, such as the overlay
        // settings action.
        val shadow: ShadowActivity = shadowOf(activity)
        return generateSequence { shadow.nextStartedActivity }.map { it.component?.className ?: it.action ?: "" }.toList()
    }

    /** Quests by default; each tab and a drawer item open their screen; the room badge follows the shop. */
    @Test
    fun tabsAndDrawerOpenTheirScreensAndTheRoomBadgeFollowsTheShop() {
        // Stored before openMain, so the shop already holds an item when MainActivity starts
        // watching it.
        FirebaseFirestore.getInstance().collection("shop_v2").document("hat-1")
            .set(ShopItem("hat-1", ShopItem.ShopItemType.Hats, "hatObj", "", "Gold hat", price = 500, level = 1))
        val activity = openMain()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)

        // Quests is the tab shown before any selection.
        assertTrue(tab(activity) is QuestSheetFragment)
        // The badge comes after the shop answers on the looper, so it is polled rather than
        // checked at once.
        assertTrue("a new shop item shows the room badge", waitOnMain { nav.getBadge(R.id.room_menu)?.isVisible == true })
        select(activity, R.id.room_menu)
        assertTrue(tab(activity) is RoomFragment)
        // Opening the room removes the badge altogether: getBadge returns null, not a hidden
        // badge.
        assertTrue("seen: the badge goes", waitOnMain { nav.getBadge(R.id.room_menu) == null })
        select(activity, R.id.summary_menu)
        assertTrue(tab(activity) is SummaryFragment)
        select(activity, R.id.chat_menu)
        assertTrue(tab(activity) is ChatFragment)

        // performIdentifierAction runs the drawer's item handler directly, without opening the
        // drawer first.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.settings_menu_item, 0)
        assertTrue(tab(activity) is SettingsFragment)
    }

    /** Chat gate: below level 5 Moko refuses the chat; the popup stream shows why in popup_holder, OK closes it. */
    @Test
    fun aUserBelowLevelFiveIsRefusedTheChatWithAPopup() {
        // Past the intro but without content's level 5, so the intro guard lets the user in and
        // the chat gate refuses.
        val activity = openMain { User(it).copy(finishedIntro = true) }
        select(activity, R.id.chat_menu)

        // The refused tab is never shown: Quests stays in root_fragment.
        assertTrue(tab(activity) is QuestSheetFragment)
        // The !! and requireView fail the test at once if no popup or no view is there.
        val shown = popup(activity)!!.requireView()
        assertEquals("LEVEL 5 REQUIRED", shown.findViewById<TextView>(R.id.title).text.toString())
        // R.id.send is the popup's OK button; the popup removes itself afterward on the looper,
        // hence the wait.
        shown.findViewById<View>(R.id.send).performClick()
        assertTrue("closed", waitOnMain { popup(activity) == null })
    }

    /** A Popup emission shows PopupFragment in popup_holder; its OK hands the text to the callback and closes. */
    @Test
    fun aPopupEmissionShowsThePopupAndItsOkRunsTheCallback() {
        val activity = openMain()
        var answered: String? = null
        // The activity listens on this shared stream; onNext on the test thread takes effect when
        // the looper runs, hence the 300 ms wait before looking.
        MainActivity.popup.onNext(InputPopup("Rename", "What should she call it?", onOK = { answered = it }))
        waitOnMain(300) { false }

        val shown = popup(activity)!!.requireView()
        assertEquals("Rename", shown.findViewById<TextView>(R.id.title).text.toString())
        // Text typed into R.id.input is what onOK receives, and it is handed over during the click
        // itself, as the assertion right after it shows.
        shown.findViewById<EditText>(R.id.input).setText("Biscuit")
        shown.findViewById<View>(R.id.send).performClick()
        assertEquals("Biscuit", answered)
        assertTrue("closed", waitOnMain { popup(activity) == null })
    }

    /** Buying with too little energy opens the ENERGY_200_CHECKOUT bottom sheet; without a store it closes unpaid. */
    @Test
    fun tooLittleEnergyForAnItemOpensTheEnergyCheckout() {
        FirebaseFirestore.getInstance().collection("shop_v2").document("hat-1")
            .set(ShopItem("hat-1", ShopItem.ShopItemType.Hats, "hatObj", "", "Gold hat", price = 500, level = 1))
        // With 10 dust against the hat's price of 500 the purchase must fail; the toast at the end
        // names both numbers.
        val activity = openMain { content(it).copy(dust = 10) }
        select(activity, R.id.room_menu)
        val list = tab(activity)!!.requireView().findViewById<RecyclerView>(R.id.room_recycle_view)
        // Nothing lays out the list on its own here, so each poll measures and lays it out at 1080
        // by 4000 pixels; only then are rows bound and findViewHolderForAdapterPosition(0) can
        // return the hat once the shop has loaded.
        assertTrue("the room lists the hat", waitOnMain(8000) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            list.findViewHolderForAdapterPosition(0) != null
        })
        val fm = activity.supportFragmentManager
        var sheetTitle: String? = null
        var checkoutIn: Int? = null
        // Registered before the tap because the sheet and the checkout open and close within the
        // waits below; capturing the title and the checkout's parent id on start keeps them after
        // both fragments are gone. The false argument skips child fragments, so both must be added
        // to the activity's own manager.
        fm.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
                if (f is BottomPopup) sheetTitle = f.requireView().findViewById<TextView>(R.id.title).text.toString()
                if (f is Energy200PopupView) checkoutIn = (f.requireView().parent as View).id
            }
        }, false)
        (list.findViewHolderForAdapterPosition(0) as ShopAdapter.ShopItemViewHolder).buyButtonView.performClick()

        // The checkout's parent view being R.id.viewHolder is what places it inside the bottom
        // sheet.
        assertTrue("the checkout opens in the bottom sheet", waitOnMain { checkoutIn == R.id.viewHolder })
        assertEquals("Top-up energy", sheetTitle)
        assertTrue(ShadowToast.showedToast("You have 10, but item costs 500 energy"))
        // This device has no Play Store: the checkout says so and closes; nothing was spent.
        assertTrue("closed", waitOnMain { fm.fragments.none { it is BottomPopup || it is Energy200PopupView } })
        assertTrue(ShadowToast.showedToast("Cannot open the store, try again later"))
        // Dust is read back from Store to show the failed checkout spent nothing.
        assertEquals(10, Store.currentUser!!.dust)
    }

    /** The intent actions onNewIntent handles open their tab or flow, and the action reaches the fragment. */
    @Test
    fun deepLinksOpenTheirTabOrFlow() {
        val activity = openMain()
        // controller.newIntent delivers the intent to the existing activity's onNewIntent, as a
        // relaunch with a new action does; 300 ms lets the resulting transactions commit.
        fun deepLink(action: String) {
            controller.newIntent(Intent(activity, MainActivity::class.java).setAction(action))
            waitOnMain(300) { false }
        }

        deepLink(MainActivity.INTENT_ACTION_OPEN_SUMMARY_FINANCES)
        assertTrue(tab(activity) is SummaryFragment)
        // The action is passed on as the fragment's "action" argument, so the fragment itself can
        // act on it.
        assertEquals(MainActivity.INTENT_ACTION_OPEN_SUMMARY_FINANCES, tab(activity)!!.arguments?.getString("action"))
        deepLink(MainActivity.INTENT_OPEN_CHAT)
        assertTrue(tab(activity) is ChatFragment)
        deepLink(MainActivity.INTENT_ACTION_OPEN_VOICE_CHIP_SECTION)
        // The voice chip screen is looked for among all the activity's fragments rather than only
        // root_fragment, and polled since it appears later.
        assertTrue(waitOnMain { activity.supportFragmentManager.fragments.any { it is VoiceAbilityFragment } })
        deepLink(MainActivity.INTENT_ACTION_REQUEST_LOCATION_SERVICES)
        // This action asks for the coarse location runtime permission rather than opening a
        // screen.
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION))
        deepLink(MainActivity.INTENT_ACTION_SIGN_IN_WITH_GOOGLE)
        // All for-result starts are drained, and any one carrying the link request code passes.
        val forResult = generateSequence { shadowOf(activity).nextStartedActivityForResult }.toList()
        assertTrue(forResult.any { it.requestCode == MainActivity.LINK_ANON_TO_GOOGLE_INTNET })
    }

    /** The drawer offers Google only to anonymous users; linking keeps the uid and hides the item. */
    @Test
    fun anAnonymousAccountLinksToGoogleFromTheDrawer() {
        val activity = openMain()
        val uid = FirebaseAuth.getInstance().uid
        // The Google item is visible because signInWith signs in anonymously.
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        assertTrue(menu.findItem(R.id.register_with_google).isVisible)

        menu.performIdentifierAction(R.id.register_with_google, 0)
        // The last call throws if no Google sign-in was started for result with the link request
        // code; its intent is needed to answer that request.
        val signIn = generateSequence { shadowOf(activity).nextStartedActivityForResult }.last { it.requestCode == MainActivity.LINK_ANON_TO_GOOGLE_INTNET }
        // What Google Sign-In hands back for an account whose ID token names subject "g-1".
        val account = GoogleSignInAccount.zaa("""{"id":"g-1","tokenId":"g-1","expirationTime":"4102444800","obfuscatedIdentifier":"g-1","grantedScopes":[]}""")
        // receiveResult hands RESULT_OK and the account to the activity's onActivityResult under
        // the request that was started, as the sign-in screen returning would.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))

        assertTrue("linked", waitOnMain { FirebaseAuth.getInstance().currentUser?.isAnonymous == false })
        // Linking adds the Google credential to the anonymous account, so the uid stays the same.
        assertEquals(uid, FirebaseAuth.getInstance().uid)
        assertTrue(waitOnMain { !menu.findItem(R.id.register_with_google).isVisible })
        assertEquals("Success!", ShadowToast.getTextOfLatestToast())
        // Linking is also recorded as AccountLinkedToGoogleAction in BootService.actionsStore,
        // which tearDown empties.
        assertTrue(BootService.actionsStore.contains(AccountLinkedToGoogleAction))
    }

    /** Logout from the top menu signs out, clears the local user and opens the sign-in screen. */
    @Test
    fun logoutClearsLocalStateAndOpensTheSignInScreen() {
        val activity = openMain()
        // Waiting for the stored user first makes the empty preferences after logout prove that
        // logout cleared them.
        assertTrue("the user is kept locally", waitOnMain { app.getSharedPreferences("user", 0).all.isNotEmpty() })
        // Drains what was started so far, so only starts after logout are read below.
        generateSequence { shadowOf(app).nextStartedActivity }.toList()

        // clickMenuItem runs the options menu's handler for the logout item.
        shadowOf(activity).clickMenuItem(R.id.logout)
        // Sign-out is already in effect when the handler returns; clearing Store and preferences
        // follows on the looper.
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(waitOnMain { Store.currentUser == null && app.getSharedPreferences("user", 0).all.isEmpty() })
        // The signed-out branch clears the preferences first and opens the sign-in screen after.
        val opened = mutableListOf<Intent>()
        // Each read removes an intent, so reads are collected across polls until the sign-in
        // screen appears.
        assertTrue(waitOnMain {
            opened += generateSequence { shadowOf(app).nextStartedActivity }
            opened.any { it.component?.className == AuthenticationActivity::class.java.name }
        })
        val signIn = opened.last { it.component?.className == AuthenticationActivity::class.java.name }
        // The sign-in intent carries FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an
        // existing sign-in screen rather than stacking another.
        assertTrue(signIn.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    /** The guards keep their effect: no overlay permission, game over, unfinished intro, signed out. */
    @Test
    fun theGuardsSendTheUserWhereTheyMustGo() {
        // With no overlay permission granted, the first MainActivity sends the user to the overlay
        // settings action.
        val first = openMain()
        assertTrue("asks for the overlay permission first", started(first).contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
        val uid = FirebaseAuth.getInstance().uid!!

        // Writes the user and waits until Store holds its gameOverId and finishedIntro, so the new
        // MainActivity built after it reads those values; that activity must finish during setup
        // and start the given screen.
        fun guarded(user: User, to: Class<*>) {
            FirebaseFirestore.getInstance().collection("users").document(uid).set(user)
            // The guarded fields, not the whole user: the app may soon write the permissions it finds over it.
            assertTrue(waitOnMain { Store.currentUser?.let { it.gameOverId == user.gameOverId && it.finishedIntro == user.finishedIntro } == true })
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertTrue(activity.isFinishing)
            assertTrue(started(activity).contains(to.name))
        }
        // Only gameOverId differs from a user who passes every guard, so it alone sends the user
        // to GameOverActivity.
        guarded(content(uid).copy(gameOverId = "over-1"), GameOverActivity::class.java)
        // Built from content again, so gameOverId is back to content's value and only the
        // unfinished intro sends the user on.
        guarded(content(uid).copy(finishedIntro = false), IntroActivity::class.java)

        FirebaseAuth.getInstance().signOut()
        // Only create is run: a signed-out MainActivity finishes in onCreate, and the started
        // sign-in screen is what counts.
        val signedOut = Robolectric.buildActivity(MainActivity::class.java).create().get()
        assertTrue(signedOut.isFinishing)
        assertTrue(started(signedOut).contains(AuthenticationActivity::class.java.name))
    }

    /** CheaterActivity opens on its own screen and leads nowhere. */
    @Test
    fun theCheaterScreenOpensAndLeadsNowhere() {
        val activity = Robolectric.buildActivity(CheaterActivity::class.java).setup().get()
        // The title view is shown, so the layout is inflated and visible.
        assertTrue(activity.findViewById<View>(R.id.title).isShown)
        // A tap on the screen does not finish it.
        activity.window.decorView.performClick()
        assertFalse(activity.isFinishing)
    }

    /** A tap on the error screen closes it and opens MainActivity. */
    @Test
    fun aTapOnTheErrorScreenReturnsToTheMainScreen() {
        val activity = Robolectric.buildActivity(ErrorActivity::class.java).setup().get()
        // The first line of the error layout carries the restart prompt the tap acts on.
        assertEquals("Something went wrong. Tap to restart.", activity.findViewById<TextView>(R.id.error_layout_part1).text.toString())
        // A click on R.id.root finishes the screen and starts MainActivity in its place.
        activity.findViewById<View>(R.id.root).performClick()
        assertTrue(activity.isFinishing)
        assertTrue(started(activity).contains(MainActivity::class.java.name))
    }
}
