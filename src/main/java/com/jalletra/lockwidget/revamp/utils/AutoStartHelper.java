package com.jalletra.lockwidget.revamp.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Some makers' ROMs keep apps from starting in the background until the user allows it in the
 * maker's own auto-start screen.
 */
public class AutoStartHelper {

    private static final Map<String, ComponentName> AUTO_START_SCREENS = new HashMap<>();

    static {
        AUTO_START_SCREENS.put("xiaomi", new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        AUTO_START_SCREENS.put("oppo", new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        AUTO_START_SCREENS.put("vivo", new ComponentName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
        AUTO_START_SCREENS.put("letv", new ComponentName("com.letv.android.letvsafe",
                "com.letv.android.letvsafe.AutobootManageActivity"));
        AUTO_START_SCREENS.put("honor", new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        AUTO_START_SCREENS.put("huawei", new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        AUTO_START_SCREENS.put("asus", new ComponentName("com.asus.mobilemanager",
                "com.asus.mobilemanager.entry.FunctionActivity"));
    }

    private static final AutoStartHelper INSTANCE = new AutoStartHelper();

    private AutoStartHelper() {
    }

    public static AutoStartHelper getInstance() {
        return INSTANCE;
    }

    private ComponentName autoStartScreen() {
        return AUTO_START_SCREENS.get(Build.MANUFACTURER.toLowerCase(Locale.ROOT));
    }

    public boolean isChinesRom() {
        return autoStartScreen() != null;
    }

    /**
     * Opens the maker's auto-start screen and records that it was shown, so the next tap goes on.
     */
    public void getAutoStartPermission(Context context) {
        ComponentName screen = autoStartScreen();
        if (screen == null) {
            return;
        }
        try {
            context.startActivity(new Intent().setComponent(screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // This ROM version keeps the screen elsewhere; the user is not asked again.
        }
        AppPreferenceManager.INSTANCE.saveToPref(AppPreferenceManager.PREF_KEY_APP_AUTO_START, true);
    }
}
