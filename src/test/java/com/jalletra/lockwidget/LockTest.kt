/*
 * Tests Utils.lock under the options PreferencesManager reads and on each path: the accessibility
 * global action, device admin below API 28, and the settings screen when the service is off.
 */
package com.jalletra.lockwidget

import android.app.KeyguardManager
import android.media.AudioManager
import android.os.Vibrator
import android.provider.Settings
import androidx.preference.PreferenceManager
import com.jalletra.lockwidget.revamp.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LockTest : AppTest() {

    private fun setOption(key: Int, on: Boolean) =
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), on).commit()

    private fun vibrating() = shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating

    @Test
    fun locksThroughAccessibilityServiceAndVibratesOnlyWithOption() {
        val service = turnServiceOn()
        Utils.lock(app)
        assertEquals(lockScreen, lockActions(service))
        assertFalse(vibrating())

        setOption(R.string.vibrate_option_key, true)
        Utils.lock(app)
        assertTrue(vibrating())
    }

    @Test
    fun locksThroughDeviceAdminBelowAndroid9() {
        // At SDK 27 with this app's admin active, locking goes through device admin, seen as the
        // keyguard reporting the device locked.
        setSdk(27)
        shadowOf(devicePolicyManager()).setActiveAdmin(admin)
        Utils.lock(app)
        assertTrue(app.getSystemService(KeyguardManager::class.java).isDeviceLocked)
    }

    @Test
    fun callOptionSkipsLockDuringCall() {
        val service = turnServiceOn()
        // During a call with the option off the lock happens; with the option on, the action list
        // stays at that one earlier lock.
        app.getSystemService(AudioManager::class.java).mode = AudioManager.MODE_IN_CALL
        Utils.lock(app)
        assertEquals(lockScreen, lockActions(service))

        setOption(R.string.call_option_key, true)
        Utils.lock(app)
        assertEquals(lockScreen, lockActions(service))
    }

    @Test
    fun landscapeOptionSkipsLockInLandscape() {
        val service = turnServiceOn()
        // Landscape with the option on performs nothing; the same call in portrait locks once.
        RuntimeEnvironment.setQualifiers("+land")
        setOption(R.string.landscape_option_key, true)
        Utils.lock(app)
        assertEquals(emptyList<Int>(), lockActions(service))

        RuntimeEnvironment.setQualifiers("+port")
        Utils.lock(app)
        assertEquals(lockScreen, lockActions(service))
    }

    @Test
    fun serviceOffOpensGrantScreenInstead() {
        // With the service off, lock sends the user to accessibility settings instead.
        Utils.lock(app)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStartedActivity().action)
    }
}
