/*
 * Tests how the app starts. The launcher intent leads to the intro screen, whose start button
 * opens HomeActivity holding the settings fragment. The intro applies the saved theme, and it logs
 * a first-run analytics event only once.
 */
package com.jalletra.lockwidget

import android.app.Activity
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.jalletra.lockwidget.revamp.activities.HomeActivity
import com.jalletra.lockwidget.revamp.activities.IntroActivity
import com.jalletra.lockwidget.revamp.fragments.AppSettingsFragment
import com.jalletra.lockwidget.revamp.utils.AppPreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

class LaunchTest : AppTest() {

    @Test
    fun launcherOpensIntroWhoseStartOpensHomeWithSettings() {
        // The launcher activity is read from the manifest rather than named, so the test also
        // checks which activity is the entry point.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val introClass = Class.forName(launch.component!!.className) as Class<Activity>
        val intro = Robolectric.buildActivity(introClass, launch).setup().get()

        intro.findViewById<Button>(R.id.startBtn).performClick()

        val home = nextStartedActivity()
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        val homeActivity = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
        val settings = homeActivity.supportFragmentManager.findFragmentById(R.id.settings) as AppSettingsFragment
        // The settings list must have rows, and after idle() the container must have been laid out
        // with a height, so a layout that collapses it fails here.
        assert(settings.listView.adapter!!.itemCount > 0)
        idle()
        assert(homeActivity.findViewById<View>(R.id.settings).height > 0)
    }

    @Test
    fun introAppliesSavedThemeDarkByDefault() {
        // With no theme saved, the intro must choose dark mode.
        Robolectric.buildActivity(IntroActivity::class.java).setup()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        AppPreferenceManager.saveToPref(app.getString(R.string.app_theme_key), app.getString(R.string.app_theme_light))
        Robolectric.buildActivity(IntroActivity::class.java).setup()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun introLogsTheFirstRunVersionOnce() {
        Robolectric.buildActivity(IntroActivity::class.java).setup()
        Robolectric.buildActivity(IntroActivity::class.java).setup()

        // Analytics events appear as logs under this tag in the test; two intro starts must give
        // one event and clear the first-run flag.
        val events = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        assertEquals(listOf("mobile version new"), events)
        assertFalse(AppPreferenceManager.getSavedPref(AppPreferenceManager.APP_FIRST_RUN_KEY, true))
    }
}
