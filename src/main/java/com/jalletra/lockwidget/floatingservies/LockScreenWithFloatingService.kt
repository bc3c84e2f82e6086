/*
 * Runs a foreground service that shows a draggable overlay icon and calls Utils.lock when it is
 * tapped. The first start builds the icon from the shared companion bitmap and the size and alpha
 * in PreferencesManager. It then configures a FloatingViewManager with trash icons and an optional
 * safe-area rect from the start intent, enters the foreground, and adds the view. Later starts
 * return early while the manager exists. When the library reports the floating view finished, the
 * service stops itself, and onDestroy removes the views.
 */
package com.jalletra.lockwidget.floatingservies

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.IBinder
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.NotificationCompat
import com.jalletra.lockwidget.PreferencesManager
import com.jalletra.lockwidget.R
import com.jalletra.lockwidget.revamp.activities.IntroActivity
import com.jalletra.lockwidget.revamp.utils.Utils
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager

class LockScreenWithFloatingService : Service(), FloatingViewListener {

    /**
     * Set before the view is added and cleared in destroy(); while non-null it blocks a second
     * overlay from being built.
     */
    private var mFloatingViewManager: FloatingViewManager? = null
    
    override fun onBind(intent: Intent): IBinder? {
        // Not used
        return null
    }
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A repeated start while the service is alive keeps the existing overlay instead of adding
        // a second icon.
        if (mFloatingViewManager != null) {
            return START_STICKY
        }
        val inflater = LayoutInflater.from(this)
        // Inflated without a parent, so the root's XML layout params are not applied; the image's
        // own params are adjusted below.
        val iconView = inflater.inflate(R.layout.layout_floating_widget, null, false)
        val image = iconView.findViewById<ImageView>(R.id.floating_image)
        // When the companion bitmap is null, the image from the layout is kept.
        if (bitmap != null) {
            image?.setImageBitmap(bitmap)
        }

        iconView.setOnClickListener {
            Utils.lock(this)
        }
        val floatingViewSize = PreferencesManager.getFloatingViewSize(this)
        val alpha = PreferencesManager.getFloatingViewAlpha(this)

        // Falls back to new square params when the image has none. Either way width and height
        // both become floatingViewSize, so a stored 120 gives a 120 by 120 icon.
        val params = image.layoutParams ?: ViewGroup.LayoutParams(floatingViewSize, floatingViewSize)
        params.apply {
            this.height = floatingViewSize
            this.width = floatingViewSize
        }
        image.layoutParams = params
        // imageAlpha runs from 0 (transparent) to 255 (opaque).
        image.imageAlpha = alpha
        image.requestLayout()

        mFloatingViewManager = FloatingViewManager(this, this)
        mFloatingViewManager?.setFixedTrashIconImage(R.drawable.ic_trash_fixed)
        mFloatingViewManager?.setActionTrashIconImage(R.drawable.ic_trash_action)
        // A missing extra, or a restart with a null intent, passes null here.
        mFloatingViewManager?.setSafeInsetRect(intent?.getParcelableExtra<Rect>(EXTRA_CUTOUT_SAFE_AREA))

        val options = FloatingViewManager.Options()

        // Entered before the view is added, as startForegroundService requires it even when the
        // view fails.
        startForeground(NOTIFICATION_ID, createNotification(this))

        // Without its view (e.g. no overlay permission) the service has nothing to show, so it
        // stops.
        try {
            // Add the view to the window.
            mFloatingViewManager?.addViewToWindow(iconView, options)
        } catch (e: Exception) {
            stopSelf()
            // NOT_STICKY keeps the system from recreating a service that could not show its view.
            return START_NOT_STICKY
        }

        // REDELIVER_INTENT makes a restart after a kill carry the original intent again, so the
        // safe-area extra is seen again.
        return Service.START_REDELIVER_INTENT
    }

    /**
     * {@inheritDoc}
     */
    override fun onDestroy() {
        destroy()
        super.onDestroy()
    }

    /**
     * {@inheritDoc}
     */
    override fun onFinishFloatingView() {
        // Stopping leads to onDestroy, which removes the views.
        stopSelf()
    }

    override fun onTouchFinished(isFinishing: Boolean, x: Int, y: Int) {

    }

    @Suppress("VIRTUAL_MEMBER_HIDDEN") // android-all shows Context's hidden destroy(), which the SDK hides
    private fun destroy() {
        // Nulling the manager after removal makes a second call a no-op and lets a later start on
        // the same object rebuild the overlay.
        if (mFloatingViewManager != null) {
            mFloatingViewManager?.removeAllViewToWindow()
            mFloatingViewManager = null
        }
    }

    companion object {

        /**
         * Read only during first setup, so it must be set before the service starts to take
         * effect.
         */
        var bitmap: Bitmap? = null

        const val EXTRA_CUTOUT_SAFE_AREA = "cutout_safe_area"
        /**
         * Differs from the notification service's 908114, so both foreground notifications can
         * show at once.
         */
        private const val NOTIFICATION_ID = 9083150

        private fun createNotification(context: Context): Notification {
            // On Android 8 and later a channel with this ID must exist for the notification to
            // post.
            val builder = NotificationCompat.Builder(context, "ForegroundServiceChannel")
            builder.setWhen(System.currentTimeMillis())
            builder.setSmallIcon(R.drawable.ic_lock)
            builder.setContentTitle(context.getString(R.string.floating_lock_widget))
            builder.setContentText(context.getString(R.string.content_text))
            builder.setOngoing(true)
            builder.setPriority(NotificationCompat.PRIORITY_MIN)
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE)

            //set intent so it does not start a new activity
            val notificationIntent = Intent(context, IntroActivity::class.java)
            // CLEAR_TOP drops activities above an existing IntroActivity, and SINGLE_TOP hands it
            // the intent through onNewIntent.
            notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Request code 0 with UPDATE_CURRENT reuses one PendingIntent and refreshes its extras
            // on each build.
            val intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.setContentIntent(intent)

            return builder.build()
        }
    }
}
