/*
 * Base class for the Robolectric tests. It hands them the running App, helpers that fake system
 * state (the SDK level, an enabled and connected accessibility service, the device admin
 * component), and readers for what the app asked of the system (global actions, overlay windows,
 * started activities and services). Static state a test can change, on Build.VERSION, the services
 * and UtilsManager, is reset after every test so it does not carry into the next one.
 */
package com.jalletra.lockwidget

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import com.jalletra.lockwidget.accessibilityservice.LockWidgetAccessibilityService
import com.jalletra.lockwidget.deviceadminservice.LockWidgetAdmin
import com.jalletra.lockwidget.floatingservies.LockScreenWithFloatingService
import com.jalletra.lockwidget.floatingservies.LockScreenWithNotificationService
import com.jalletra.lockwidget.revamp.App
import com.jalletra.lockwidget.revamp.utils.UtilsManager
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers

/** What the tests share: the app, the lock service turned on as the system does it, and a reset. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @After
    fun resetProcessState() {
        // Restores the API level Robolectric runs this test at, undoing any setSdk call.
        setSdk(RuntimeEnvironment.getApiLevel())
        LockWidgetAccessibilityService.instance = null
        LockScreenWithNotificationService.serviceInstance = null
        LockScreenWithFloatingService.bitmap = null
        // Sets these UtilsManager fields, found by name, back to null; renaming one of them makes
        // this reflection call throw.
        for (field in listOf("devicePolicyManager", "activityManager", "compName")) {
            ReflectionHelpers.setField(UtilsManager, field, null)
        }
    }

    /**
     * Overwrites the final static SDK_INT so that code branching on API level, such as 28 for the
     * lock path, takes the older branch.
     */
    fun setSdk(sdk: Int) = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Enables and connects the accessibility service, as the system does once the user allows it. */
    fun turnServiceOn(): LockWidgetAccessibilityService {
        val name = LockWidgetAccessibilityService::class.java.name
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        // The value is a component name in package/class form, the form this secure setting uses
        // for enabled services.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "${app.packageName}/$name")
        val info = AccessibilityServiceInfo()
        val resolveInfo = ResolveInfo()
        resolveInfo.serviceInfo = ServiceInfo().also { it.packageName = app.packageName; it.name = name }
        // Set by field name through reflection so that the info names this app's package and
        // service class.
        ReflectionHelpers.setField(info, "mResolveInfo", resolveInfo)
        shadowOf(app.getSystemService(AccessibilityManager::class.java)).setEnabledAccessibilityServiceList(listOf(info))
        val service = Robolectric.setupService(LockWidgetAccessibilityService::class.java)
        // Called by hand, as the system does on connecting; setupService only creates the service.
        ReflectionHelpers.callInstanceMethod<Unit>(service, "onServiceConnected")
        return service
    }

    fun lockActions(service: LockWidgetAccessibilityService): List<Int> = shadowOf(service).globalActionsPerformed

    val lockScreen = listOf(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN)

    fun devicePolicyManager(): DevicePolicyManager = app.getSystemService(DevicePolicyManager::class.java)

    val admin get() = ComponentName(app, LockWidgetAdmin::class.java)

    /** The overlay windows shown, the floating button's among them. */
    fun overlays(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
            .filter { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }

    /**
     * Each call takes the oldest intent not yet read, or returns null when none is left.
     */
    fun nextStartedActivity() = shadowOf(app).nextStartedActivity

    fun nextStartedService() = shadowOf(app).nextStartedService
}
