/*
 * Handles CLOSE_NOTIFICATION_ACTION by first broadcasting ACTION_CLOSE_SYSTEM_DIALOGS and then
 * calling Utils.lock; other actions or a null intent do nothing.
 */
package com.jalletra.lockwidget.floatingservies

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jalletra.lockwidget.revamp.utils.Utils

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when(intent?.action ?: ""){
            Utils.CLOSE_NOTIFICATION_ACTION -> {
                val closeSystemDialogs = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                context?.sendBroadcast(closeSystemDialogs)
                // A null context skips both the broadcast and the lock call.
                if (context != null) {
                    Utils.lock(context)
                }
            }
        }
    }

}
