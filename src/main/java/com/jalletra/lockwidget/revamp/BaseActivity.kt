/*
 * Base activity that gives subclasses a one-call short toast from a string resource id.
 */
package com.jalletra.lockwidget.revamp

import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    fun displayToast(@StringRes id: Int) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show()
    }
}
