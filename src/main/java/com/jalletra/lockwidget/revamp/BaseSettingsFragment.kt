package com.jalletra.lockwidget.revamp

import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.preference.PreferenceFragmentCompat
import com.jalletra.lockwidget.R

abstract class BaseSettingsFragment : PreferenceFragmentCompat() {

    /**
     * True when the launcher can pin shortcuts.
     */
    fun isShortcutSupported(): Boolean = ShortcutManagerCompat.isRequestPinShortcutSupported(requireContext())

    /**
     * Quick settings tiles exist from API 24.
     */
    fun isTileSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /**
     * API 28 and up lock through the accessibility service, older ones through device admin.
     */
    fun isNewVersion(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    /**
     * The same theme values as IntroActivity reads at start.
     */
    fun changeAppTheme(value: String) {
        when (value) {
            getString(R.string.app_theme_follow_system) -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            getString(R.string.app_theme_dark) -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            getString(R.string.app_theme_light) -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }
}
