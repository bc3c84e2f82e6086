/*
 * Tests the floating lock button end to end. FloatingButtonActivity's Add button and seek bars are
 * driven directly, and LockScreenWithFloatingService is built from the intent the activity started
 * and then fed synthetic touches on its overlay. The overlay's WindowManager.LayoutParams x and y
 * hold its screen position, which position() reads to check drags. The overlay permission and the
 * device maker are toggled to cover the paths that ask the user first.
 */
package com.jalletra.lockwidget

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import androidx.preference.PreferenceManager
import com.jalletra.lockwidget.floatingservies.LockScreenWithFloatingService
import com.jalletra.lockwidget.revamp.activities.FloatingButtonActivity
import com.jalletra.lockwidget.revamp.utils.AppPreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSettings

class FloatingButtonTest : AppTest() {

    private fun openScreen(): FloatingButtonActivity =
        Robolectric.buildActivity(FloatingButtonActivity::class.java).setup().get()

    private fun FloatingButtonActivity.tapAdd() = findViewById<Button>(R.id.AddFloatingBtn).performClick()

    /**
     * Defaults to the next intent the activity started, which proves the activity asked for the
     * service; tests that skip the activity pass an intent.
     */
    private fun startService(intent: Intent = nextStartedService()) =
        Robolectric.buildService(LockScreenWithFloatingService::class.java, intent).create().startCommand(0, 1).get()

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    private fun position(view: View) = (view.layoutParams as WindowManager.LayoutParams).let { it.x to it.y }

    @Test
    fun addStartsServiceShowingOneOverlayAtSavedSizeAndAlpha() {
        ShadowSettings.setCanDrawOverlays(true)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putInt(app.getString(R.string.floating_view_size_key), 150)
            .putInt(app.getString(R.string.floating_view_opacity_key), 90).commit()
        openScreen().tapAdd()
        val controller = Robolectric.buildService(LockScreenWithFloatingService::class.java, nextStartedService())
        // Two start commands go to one instance, so single() below proves that a second start adds
        // no second overlay.
        controller.create().startCommand(0, 1)
        controller.startCommand(0, 2)

        val image = overlays().single().findViewById<ImageView>(R.id.floating_image)
        // The stored size becomes the image's width in pixels, and the stored alpha becomes its
        // image alpha.
        assertEquals(150, image.layoutParams.width)
        assertEquals(90, image.imageAlpha)
        assertEquals("ForegroundServiceChannel", shadowOf(controller.get()).lastForegroundNotification.channelId)
    }

    @Test
    fun tapOnIconLocks() {
        val lockService = turnServiceOn()
        startService(Intent(app, LockScreenWithFloatingService::class.java))
        val icon = overlays().single()
        // Down and up at one point with no move is a tap, which must lock once through the
        // accessibility service.
        touch(icon, MotionEvent.ACTION_DOWN, 20f, 20f)
        touch(icon, MotionEvent.ACTION_UP, 20f, 20f)
        assertEquals(lockScreen, lockActions(lockService))
    }

    @Test
    fun dragMovesIconAndDropOnTrashRemovesItAndStopsService() {
        val service = startService(Intent(app, LockScreenWithFloatingService::class.java))
        val icon = overlays().single()
        val (x, y) = position(icon)
        // Drag by (50, -100): the icon must follow the same offset, and the trash overlay is
        // present only while dragging.
        touch(icon, MotionEvent.ACTION_DOWN, 0f, 0f)
        touch(icon, MotionEvent.ACTION_MOVE, 50f, -100f)
        assertEquals(2, overlays().size) // the icon and the trash
        touch(icon, MotionEvent.ACTION_UP, 50f, -100f)
        assertEquals(x + 50 to y - 100, position(icon))
        assertEquals(listOf(icon), overlays())

        // The second drag ends at the bottom centre. The x offset width/2 - x - 50 undoes the
        // earlier 50: with width 320 and x 10, the icon goes from 60 to 60 + 100 = 160, half the
        // width, while y moves a full screen height down. Dropping there must remove every overlay
        // and stop the service.
        val screen = app.resources.displayMetrics
        touch(icon, MotionEvent.ACTION_DOWN, 0f, 0f)
        touch(icon, MotionEvent.ACTION_MOVE, screen.widthPixels / 2f - x - 50, screen.heightPixels.toFloat())
        touch(icon, MotionEvent.ACTION_UP, screen.widthPixels / 2f - x - 50, screen.heightPixels.toFloat())
        assertEquals(emptyList<View>(), overlays())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun addWithoutOverlayPermissionAsksForIt() {
        // Overlay permission is left unset here, so Add must open the overlay settings for this
        // package and start no service.
        val activity = openScreen()
        activity.tapAdd()
        val request = nextStartedActivity()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.action)
        assertEquals(Uri.parse("package:${app.packageName}"), request.data)
        assertNull(nextStartedService())
    }

    @Test
    fun releasingBarsStoresSizeAtLeast100AndOpacityAndRestartsService() {
        val activity = openScreen()
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        fun release(barId: Int, progress: Int) {
            val bar = activity.findViewById<SeekBar>(barId)
            bar.progress = progress
            shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        }
        // Progress 40 is saved as 100, the floor for size, and this release also stops and
        // restarts the floating service; 300 and opacity 70 are saved unchanged.
        release(R.id.floatingSizeSeekBar, 40)
        assertEquals(100, preferences.getInt(app.getString(R.string.floating_view_size_key), 0))
        assertEquals(LockScreenWithFloatingService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertEquals(LockScreenWithFloatingService::class.java.name, nextStartedService().component?.className)
        release(R.id.floatingSizeSeekBar, 300)
        assertEquals(300, preferences.getInt(app.getString(R.string.floating_view_size_key), 0))
        release(R.id.floatingOpacitySeekBar, 70)
        assertEquals(70, preferences.getInt(app.getString(R.string.floating_view_opacity_key), 0))
    }

    @Test
    fun restrictedRomAsksForAutoStartFirst() {
        // A maker listed in AutoStartHelper: the first Add opens its auto-start screen and saves
        // the auto-start flag instead of starting anything, and the second Add finds the flag and
        // starts the service.
        ShadowBuild.setManufacturer("Xiaomi")
        ShadowSettings.setCanDrawOverlays(true)
        val activity = openScreen()
        activity.tapAdd()
        assertEquals("com.miui.securitycenter", nextStartedActivity().component?.packageName)
        assertTrue(AppPreferenceManager.getSavedPref(AppPreferenceManager.PREF_KEY_APP_AUTO_START, false))
        assertNull(nextStartedService())

        activity.tapAdd()
        assertEquals(LockScreenWithFloatingService::class.java.name, nextStartedService().component?.className)
    }
}
