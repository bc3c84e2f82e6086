/*
 * Enables, checks, disables and runs two screen-lock mechanisms. On API 28 and up it uses an
 * accessibility service whose instance performs the global lock action; below that, a device admin
 * whose DevicePolicyManager calls lockNow. isServiceEnabled and enableService branch on the SDK
 * level the same way Utils picks lockNew or lockOld, so the check and the lock address one
 * mechanism. Enabling opens a system settings screen for the user to grant access, and
 * isServiceEnabled reports true once that is done. The old-API path shares lazily cached fields
 * that initOldApiPramsIfNeeded fills before use.
 */
package com.jalletra.lockwidget.revamp.utils

import android.accessibilityservice.AccessibilityService
import android.app.Activity
import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.jalletra.lockwidget.R
import com.jalletra.lockwidget.accessibilityservice.LockWidgetAccessibilityService
import com.jalletra.lockwidget.deviceadminservice.LockWidgetAdmin
import com.jalletra.lockwidget.floatingservies.LockScreenWithNotificationService

object UtilsManager {

    /**
     * These fields are filled once by initOldApiPramsIfNeeded from the Context of its first call,
     * then reused by every later call in the process.
     */
    private var devicePolicyManager: DevicePolicyManager? = null
    private var activityManager: ActivityManager? = null
    private var compName: ComponentName? = null


    /**
     * Returns true only when turning on finds the mechanism already enabled, which also shows the
     * toast. If enabling has to open a settings screen it returns false, and turning off always
     * returns false.
     */
    fun changeServiceStatus(context: Context, serviceOn: Boolean): Boolean {
        return if (serviceOn) {
            if (enableService(context)) {
                Toast.makeText(context, R.string.services_enabled, Toast.LENGTH_LONG).show()
                true
            } else {
                false
            }
        } else {
            stopService(context)
            // This runs on every API level because the helper initializes the old-API fields
            // itself.
            removeDeviceAdminIfNeeded(context)
            false
        }
    }

    fun isServiceEnabled(context: Context): Boolean {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            checkServiceEnabledNewApi(context)
        } else {
            initOldApiPramsIfNeeded(context)
            checkServiceEnabledOldApi(context)
        }
    }

    fun enableService(context: Context): Boolean {
        return if (isServiceEnabled(context)) {
            true
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                enableServiceNew(context)
            } else {
                initOldApiPramsIfNeeded(context)
                enableServiceOld(context)
            }
            // The result is false even after the settings screen opens, because the user grants
            // access later, outside this call.
            false
        }
    }

    /**
     * Floating Service
     */
    fun stopService(context: Context) {
        // stopService is sent only when the service reports it was created; otherwise nothing
        // happens.
        if (checkServiceRunning()) {
            context.stopService(Intent(context, LockScreenWithNotificationService::class.java))
        }
    }

    fun checkServiceRunning(): Boolean {
        return LockScreenWithNotificationService.isServiceCreated
    }

    /**
     * Lock For Api28
     */
    fun lockNew(context: Context) {
        // With no instance set the safe call does nothing, but vibrate still runs.
        LockWidgetAccessibilityService.instance?.performGlobalAction(
            AccessibilityService
                .GLOBAL_ACTION_LOCK_SCREEN
        )
        Utils.vibrate(context)
    }

    /**
     * Accessibility Service for Api28 onwards
     */
    private fun enableServiceNew(context: Context) {
        val intent = Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS)
        // Needed because context may be a service or tile rather than an Activity, and those can
        // start activities only in a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    private fun checkServiceEnabledNewApi(context: Context): Boolean {
        // All three checks must pass; the non-null instance matters because lockNew acts only
        // through it.
        return LockWidgetAccessibilityService.isAccessibilityServiceEnabled(context) &&
                LockWidgetAccessibilityService.isAccessibilitySettingsOn(context) &&
                LockWidgetAccessibilityService.instance != null
    }

    /**
     * Lock For Api below 28
     */
    fun lockOld(context: Context) {
        initOldApiPramsIfNeeded(context)
        // The init call above sets compName, so the early return only satisfies the nullable type;
        // a null manager or an inactive admin yields false and no lock.
        val isAdmin = devicePolicyManager?.isAdminActive(compName ?: return) ?: false
        if (isAdmin) {
            devicePolicyManager?.lockNow()
        }
    }

    /**
     * Device Admin for Api Below 28
     */
    private fun enableServiceOld(context: Context) {
        initOldApiPramsIfNeeded(context)

        val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, compName)
        intent.putExtra(
            DevicePolicyManager.EXTRA_ADD_EXPLANATION,
            context.getString(R.string.admin_message)
        )

        // An Activity can start the admin screen in its own task, but other contexts need
        // NEW_TASK.
        if (context !is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        context.startActivity(intent)
    }

    private fun checkServiceEnabledOldApi(context: Context): Boolean {
        initOldApiPramsIfNeeded(context)

        return compName?.let { devicePolicyManager?.isAdminActive(it) } ?: false
    }

    private fun removeDeviceAdminIfNeeded(context: Context) {
        initOldApiPramsIfNeeded(context)

        // Only an active admin is removed, so calling this when access was never granted does
        // nothing.
        val isAdmin = compName?.let { devicePolicyManager?.isAdminActive(it) } ?: false
        if (isAdmin) {
            compName?.let {
                devicePolicyManager?.removeActiveAdmin(it)
            }
        }

    }

    /**
     * Helpers for Api < 28
     */
    private fun initOldApiPramsIfNeeded(context: Context) {
        // Each field is set only while null, so repeated calls cost three null checks and the
        // first Context passed is the one kept.
        if (devicePolicyManager == null) {
            devicePolicyManager =
                context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        }
        if (activityManager == null) {
            activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        }
        if (compName == null) {
            compName = ComponentName(context, LockWidgetAdmin::class.java)
        }
    }

}
