/*
 * Lets the user start or stop LockScreenWithNotificationService, and may show an interstitial ad
 * before the change happens. onCreate shows only one of the two buttons, chosen by
 * LockScreenWithNotificationService.isServiceCreated at creation time. Each button stores the
 * wanted state in isShow. If the interstitial is loaded, the button shows it and does nothing
 * else; onInterstitialDismissed later calls changeNotificationServiceStatus with the stored
 * isShow. If no ad is ready, the change is applied at once. isShow is the only state shared
 * between the click and that later ad callback, so it must be set before show() is called.
 */
package com.jalletra.lockwidget.revamp.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import com.jalletra.lockwidget.R
import com.jalletra.lockwidget.floatingservies.LockScreenWithNotificationService
import com.jalletra.lockwidget.revamp.BaseActivity
import com.jalletra.lockwidget.revamp.utils.AnalyticsUtils
import com.jalletra.lockwidget.revamp.utils.AppPreferenceManager
import com.jalletra.lockwidget.revamp.utils.AutoStartHelper

class NotificationActivity : BaseActivity(), MoPubInterstitial.InterstitialAdListener {
    /**
     * Pending request carried from a button click to onInterstitialDismissed: true means start the
     * service, false means stop it.
     */
    var isShow = true
    /**
     * Created and loaded in initAd, reloaded after every failure or dismissal, and destroyed in
     * onDestroy.
     */
    private var mInterstitial: MoPubInterstitial? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        // Starting the load before the buttons are wired gives the interstitial time to become
        // ready before the first tap.
        initAd()

        // Read once at creation; the buttons are not swapped again after a start or stop made on
        // this screen.
        if(LockScreenWithNotificationService.isServiceCreated) {
            findViewById<MaterialButton?>(R.id.stopNotification)?.visibility = View.VISIBLE
            findViewById<MaterialButton?>(R.id.showNotification)?.visibility = View.GONE

        } else {
            findViewById<MaterialButton?>(R.id.stopNotification)?.visibility = View.GONE
            findViewById<MaterialButton?>(R.id.showNotification)?.visibility = View.VISIBLE
        }

        findViewById<MaterialButton?>(R.id.showNotification)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                AnalyticsUtils.logEventToAnalytics(AnalyticsUtils.SHOW_NOTIFICATION_CLICKED)

                isShow = true
                // A ready ad defers the service change to onInterstitialDismissed, so a missing or
                // unloaded ad never blocks the action.
                if (mInterstitial != null && mInterstitial!!.isReady) {
                    mInterstitial?.show()
                } else {
                    changeNotificationServiceStatus(isShow)
                }
            }
        })

        findViewById<MaterialButton?>(R.id.stopNotification)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                AnalyticsUtils.logEventToAnalytics(AnalyticsUtils.STOP_NOTIFICATION_CLICKED)
                isShow = false
                // Same deferral as the show button, but with isShow false, so the dismissal
                // callback stops the service.
                if (mInterstitial != null && mInterstitial!!.isReady) {
                    mInterstitial?.show()
                } else {
                    changeNotificationServiceStatus(isShow)
                }
            }
        })


    }

    /**
     * Starting goes through ContextCompat.startForegroundService, which on O and above requires
     * the service to call startForeground promptly. Stopping uses stopService. Both paths end with
     * a toast.
     */
    private fun changeNotificationServiceStatus(isShow: Boolean) {
        val service =
            Intent(this, LockScreenWithNotificationService::class.java)
        if (isShow) {

            // Defaults to false when nothing was saved, so on a ROM flagged by isChinesRom the
            // first start request goes to the permission flow.
            val isAutoStartOn =
                AppPreferenceManager.getSavedPref(AppPreferenceManager.PREF_KEY_APP_AUTO_START, false)

            // On ROMs with auto-start restrictions, ask for that permission first
            if (AutoStartHelper.getInstance().isChinesRom && !isAutoStartOn) {
                AutoStartHelper.getInstance().getAutoStartPermission(this)
                // The service is not started and no toast is shown on this tap.
                return
            }
            ContextCompat.startForegroundService(
                this,
                service
            )
            displayToast(R.string.notification_started)
        } else {
            stopService(service)
            displayToast(R.string.notification_stoped)
        }
    }

    private fun initAd() {
        mInterstitial = MoPubInterstitial(this, "YOUR_NOTIFICATION_INTERSTITIAL_AD_UNIT_ID")
        // The listener is attached before load() so that a failure of the very first load also
        // reaches onInterstitialFailed.
        mInterstitial?.interstitialAdListener = this
        mInterstitial?.load()
        findViewById<MoPubView>(R.id.adview)?.setAdUnitId("YOUR_NOTIFICATION_BANNER_AD_UNIT_ID")
        findViewById<MoPubView>(R.id.adview)?.loadAd()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases both the banner and the interstitial on every teardown, including configuration
        // changes.
        destroyAd()
    }

    private fun destroyAd() {
        findViewById<MoPubView>(R.id.adview)?.destroy()
        mInterstitial?.destroy()
    }

    override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {

    }

    override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {

        // Retries straight away after each failure; until a load succeeds, clicks change the
        // service directly.
        mInterstitial?.load()
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial?) {

    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {

    }

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {

        // Applies the state saved by the last click, then starts loading the next ad for a later
        // click.
        changeNotificationServiceStatus(isShow)
        mInterstitial?.load()
    }
}
