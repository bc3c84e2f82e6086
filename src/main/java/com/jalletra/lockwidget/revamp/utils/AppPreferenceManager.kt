/*
 * Stores and reads string and boolean values in the app's default shared preferences, found
 * through App.instance() on every call. The overloads are chosen by the type of the value or
 * default passed.
 */
package com.jalletra.lockwidget.revamp.utils

import androidx.preference.PreferenceManager

import com.jalletra.lockwidget.revamp.App

object AppPreferenceManager {
    const val PREF_KEY_APP_AUTO_START = "PREF_KEY_APP_AUTO_START"
    const val APP_FIRST_RUN_KEY = "APP_FIRST_RUN_KEY"

    fun saveToPref(key: String, value: String){
        // apply() updates the in-memory value at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(App.instance()).edit().putString(key, value).apply()
    }

    fun saveToPref(key: String, value: Boolean){
        PreferenceManager.getDefaultSharedPreferences(App.instance()).edit().putBoolean(key, value).apply()
    }

    fun getSavedPref(key: String, default: String):String{
        // The elvis operator makes sure a null stored value still comes back as the default.
        return PreferenceManager.getDefaultSharedPreferences(App.instance()).getString(key, default) ?: default
    }

    fun getSavedPref(key: String, default: Boolean):Boolean{
        return PreferenceManager.getDefaultSharedPreferences(App.instance()).getBoolean(key, default)
    }

}
