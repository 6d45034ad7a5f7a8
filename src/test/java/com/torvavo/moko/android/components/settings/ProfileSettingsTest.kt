package com.torvavo.moko.android.components.settings

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import com.torvavo.moko.BootService
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.components.actions.LanguageChangedAction
import com.torvavo.moko.components.actions.LocationPermissionsDenied
import com.torvavo.moko.components.actions.LocationPermissionsGranted
import com.torvavo.moko.components.actions.NameUpdatedAction
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.user.Language
import com.torvavo.moko.user.User
import com.torvavo.moko.waitOnMain
import com.torvavo.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The settings screen opened from the drawer (name, language, permissions) and the location prompt. */
@RunWith(RobolectricTestRunner::class)
class ProfileSettingsTest {

    private val server = StubServer()
    private val appClient = HttpExtensions.client
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        HttpExtensions.client = server.client(appClient)
        BootService.actionsStore.clear()
    }

    /** The requests that reached [path]; the app posts once its auth token arrives on the main looper. */
    private fun requests(path: String) = waitOnMain { server.requests(path).isNotEmpty() }.let { server.requests(path) }

    @After
    fun tearDown() {
        resetAppState()
        server.close()
        HttpExtensions.client = appClient
    }

    private fun mainActivity(user: (String) -> User = { User(it) }): ActivityController<MainActivity> {
        signInWith { user(it).copy(finishedIntro = true) }
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Opens the drawer's settings item and returns the section hosted under [id]. */
    private fun section(activity: MainActivity, id: Int): Fragment {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.settings_menu_item, 0)
        waitOnMain(500) { false }
        val settings = activity.supportFragmentManager.findFragmentById(R.id.root_fragment) as SettingsFragment
        return settings.childFragmentManager.findFragmentById(id)!!
    }

    private fun saveName(account: Fragment, name: String) {
        account.requireView().findViewById<EditText>(R.id.name_value).setText(name)
        account.requireView().findViewById<View>(R.id.name_save).performClick()
    }

    /** Picks [language] in a language spinner, as the widget reports a pick. */
    private fun pick(section: Fragment, language: Language) {
        val spinner = section.requireView().findViewById<Spinner>(R.id.language_value)
        val position = (0 until spinner.count).first { spinner.getItemAtPosition(it) == language.name }
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, position, position.toLong())
        waitOnMain(300) { false }
    }

    /** A valid name from the account settings is stored, and Moko is told to comment on it. */
    @Test
    fun aValidNameIsStoredAndMokoComments() {
        server.putSentiment(0.4)
        val account = section(mainActivity().get(), R.id.account_settings_fragment)
        saveName(account, "Mira")
        assertTrue("stored", waitOnMain(20000) { Store.currentUser?.name == "Mira" })
        assertTrue("Moko gets the new and the old name", BootService.actionsStore.contains(NameUpdatedAction("Mira", "friend")))
        assertEquals("Successfully updated!", ShadowToast.getTextOfLatestToast())
    }

    /** Rules: an empty, a too short, a badly spelt or an explicit name shows its message and stores nothing. */
    @Test
    fun anInvalidNameShowsItsMessageAndStoresNothing() {
        val account = section(mainActivity().get(), R.id.account_settings_fragment)
        val messages = mapOf(
            "" to "Sorry, it's too short...",
            "A" to "Sorry, it's too short...",
            "Mi!ra" to "Please use only English characters, okay?"
        )
        for ((name, message) in messages) {
            saveName(account, name)
            assertTrue(name, waitOnMain { ShadowToast.getTextOfLatestToast() == message })
            ShadowToast.reset()
        }
        server.putSentiment(-0.6)
        saveName(account, "Nasty")
        assertTrue(waitOnMain { ShadowToast.getTextOfLatestToast() == "Ohhh mai ghaaad! No!" })
        waitOnMain(500) { false }
        assertEquals("friend", Store.currentUser!!.name)
        assertEquals(1, server.requests("/sentiment").size)
    }

    /** A language picked in the account settings is stored, Moko is told, and the cache is cleared. */
    @Test
    fun aLanguageFromTheAccountSettingsIsStoredAndTheCacheCleared() {
        val account = section(mainActivity().get(), R.id.account_settings_fragment)
        pick(account, Language.Polish)
        assertTrue("stored", waitOnMain(20000) { Store.currentUser?.preferences?.language == "pl" })
        assertTrue(BootService.actionsStore.contains(LanguageChangedAction(Language.Polish)))
        assertEquals(1, requests("/clearCache").size)
    }

    /** Rule: without the voice ability, a language picked in the Moko Plus settings goes back to English and nothing is stored. */
    @Test
    fun mokoPlusSettingsWithoutTheVoiceAbilityGoBackToEnglish() {
        val activity = mainActivity().get()
        val plus = section(activity, R.id.moko_plus_settings_fragment)
        val lines = BootService.presentationEmitter.test()
        pick(plus, Language.Spanish)
        assertTrue(lines.values().any { it.say?.message == "You need to Activate Plus features to choose languages" })
        assertEquals(Language.English.name, plus.requireView().findViewById<Spinner>(R.id.language_value).selectedItem)
        waitOnMain(500) { false }
        assertEquals("en", Store.currentUser!!.preferences.language)
        assertTrue(server.requests("/clearCache").isEmpty())
        assertTrue(BootService.actionsStore.none { it is LanguageChangedAction })
    }

    /** The location prompt asks for location; the granted result stores the permission and offers the granted action, a denial the denied one. */
    @Test
    fun theLocationResultStoresPermissionsAndOffersItsAction() {
        val controller = mainActivity()
        val activity = controller.get()
        controller.newIntent(Intent(MainActivity.INTENT_ACTION_REQUEST_LOCATION_SERVICES))
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(10019, asked.requestCode)
        assertTrue(Manifest.permission.ACCESS_COARSE_LOCATION in asked.requestedPermissions)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        activity.onRequestPermissionsResult(10019, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue("stored", waitOnMain(20000) { Store.currentUser?.permissions?.locationServices == true })
        assertTrue(BootService.actionsStore.contains(LocationPermissionsGranted))

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        activity.onRequestPermissionsResult(10019, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue("stored", waitOnMain(20000) { Store.currentUser?.permissions?.locationServices == false })
        assertTrue(BootService.actionsStore.contains(LocationPermissionsDenied))
    }

    /** Rules: in the permissions settings "on" asks for location until it is granted, then stores it; "off" stores it off. */
    @Test
    fun thePermissionsSettingsAskThenStore() {
        val activity = mainActivity().get()
        val permissions = section(activity, R.id.permissions_fragment).requireView()
        permissions.findViewById<View>(R.id.second_card).performClick()
        assertEquals(10019, shadowOf(activity).lastRequestedPermission.requestCode)
        waitOnMain(500) { false }
        assertFalse(Store.currentUser!!.permissions.locationServices)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.findViewById<View>(R.id.second_card).performClick()
        assertTrue("on", waitOnMain(20000) { Store.currentUser?.permissions?.locationServices == true })
        permissions.findViewById<View>(R.id.first_card).performClick()
        assertTrue("off", waitOnMain(20000) { Store.currentUser?.permissions?.locationServices == false })
    }
}
