/*
 * Entry points for the screen-lock action. lock checks the user's preferences through canLock,
 * then either locks through UtilsManager or, if the lock mechanism is not enabled yet, starts
 * UtilsManager's enable flow. The SDK level picks the mechanism: lockNew from API 28 (P) on,
 * lockOld below it. The orientation and audio-mode checks feed canLock. vibrate gives a short buzz
 * when its preference is on, and pinWidget asks the launcher to pin the LockScreenWidget provider.
 */
package com.jalletra.lockwidget.revamp.utils

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.jalletra.lockwidget.PreferencesManager
import com.jalletra.lockwidget.widget.LockScreenWidget

object Utils {

    const val CLOSE_NOTIFICATION_ACTION =
        "com.jalletra.lockwidget.floatingservies.CLOSE_NOTIFICATION_ACTION"

    /**
     * Pinned Home Widget
     */
    fun pinWidget(context: Context) {
        val appWidgetManager = context.getSystemService(AppWidgetManager::class.java)
        val myProvider = ComponentName(context, LockScreenWidget::class.java)

        // A null manager skips pinning; the null extras and callback mean no configuration bundle
        // and no result callback.
        appWidgetManager?.requestPinAppWidget(myProvider, null, null)
    }

    /**
     * Lock With Device Admin for below Api 28 / Accessibility Service for above Api 28
     */
    private fun lockScreenNow(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            UtilsManager.lockNew(context)
        } else {
            UtilsManager.lockOld(context)
        }
    }

    /**
     * Manage Locking Mechanisms and Log for Analytics
     */
    fun lock(context: Context) {
        if (canLock(context)) {
            // Analytics is logged whenever canLock passes, whether this click locks or only starts
            // enabling.
            AnalyticsUtils.logEventToAnalytics(AnalyticsUtils.SCREEN_LOCK_CLICKED)
            if (UtilsManager.isServiceEnabled(context)) {
                lockScreenNow(context)
            } else {
                // This click only starts enabling; no lock happens until a later call finds the
                // mechanism enabled.
                UtilsManager.enableService(context)
            }
        }
    }

    /**
     * Preferences for Device Lock
     */
    private fun canLock(context: Context): Boolean {
        val callOption = PreferencesManager.getCallOption(context)
        val landOption = if (PreferencesManager.getLandScapeOption(context)) {
            !isDeviceOnLandScape(context)
        } else {
            true
        }
        // Example: with the call option on and the audio mode MODE_IN_CALL, the result is false
        // whatever the orientation. With the landscape option on in landscape, it is false. With
        // both options off, it is true.
        return if (callOption) {
            !isCallActive(context) && landOption
        } else {
            landOption
        }

    }

    fun isDeviceOnLandScape(context: Context): Boolean {
        val orientation = context.resources.configuration.orientation

        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    fun isCallActive(context: Context): Boolean {
        val manager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return manager.mode == AudioManager.MODE_IN_CALL
    }

    /**
     * Lock Vibration
     */
    fun vibrate(context: Context) {
        val vibrate = PreferencesManager.getVibrateOption(context)
        if (vibrate) {
            val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
            if (v != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // A 20 ms one-shot at default amplitude; below API 26 the millisecond overload
                    // gives the same duration.
                    v.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION")
                    v.vibrate(20)
                }
            }
        }
    }

}
