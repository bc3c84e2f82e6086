/*
 * Shows the activity_shurtcut layout and nothing else; it has no ads, listeners or state.
 */
package com.jalletra.lockwidget.revamp.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jalletra.lockwidget.R

class ShortcutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shurtcut)
    }

}
