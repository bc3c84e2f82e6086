package com.jalletra.lockwidget.deviceadminservice

import android.app.admin.DeviceAdminReceiver

/**
 * The device admin that locks the screen below API 28 (force-lock, see res/xml/device_admin.xml).
 */
class LockWidgetAdmin : DeviceAdminReceiver()
