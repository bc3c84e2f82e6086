/*
 * Offers two actions: adding the home-screen widget and opening a customization bottom sheet. On P
 * and above, the add button tries to pin the widget through AppWidgetManager and falls back to
 * WidgetHelpActivity when pinning is unavailable. Below P, it replaces this screen with
 * WidgetHelpActivity. The activity also receives color picker results and forwards them to the
 * last sheet shown, which is why it implements ColorPickerDialogListener.
 */
package com.jalletra.lockwidget.revamp.activities

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import com.google.android.material.button.MaterialButton
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.mopub.mobileads.MoPubView
import com.jalletra.lockwidget.R
import com.jalletra.lockwidget.revamp.BaseActivity
import com.jalletra.lockwidget.revamp.ui.CustomizationBottomDialogFragment
import com.jalletra.lockwidget.revamp.utils.AnalyticsUtils
import com.jalletra.lockwidget.revamp.utils.Utils

class WidgetActivity : BaseActivity(), ColorPickerDialogListener {
    /**
     * Assigned each time the sheet is shown so that picker results can reach it. It is never
     * cleared, so it keeps pointing at the last sheet.
     */
    var customizationBottomDialogFragment: CustomizationBottomDialogFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget)
        initAd()
        findViewById<MaterialButton?>(R.id.addWidgetBtn)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                AnalyticsUtils.logEventToAnalytics(AnalyticsUtils.ADD_WIDGET_CLICKED)

                // Pin requests exist from API 26, yet this check sends API 26 and 27 to the legacy
                // help as well.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    addWidget()
                } else {
                    startLegacyHelp()
                }
            }
        })
        findViewById<MaterialButton?>(R.id.widgetCustomization)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                customizationBottomDialogFragment = CustomizationBottomDialogFragment.showSheet(supportFragmentManager, false)
            }
        })

    }

    private fun initAd() {
        findViewById<MoPubView>(R.id.adview)?.setAdUnitId("YOUR_WIDGET_BANNER_AD_UNIT_ID")
        findViewById<MoPubView>(R.id.adview)?.loadAd()
    }

    /**
     * Finishing this screen and disabling the transition makes the help screen appear to replace
     * it, so back does not return here.
     */
    fun startLegacyHelp() {
        val intent = Intent(this, WidgetHelpActivity::class.java)
        startActivity(intent)
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Whether pin requests are supported depends on the current launcher, hence the fallback to
     * the help screen.
     */
    fun addWidget() {
        val appWidgetManager = getSystemService(AppWidgetManager::class.java)
        if (appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported()) {
            Utils.pinWidget(this)
        } else {
            // Unlike startLegacyHelp, this keeps WidgetActivity open beneath the help screen.
            val intent = Intent(this, WidgetHelpActivity::class.java)
            startActivity(intent)

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyAd()
    }

    private fun destroyAd() {
        findViewById<MoPubView>(R.id.adview)?.destroy()
    }

    /**
     * dialogId is passed on so the sheet can tell which picker returned; nothing happens if no
     * sheet was ever shown.
     */
    override fun onColorSelected(dialogId: Int, color: Int) {
        customizationBottomDialogFragment?.setSelectedColor(color, dialogId)
    }

    /**
     * Required by ColorPickerDialogListener; a dismissed picker triggers nothing here.
     */
    override fun onDialogDismissed(dialogId: Int) {

    }

}
