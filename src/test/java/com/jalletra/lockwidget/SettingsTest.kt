/*
 * Tests AppSettingsFragment inside HomeActivity. It covers the service switch, which asks for
 * whichever permission the API level needs and shows whether the lock service is on. It also
 * covers the theme list and the entries that open the feature screens, two of which are hidden on
 * old API levels.
 */
package com.jalletra.lockwidget

import android.app.admin.DevicePolicyManager
import android.provider.Settings
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.jalletra.lockwidget.floatingservies.LockScreenWithNotificationService
import com.jalletra.lockwidget.revamp.activities.FloatingButtonActivity
import com.jalletra.lockwidget.revamp.activities.HomeActivity
import com.jalletra.lockwidget.revamp.activities.NotificationActivity
import com.jalletra.lockwidget.revamp.activities.ShortcutActivity
import com.jalletra.lockwidget.revamp.activities.TileActivity
import com.jalletra.lockwidget.revamp.activities.TutorialActivity
import com.jalletra.lockwidget.revamp.activities.WidgetActivity
import com.jalletra.lockwidget.revamp.fragments.AppSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SettingsTest : AppTest() {

    private fun openSettings(): AppSettingsFragment {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        return home.supportFragmentManager.findFragmentById(R.id.settings) as AppSettingsFragment
    }

    private fun AppSettingsFragment.serviceSwitch() =
        findPreference<SwitchPreferenceCompat>(getString(R.string.service_switch_key))!!

    @Test
    fun switchOnWhileServiceOffOpensAccessibilitySettingsAndStaysOff() {
        val switch = openSettings().serviceSwitch()
        // Clicking the switch while the service is off must not turn it on; it sends the user to
        // accessibility settings, and the switch stays off.
        switch.performClick()

        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStartedActivity().action)
        assertFalse(switch.isChecked)
    }

    @Test
    fun switchOnBelowAndroid9RequestsDeviceAdmin() {
        // Below API 28 the switch asks instead for LockWidgetAdmin to be added as device admin.
        setSdk(27)
        openSettings().serviceSwitch().performClick()

        val request = nextStartedActivity()
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.action)
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN))
    }

    @Test
    fun switchOnWithServiceOnToastsAndStaysOn() {
        val settings = openSettings()
        // The service comes on after the screen opened; a click then must toast and leave the
        // switch on.
        turnServiceOn()
        settings.serviceSwitch().performClick()

        assertEquals(app.getString(R.string.services_enabled), ShadowToast.getTextOfLatestToast())
        assertTrue(settings.serviceSwitch().isChecked)
    }

    @Test
    fun switchShowsServiceOnAndOffStopsNotificationAndDropsAdmin() {
        // All three start on: the service connected, the notification service running and the
        // admin active, so the switch must open checked.
        turnServiceOn()
        Robolectric.buildService(LockScreenWithNotificationService::class.java).create().startCommand(0, 1)
        shadowOf(devicePolicyManager()).setActiveAdmin(admin)
        val switch = openSettings().serviceSwitch()
        assertTrue(switch.isChecked)

        // Turning the switch off must also stop the notification service and remove the active
        // admin.
        switch.performClick()

        assertFalse(switch.isChecked)
        assertEquals(LockScreenWithNotificationService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertFalse(devicePolicyManager().isAdminActive(admin))
    }

    @Test
    fun themeListSetsNightMode() {
        val settings = openSettings()
        val theme = settings.findPreference<ListPreference>(settings.getString(R.string.app_theme_key))!!
        // callChangeListener runs the preference's change handler directly, as picking a list
        // value would.
        theme.callChangeListener(app.getString(R.string.app_theme_light))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        theme.callChangeListener(app.getString(R.string.app_theme_follow_system))
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun entriesOpenTheirScreens() {
        val settings = openSettings()
        // Every entry that has an intent is clicked in screen order, so the expected list also
        // fixes the order of the six entries.
        val opened = (0 until settings.preferenceScreen.preferenceCount)
            .map { settings.preferenceScreen.getPreference(it) }
            .filter { it.intent != null }
            .map { it.performClick(); nextStartedActivity().component?.className }
        val screens = listOf(FloatingButtonActivity::class.java, NotificationActivity::class.java, WidgetActivity::class.java,
            TileActivity::class.java, ShortcutActivity::class.java, TutorialActivity::class.java)
        assertEquals(screens.map { it.name }, opened)
    }

    @Test
    fun tileAndShortcutEntriesHiddenWhereUnsupported() {
        // API 23 is below the tile's minimum of 24 (isTileSupported), and the shortcut entry must
        // be hidden there as well.
        setSdk(23)
        val settings = openSettings()
        assertFalse(settings.findPreference<Preference>(settings.getString(R.string.tile_key))!!.isVisible)
        assertFalse(settings.findPreference<Preference>(settings.getString(R.string.shortcut_key))!!.isVisible)
    }
}
