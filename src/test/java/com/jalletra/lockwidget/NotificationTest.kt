/*
 * Tests the notification lock path. It covers NotificationActivity's show and stop buttons, which
 * swap visibility as the service runs, and LockScreenWithNotificationService with its ongoing
 * foreground notification. It also covers the tap on that notification's custom view, which must
 * close the shade and lock. The service is built from the intent the activity started, so each
 * test also checks that the activity really asked for it.
 */
package com.jalletra.lockwidget

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.jalletra.lockwidget.floatingservies.LockScreenWithNotificationService
import com.jalletra.lockwidget.floatingservies.NotificationReceiver
import com.jalletra.lockwidget.revamp.activities.NotificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

class NotificationTest : AppTest() {

    private fun openScreen(): NotificationActivity =
        Robolectric.buildActivity(NotificationActivity::class.java).setup().get()

    private fun NotificationActivity.button(id: Int) = findViewById<Button>(id)

    private fun startService() =
        Robolectric.buildService(LockScreenWithNotificationService::class.java, nextStartedService()).create().startCommand(0, 1)

    @Test
    fun showStartsServiceWithOngoingNotificationAndScreenThenOffersStop() {
        val screen = openScreen()
        assertEquals(View.VISIBLE, screen.button(R.id.showNotification).visibility)
        assertEquals(View.GONE, screen.button(R.id.stopNotification).visibility)

        screen.button(R.id.showNotification).performClick()
        assertEquals(app.getString(R.string.notification_started), ShadowToast.getTextOfLatestToast())
        val notification = shadowOf(startService().get()).lastForegroundNotification
        // The notification's channel must exist and be the one App registers.
        assertEquals("ForegroundServiceChannel", app.getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId)?.id)
        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away.
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        // A freshly opened screen must now show stop, so the buttons follow the service's state
        // and not this screen's clicks.
        assertEquals(View.VISIBLE, openScreen().button(R.id.stopNotification).visibility)
    }

    @Test
    fun tapOnNotificationClosesShadeAndLocks() {
        val lockService = turnServiceOn()
        openScreen().button(R.id.showNotification).performClick()
        val notification = shadowOf(startService().get()).lastForegroundNotification

        // The notification's RemoteViews is inflated into a real view so its container can be
        // clicked like a user tap; idle() then lets the resulting broadcast reach its receiver.
        val view = notification.contentView.apply(app, FrameLayout(app))
        view.findViewById<View>(R.id.container).performClick()
        idle()

        // Closing system dialogs moves the notification shade out of the way before the lock.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS })
        assertEquals(lockScreen, lockActions(lockService))
    }

    @Test
    fun stopStopsServiceWhichUnregistersItsReceiver() {
        openScreen().button(R.id.showNotification).performClick()
        val service = startService()
        val screen = openScreen()

        screen.button(R.id.stopNotification).performClick()
        assertEquals(LockScreenWithNotificationService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertEquals(app.getString(R.string.notification_stoped), ShadowToast.getTextOfLatestToast())
        // Stopping only asks for the stop; destroy() runs the service's teardown, which must clear
        // isServiceCreated and unregister its NotificationReceiver.
        service.destroy()
        assertFalse(LockScreenWithNotificationService.isServiceCreated)
        assertFalse(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is NotificationReceiver })
    }

    @Test
    fun restrictedRomWithoutAutoStartAsksForItAndStartsNothing() {
        // A maker with an auto-start screen and no saved auto-start flag: show opens that screen,
        // and no service starts.
        ShadowBuild.setManufacturer("vivo")
        openScreen().button(R.id.showNotification).performClick()
        assertEquals("com.vivo.permissionmanager", nextStartedActivity().component?.packageName)
        assertNull(nextStartedService())
    }
}
