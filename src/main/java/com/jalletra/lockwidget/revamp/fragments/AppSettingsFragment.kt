/*
 * Builds the app settings screen from an XML preference resource and wires its entries. The
 * shortcut and tile entries are hidden unless supported, and the theme list and service switch
 * share one change listener. That listener applies the theme or asks UtilsManager to turn the
 * service on or off, rejecting a failed enable so the switch stays off. onResume re-reads the
 * service state so the switch matches it whenever the screen returns.
 */
package com.jalletra.lockwidget.revamp.fragments

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.jalletra.lockwidget.R
import com.jalletra.lockwidget.revamp.BaseSettingsFragment
import com.jalletra.lockwidget.revamp.utils.UtilsManager

class AppSettingsFragment : BaseSettingsFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.app_settings_preferences, rootKey)
        initPreferencesListener()
    }

    private fun initPreferencesListener() {
        // The click handler only returns true, marking the click as handled with no other effect.
        findPreference<Preference>(getString(R.string.battery_optimization_key))?.let {
            it.onPreferenceClickListener = preferenceClickListener
        }

        findPreference<Preference>(getString(R.string.shortcut_key))?.let {
            it.isVisible = isShortcutSupported()
        }
        findPreference<Preference>(getString(R.string.tile_key))?.let {
            it.isVisible = isTileSupported()
        }
        findPreference<ListPreference>(getString(R.string.app_theme_key))?.let {
            it.onPreferenceChangeListener = preferenceChangeListener
        }
        val switchPreference = findPreference<SwitchPreferenceCompat>(getString(R.string.service_switch_key))
        switchPreference?.let {
            it.onPreferenceChangeListener = preferenceChangeListener
        }
        // The summaries depend on isNewVersion; if the switch is absent, the safe calls do
        // nothing.
        if(isNewVersion()) {
            switchPreference?.summaryOff = getString(R.string.summary_off_new)
            switchPreference?.summaryOn = getString(R.string.summary_on_new)
        }
        else {
            switchPreference?.summaryOff = getString(R.string.summary_off_old)
            switchPreference?.summaryOn = getString(R.string.summary_on_old)
        }
    }

    private val preferenceClickListener = Preference.OnPreferenceClickListener {
        return@OnPreferenceClickListener true
    }

    private val preferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
        when (preference.key) {
            // The keys are resolved with getString at call time, which needs the fragment to still
            // be attached.
            getString(R.string.app_theme_key) -> {
                changeAppTheme(newValue.toString())
            }

            getString(R.string.service_switch_key) -> {
                // With no context this branch falls through, and the final true accepts the toggle
                // without touching the service.
                if (context != null) {
                    val changeSuccessful = UtilsManager.changeServiceStatus(requireContext(), newValue as Boolean)
                    // Only a failed enable is rejected; disabling always applies the new value
                    if (newValue)
                        return@OnPreferenceChangeListener changeSuccessful
                }
            }
        }
        return@OnPreferenceChangeListener true
    }

    override fun onResume() {
        super.onResume()
        // Setting isChecked in code does not invoke the change listener, so this sync never calls
        // changeServiceStatus again.
        context?.let {
            findPreference<SwitchPreferenceCompat>(getString(R.string.service_switch_key))?.let {
                it.isChecked = UtilsManager.isServiceEnabled(requireContext())
            }
        }
    }

}
