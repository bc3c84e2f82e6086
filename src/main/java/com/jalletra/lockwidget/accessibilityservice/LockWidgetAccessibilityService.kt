/*
 * Runs an accessibility service that ignores every event and only publishes its live instance in a
 * static field, from connection until unbind. Two companion checks report whether the service is
 * enabled: one scans AccessibilityManager's enabled list, the other parses the secure settings
 * string. Neither check depends on the instance field.
 */
package com.jalletra.lockwidget.accessibilityservice

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

class LockWidgetAccessibilityService : AccessibilityService() {
    /**
     * Events are ignored, so the service does no work per event.
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent) {
    }

    override fun onInterrupt() {}

    /**
     * Clearing instance before the superclass call means callers see null once the system unbinds,
     * so a non-null instance marks only the span from onServiceConnected to onUnbind.
     */
    override fun onUnbind(intent: Intent): Boolean {
        instance = null
        return super.onUnbind(intent)
    }

    override fun onServiceConnected() {
        instance = this
    }

    companion object {

        /**
         * Null until the system connects the service and again after unbind; system callbacks set
         * and clear it, so callers must null-check it on each use.
         */
        var instance: LockWidgetAccessibilityService? = null

        /**
         * Matches both package name and class name, so a same-named class from another package
         * doesn't count. Returns false when the manager is unavailable or the list is null or
         * empty.
         */
        fun isAccessibilityServiceEnabled(mContext: Context): Boolean {
            var accessibilityServiceEnabled = false
            val accessibilityManager = mContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
            // Enabled services of any feedback type are listed.
            accessibilityManager?.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
                    ?.forEach {
                        val enabledAccessibilityService = it.resolveInfo.serviceInfo
                        if (enabledAccessibilityService.packageName == mContext.packageName && enabledAccessibilityService.name == LockWidgetAccessibilityService::class.java.name)
                            accessibilityServiceEnabled = true
                    }

            return accessibilityServiceEnabled
        }

        /**
         * Checking through if accessibility service is enabled or not
         * @param mContext Any suitable context, even application context will work
         */
        fun isAccessibilitySettingsOn(mContext: Context): Boolean {
            var accessibilityEnabled = 0
            val accessibilityFound = false
            // Compared against each colon-separated entry of the setting, e.g.
            // com.jalletra.lockwidget/com.jalletra.lockwidget.accessibilityservice.LockWidgetAccessibilityService.
            val service = mContext.packageName + "/" + LockWidgetAccessibilityService::class.java.canonicalName

            try {
                // A missing setting throws SettingNotFoundException, which is swallowed, so
                // accessibilityEnabled stays 0 and the method ends with false.
                accessibilityEnabled = Settings.Secure.getInt(
                        mContext.applicationContext.contentResolver,
                        Settings.Secure.ACCESSIBILITY_ENABLED
                )
            } catch (e: Settings.SettingNotFoundException) {
            }

            val stringColonSplitter = TextUtils.SimpleStringSplitter(':')

            if (accessibilityEnabled == 1) {
                val settingValue = Settings.Secure.getString(
                        mContext.applicationContext.contentResolver,
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
                )
                if (settingValue != null) {
                    stringColonSplitter.setString(settingValue)
                    while (stringColonSplitter.hasNext()) {
                        val accessibilityService = stringColonSplitter.next()
                        // The comparison ignores case, and the first matching entry returns true
                        // at once.
                        if (accessibilityService.equals(service, ignoreCase = true)) {
                            return true
                        }
                    }
                }
            }

            // Reached when accessibility is off, the setting is null, or no entry matches.
            return accessibilityFound
        }
    }
}
