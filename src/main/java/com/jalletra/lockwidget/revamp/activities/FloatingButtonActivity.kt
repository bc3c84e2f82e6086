/*
 * Lets the user grant the overlay permission, start the floating lock button service, and tune the
 * button's size and opacity, with ads shown along the way. Pressing the add button first checks
 * the overlay permission. It then either shows a ready interstitial, whose dismissal callback
 * calls showFloatingView, or calls showFloatingView at once. That method checks the auto-start
 * flag, the API level and the overlay permission before startFloatingViewService sends the
 * foreground-service intent. Releasing a seek bar writes its value to the default shared
 * preferences and calls restartService, which stops and starts the service again.
 */
package com.jalletra.lockwidget.revamp.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.google.android.material.button.MaterialButton
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import com.jalletra.lockwidget.PreferencesManager
import com.jalletra.lockwidget.R
import com.jalletra.lockwidget.floatingservies.LockScreenWithFloatingService
import com.jalletra.lockwidget.revamp.BaseActivity
import com.jalletra.lockwidget.revamp.ui.CustomizationBottomDialogFragment
import com.jalletra.lockwidget.revamp.utils.AnalyticsUtils
import com.jalletra.lockwidget.revamp.utils.AppPreferenceManager
import com.jalletra.lockwidget.revamp.utils.AutoStartHelper

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager

/**
 * The activity is its own interstitial listener and colour picker listener, so ad and dialog
 * callbacks land in the methods at the end of the class.
 */
class FloatingButtonActivity : BaseActivity(), MoPubInterstitial.InterstitialAdListener, ColorPickerDialogListener {

    companion object {
        /**
         * Both launches of the overlay settings screen use this code; onActivityResult hands every
         * result straight to super.
         */
        private const val CHATHEAD_OVERLAY_PERMISSION_REQUEST_CODE = 100
    }

    /**
     * Created and loaded in initAd, loaded again after each dismissal or failure, and destroyed in
     * onDestroy; it is null until initAd runs.
     */
    private var mInterstitial: MoPubInterstitial? = null

