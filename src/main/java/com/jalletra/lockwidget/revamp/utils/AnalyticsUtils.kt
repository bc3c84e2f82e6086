/*
 * Sends named events to Firebase Analytics with no parameters attached. Callers pass one of the
 * event-name constants held here to the single logging method. The Firebase instance is created on
 * the first log call and reused after that.
 */
package com.jalletra.lockwidget.revamp.utils

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.ktx.Firebase

object AnalyticsUtils {
    const val CUSTOMIZATION_UPDATED = "CUSTOMIZATION_UPDATED"
    const val NEW_USER_MOBILE_VERSION_NEW = "mobile version new"
    const val NEW_USER_MOBILE_VERSION_OLD = "mobile version old"
    const val ADD_FLOATING_CLICKED = "ADD_FLOATING_CLICKED"
    const val CHECK_FLOATING_PERMISSION_CLICKED = "CHECK_FLOATING_PERMISSION_CLICKED"
    const val SHOW_NOTIFICATION_CLICKED = "SHOW_NOTIFICATION_CLICKED"
    const val STOP_NOTIFICATION_CLICKED = "STOP_NOTIFICATION_CLICKED"
    const val ADD_WIDGET_CLICKED = "ADD_WIDGET_CLICKED"
    const val TILE_CLICKED = "TILE_CLICKED"
    const val SCREEN_LOCK_CLICKED = "lock_clicked"

    /**
     * Lazy, so Firebase.analytics is only looked up when an event is first logged, not when the
     * object loads.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy { Firebase.analytics }
    fun logEventToAnalytics(eventName: String) {
        // The bundle from a fresh ParametersBuilder is empty, so each event records only its name.
        firebaseAnalytics.logEvent(eventName, ParametersBuilder().bundle)
    }
}
