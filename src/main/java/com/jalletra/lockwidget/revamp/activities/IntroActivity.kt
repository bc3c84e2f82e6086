/*
 * Applies the saved theme, logs a one-time analytics event for first-run users split by OS
 * version, loads a banner ad, and opens HomeActivity from the start button. The night mode is set
 * before setContentView so that the layout inflates in the chosen mode.
 */
package com.jalletra.lockwidget.revamp.activities

import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager

import com.google.android.material.button.MaterialButton
import com.mopub.mobileads.MoPubView
import com.jalletra.lockwidget.R
import com.jalletra.lockwidget.revamp.BaseActivity
import com.jalletra.lockwidget.revamp.utils.AnalyticsUtils
import com.jalletra.lockwidget.revamp.utils.AppPreferenceManager

class IntroActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dark is the default when no theme has been saved.
        val theme = PreferenceManager.getDefaultSharedPreferences(this)
            .getString(
                getString(R.string.app_theme_key),
                getString(R.string.app_theme_dark)
            )

        // Values are compared with the string resources; a stored value matching none of the three
        // leaves the night mode unchanged.
        if (theme == getString(R.string.app_theme_follow_system)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        } else if (theme == getString(R.string.app_theme_dark)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else if (theme == getString(R.string.app_theme_light)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        setContentView(R.layout.activity_intro)
        initAd()
        checkMobileVersionAndLog()

        findViewById<MaterialButton>(R.id.startBtn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // IntroActivity is not finished here, so going back from HomeActivity returns to
                // this screen.
                startActivity(HomeActivity.getIntent(
                    this@IntroActivity
                ))
            }
        })
    }

    private fun checkMobileVersionAndLog() {
        // The first-run flag defaults to true, so the event is logged on the first launch; writing
        // false afterwards makes later launches skip the block.
        if (AppPreferenceManager.getSavedPref(
                AppPreferenceManager.APP_FIRST_RUN_KEY,
                true
            )
        ) {
            // API 28 (P) is the dividing line: 28 and above logs the NEW event, anything lower
            // logs the OLD event.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                AnalyticsUtils.logEventToAnalytics(AnalyticsUtils.NEW_USER_MOBILE_VERSION_NEW)
            } else {
                AnalyticsUtils.logEventToAnalytics(AnalyticsUtils.NEW_USER_MOBILE_VERSION_OLD)
            }
            AppPreferenceManager.saveToPref(
                AppPreferenceManager.APP_FIRST_RUN_KEY,
                false
            )
        }
    }

    private fun initAd() {
        findViewById<MoPubView>(R.id.adview)?.setAdUnitId("YOUR_INTRO_BANNER_AD_UNIT_ID")
        findViewById<MoPubView>(R.id.adview)?.loadAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyAd()
    }

    private fun destroyAd() {
        // Releases the banner view when the activity is destroyed.
        findViewById<MoPubView>(R.id.adview)?.destroy()
    }


}
