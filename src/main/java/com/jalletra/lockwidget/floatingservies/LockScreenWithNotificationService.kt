/*
 * Keeps a foreground service whose ongoing notification, when tapped, broadcasts
 * CLOSE_NOTIFICATION_ACTION to this package. A receiver registered by the service catches that
 * broadcast. Each start stores the running instance in serviceInstance and destroy clears it, and
 * isServiceCreated reports whether it is set. The receiver is registered once per service object
 * and unregistered on destroy.
 */
package com.jalletra.lockwidget.floatingservies

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.jalletra.lockwidget.R
import com.jalletra.lockwidget.revamp.utils.Utils

class LockScreenWithNotificationService : Service() {
    /**
     * Stays set after the first registration until the service object is gone, which marks that
     * registration has happened.
     */
    private var receiver: NotificationReceiver? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Set on every start command, so the static reference appears only once a start has run.
        serviceInstance = this
        // A repeated start keeps the receiver already registered.
        if (receiver == null) registerBroadcastReceiver()

        // Runs on every start and reposts the notification under the same ID.
        startForeground(NOTIFICATION_ID, createNotification(this))
        return START_STICKY
    }

    private fun registerBroadcastReceiver() {
        receiver = NotificationReceiver()
        val intentFilter = IntentFilter()
        intentFilter.apply {
            addAction(Utils.CLOSE_NOTIFICATION_ACTION)
        }

        // NOT_EXPORTED limits delivery to this app, which matches the package-scoped intent built
        // in createNotification.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        destroy()
        super.onDestroy()
    }

    @Suppress("VIRTUAL_MEMBER_HIDDEN") // android-all shows Context's hidden destroy(), which the SDK hides
    private fun destroy() {
        // Cleared before unregistering, so isServiceCreated turns false as teardown begins.
        serviceInstance = null
        if (receiver != null) {
            unregisterReceiver(receiver)
        }
    }

    private fun ping(): Boolean {
        return true
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {
        private const val NOTIFICATION_ID = 908114

        var serviceInstance: LockScreenWithNotificationService? = null

        /**
         * ping() always returns true, so the result rests only on serviceInstance being non-null.
         */
        val isServiceCreated: Boolean
            get() {
                try {
                    if (serviceInstance != null && serviceInstance?.ping() == true) {
                        return true
                    }
                } catch (e: NullPointerException) {
                }
                return false
            }

        private fun createNotification(context: Context): Notification {
            val builder = NotificationCompat.Builder(context, "ForegroundServiceChannel")
            builder.setWhen(System.currentTimeMillis())
            builder.setSmallIcon(R.drawable.ic_lock)
            // The cast requires R.drawable.lock to be a BitmapDrawable; any other drawable type
            // throws ClassCastException.
            builder.setLargeIcon((ContextCompat.getDrawable(context, R.drawable.lock) as BitmapDrawable).bitmap)
            val contentView = RemoteViews(context.packageName, R.layout.custom_notification_small)
            builder.setCustomContentView(contentView)
            // setPackage makes the broadcast explicit to this app, so the not-exported receiver
            // can get it.
            val hideNotificationPendingIntent = PendingIntent.getBroadcast(context, 0,
                    Intent(Utils.CLOSE_NOTIFICATION_ACTION).setPackage(context.packageName), PendingIntent.FLAG_UPDATE_CURRENT)
            // Only taps on R.id.container in the custom view fire the broadcast.
            contentView.setOnClickPendingIntent(R.id.container, hideNotificationPendingIntent)
            builder.setOngoing(true)
            builder.setPriority(NotificationCompat.PRIORITY_MIN)
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE)

            return builder.build()
        }
    }
}
