/*
 * Hosts AppSettingsFragment in the settings container below a banner ad; other screens open it
 * through getIntent.
 */
package com.jalletra.lockwidget.revamp.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.mopub.mobileads.MoPubView
import com.jalletra.lockwidget.R
import com.jalletra.lockwidget.revamp.BaseActivity
import com.jalletra.lockwidget.revamp.fragments.AppSettingsFragment

class HomeActivity : BaseActivity() {

    public companion object {
        /**
         * Builds an explicit intent for this activity; IntroActivity's start button uses it.
         */
        public fun getIntent(context: Context): Intent {
            return Intent(context, HomeActivity::class.java)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        initAd()
        loadSettings()
    }

    private fun loadSettings() {
        // replace swaps out any fragment restored into the container after recreation, so copies
        // of the settings screen do not stack.
        supportFragmentManager.beginTransaction().replace(R.id.settings, AppSettingsFragment()).commit()
    }
    private fun initAd() {
        findViewById<MoPubView>(R.id.adview)?.setAdUnitId("YOUR_HOME_BANNER_AD_UNIT_ID")
        findViewById<MoPubView>(R.id.adview)?.loadAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyAd()
    }

    private fun destroyAd() {
        findViewById<MoPubView>(R.id.adview)?.destroy()
    }

}
