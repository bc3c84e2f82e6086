/*
 * Screen with one button that logs an analytics event and opens TileHelpActivity, plus a banner ad
 * loaded in onCreate and destroyed in onDestroy.
 */
package com.jalletra.lockwidget.revamp.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.material.button.MaterialButton
import com.mopub.mobileads.MoPubView
import com.jalletra.lockwidget.R
import com.jalletra.lockwidget.revamp.BaseActivity
import com.jalletra.lockwidget.revamp.utils.AnalyticsUtils

class TileActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tile)
        initAd()
       // If the layout has no addTileBtn, the ?. call leaves no click handler set.
       findViewById<MaterialButton?>(R.id.addTileBtn)?.setOnClickListener(object :
           View.OnClickListener {
           override fun onClick(v: View?) {
               AnalyticsUtils.logEventToAnalytics(AnalyticsUtils.TILE_CLICKED)
              // TileActivity is not finished, so pressing back from the help screen returns here.
              val intent = Intent(this@TileActivity, TileHelpActivity::class.java)
               startActivity(intent)
           }
       })
    }

    private fun initAd() {
        findViewById<MoPubView>(R.id.adview)?.setAdUnitId("YOUR_TILE_BANNER_AD_UNIT_ID")
        findViewById<MoPubView>(R.id.adview)?.loadAd()

    }

    /**
     * The banner is destroyed on each teardown, including when the activity is recreated after
     * rotation.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyAd()
    }

    private fun destroyAd() {
        findViewById<MoPubView>(R.id.adview)?.destroy()
    }
}
