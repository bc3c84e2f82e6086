/*
 * Stand-in for Firebase Analytics' Kotlin extensions (see FirebaseAnalytics).
 */
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val sink = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = sink

class ParametersBuilder {
    val bundle = Bundle()
}