    /**
     * Remembers the sheet most recently opened by the customization button so that onColorSelected
     * can hand it the picked colour; while it is null, picked colours are dropped.
     */
    var customizationBottomDialogFragment : CustomizationBottomDialogFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_floating_button)
        // initAd must run after setContentView because it finds the banner view by id.
        initAd()

        findViewById<MaterialButton>(R.id.checkPermission)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AnalyticsUtils.logEventToAnalytics(AnalyticsUtils.CHECK_FLOATING_PERMISSION_CLICKED)
                // Settings.canDrawOverlays exists only from API 23, so on API 22 and below the
                // service starts right away and the permission is reported as granted.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    startFloatingViewService(this@FloatingButtonActivity)
                    displayToast(R.string.permission_granted)
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (Settings.canDrawOverlays(view.context)) {
                        displayToast(R.string.permission_granted)
                    } else {
                        // The package: URI opens the overlay settings page for this app rather
                        // than the general list.
                        val intent =
                            Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:$packageName")
                            )
                        startActivityForResult(intent, CHATHEAD_OVERLAY_PERMISSION_REQUEST_CODE)
                    }
                }
            }
        })


        findViewById<MaterialButton>(R.id.AddFloatingBtn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AnalyticsUtils.logEventToAnalytics(AnalyticsUtils.ADD_FLOATING_CLICKED)
                // Without overlay permission, the click is redirected to the permission button,
                // which opens the settings page; the user has to press add again after granting.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (!Settings.canDrawOverlays(view.context)) {
                        findViewById<MaterialButton>(R.id.checkPermission)?.performClick()
                        return
                    }
                }

                // A ready interstitial is shown first, and the floating view is started later from
                // onInterstitialDismissed; if no ad is ready, the view starts now.
                if (mInterstitial != null && mInterstitial!!.isReady) {
                    mInterstitial?.show()
                } else {
                    showFloatingView(this@FloatingButtonActivity, true)
                }

            }
        })

        findViewById<MaterialButton>(R.id.widgetCustomization)?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    customizationBottomDialogFragment = CustomizationBottomDialogFragment.showSheet(supportFragmentManager,true)
                }
            }
        )
        // The stored size and alpha seed the seek bars, so the sliders open at the values saved on
        // an earlier visit.
        val floatingViewSize = PreferencesManager.getFloatingViewSize(this)
        val floatingViewAlpha = PreferencesManager.getFloatingViewAlpha(this)
        findViewById<AppCompatSeekBar>(R.id.floatingSizeSeekBar)?.progress = floatingViewSize
        findViewById<AppCompatSeekBar>(R.id.floatingOpacitySeekBar)?.progress = floatingViewAlpha


        findViewById<AppCompatSeekBar>(R.id.floatingSizeSeekBar)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only onStopTrackingTouch acts, so one drag produces one preference write and one
            // service restart, not one per step.
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val defaultSharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this@FloatingButtonActivity)
                val editor = defaultSharedPreferences.edit()
                // The 550 fallback applies only when seekBar is null.
                val size = seekBar?.progress ?: 550
                // Sizes below 100 are raised to 100, so progress 40 is stored as 100 while 300 is
                // stored unchanged.
                val sizeTracker = if (size < 100) 100 else size
                editor.putInt(getString(R.string.floating_view_size_key), sizeTracker)
                editor.apply()
                restartService()
            }
        })

        findViewById<AppCompatSeekBar>(R.id.floatingOpacitySeekBar)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val defaultSharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this@FloatingButtonActivity)
                val editor = defaultSharedPreferences.edit()
                // Opacity is stored as the raw progress with no lower bound, so progress 0 is
                // saved as 0; 255 is used only when seekBar is null.
                val opacity = seekBar?.progress ?: 255
                editor.putInt(getString(R.string.floating_view_opacity_key), opacity)
                editor.apply()
                restartService()
            }
        })
    }

    /**
     * Stopping first means the next start creates the service anew rather than only passing a new
     * intent to a running instance. Unlike startFloatingViewService, this path skips the
     * auto-start, permission and cutout-mode checks.
     */
    private fun restartService() {
        val intent = Intent(this, LockScreenWithFloatingService::class.java)
        stopService(intent)
        intent.putExtra(
            LockScreenWithFloatingService.EXTRA_CUTOUT_SAFE_AREA,
            FloatingViewManager.findCutoutSafeArea(this)
        )
        // On API 26 and above, a service started this way must call startForeground promptly; on
        // older versions ContextCompat falls back to startService.
        ContextCompat.startForegroundService(this, intent)
    }

    /**
     * The checks run in order: auto-start gate, old-API shortcut, then overlay permission.
     * isShowOverlayPermission matters only in the last branch; when it is false and permission is
     * missing, nothing happens. Both callers pass true.
     */
    private fun showFloatingView(context: Context, isShowOverlayPermission: Boolean) {

        val isAutoStartGranted = AppPreferenceManager.getSavedPref(
            AppPreferenceManager.PREF_KEY_APP_AUTO_START,
            false
        )
        // When AutoStartHelper.isChinesRom returns true and the saved auto-start flag is still
        // false, the helper's permission flow opens instead and the service is not started on this
        // press.
        if (AutoStartHelper.getInstance().isChinesRom() && !isAutoStartGranted) {
            AutoStartHelper.getInstance().getAutoStartPermission(this)
            return
        }

        // API22以下かチェック
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            startFloatingViewService(this)
            return
        }

        // 他のアプリの上に表示できるかチェック
        if (Settings.canDrawOverlays(context)) {
            startFloatingViewService(this)
            return
        } else if (isShowOverlayPermission) {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.packageName)
            )
            startActivityForResult(intent, CHATHEAD_OVERLAY_PERMISSION_REQUEST_CODE)
        }
    }

    private fun startFloatingViewService(activity: Activity) {
        // FloatingViewService開始時に、ノッチエリアを考慮した配置判定をするかどうか
        // DisplayCutout API(Android 9.0+)を使える場合のみ対応
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The mode is read from this activity's own window attributes, so the outcome depends
            // on how this activity's window is configured.
            val layoutInDisplayCutoutMode =
                activity.window.attributes.layoutInDisplayCutoutMode
            if (layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER) {
                // The service is not started when the window never uses the cutout area
                return
            }
        }
        val intent = Intent(activity, LockScreenWithFloatingService::class.java)
        // Carries the same cutout safe area extra as restartService, so both start paths hand
        // the service the same data.
        intent.putExtra(
            LockScreenWithFloatingService.EXTRA_CUTOUT_SAFE_AREA,
            FloatingViewManager.findCutoutSafeArea(activity)
        )
        ContextCompat.startForegroundService(activity, intent)
    }

    /**
     * The result from the overlay settings screen arrives here and only reaches super, so the
     * service starts on the user's next press of the add button.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun initAd() {
        // Loading begins as soon as the screen is created, so the ad may be ready by the time the
        // add button is pressed.
        mInterstitial = MoPubInterstitial(
            this,
            "YOUR_FLOATING_INTERSTITIAL_AD_UNIT_ID"
        )
        mInterstitial?.setInterstitialAdListener(this)
        mInterstitial?.load()

        // request a banner ad.
        findViewById<MoPubView>(R.id.adview)?.setAdUnitId("YOUR_FLOATING_BANNER_AD_UNIT_ID")
        findViewById<MoPubView>(R.id.adview)?.loadAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases both the banner and the interstitial when the activity goes away.
        destroyAd()
    }

    private fun destroyAd() {
        findViewById<MoPubView>(R.id.adview)?.destroy()
        mInterstitial?.destroy()
    }

    ///MOPUB

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
        // Dismissal is where the floating view starts after an ad; a new interstitial then loads
        // for the next press.
        showFloatingView(this@FloatingButtonActivity, true)
        mInterstitial?.load()
    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
    }

    override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
        // Each failure requests a new load right away.
        mInterstitial?.load()

    }


    override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
    }


    override fun onColorSelected(dialogId: Int, color: Int) {
        // dialogId is passed along so that the sheet can tell which of its pickers produced the
        // colour.
        customizationBottomDialogFragment?.setSelectedColor(color,dialogId)
    }

    override fun onDialogDismissed(dialogId: Int) {
    }
}
