/*
 * Reads the floating button's size and alpha and three boolean options from the app's default
 * SharedPreferences. Each key comes from a string resource. When nothing is stored under a key,
 * the getter returns a fixed default. Each getter fetches the preferences again, so a value
 * written elsewhere shows up on the next call.
 */
package com.jalletra.lockwidget

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * Reads what FloatingButtonActivity and the settings screen store in the default preferences.
 */
object PreferencesManager {
    private const val DEFAULT_FLOATING_VIEW_SIZE = 200
    /**
     * 255 is fully opaque on the 0–255 image alpha scale.
     */
    private const val DEFAULT_FLOATING_VIEW_ALPHA = 255

    private fun preferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    fun getFloatingViewSize(context: Context): Int =
        preferences(context).getInt(context.getString(R.string.floating_view_size_key), DEFAULT_FLOATING_VIEW_SIZE)

    fun getFloatingViewAlpha(context: Context): Int =
        preferences(context).getInt(context.getString(R.string.floating_view_opacity_key), DEFAULT_FLOATING_VIEW_ALPHA)

    fun getCallOption(context: Context): Boolean =
        preferences(context).getBoolean(context.getString(R.string.call_option_key), false)

    fun getLandScapeOption(context: Context): Boolean =
        preferences(context).getBoolean(context.getString(R.string.landscape_option_key), false)

    fun getVibrateOption(context: Context): Boolean =
        preferences(context).getBoolean(context.getString(R.string.vibrate_option_key), false)
}
