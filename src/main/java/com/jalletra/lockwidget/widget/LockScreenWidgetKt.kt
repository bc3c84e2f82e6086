/*
 * Holds a widget action string exposed under the JVM class name LockScreenWidgetKt.
 */
@file:JvmName("LockScreenWidgetKt")

package com.jalletra.lockwidget.widget

val SYNC_CLICKED = "automaticWidgetSyncButtonClick"
