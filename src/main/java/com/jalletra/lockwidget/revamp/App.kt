/*
 * Sets up the process. It keeps itself in a static slot that instance() returns, and on API 26 and
 * up it registers a low-importance notification channel named after the app.
 */
package com.jalletra.lockwidget.revamp

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.jalletra.lockwidget.R

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Calling instance() before this line runs would throw, because the lateinit field is
        // still unset.
        app = this
        // The channel that both foreground services post on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "ForegroundServiceChannel",
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW
            )
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    companion object {
        private lateinit var app: App

        fun instance(): App = app
    }
}
