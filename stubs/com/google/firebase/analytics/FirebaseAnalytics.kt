/*
 * Stand-in for Firebase Analytics, a hosted service: a plain sink that writes each event's name
 * to the log.
 */
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics {
    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", name)
    }
}
