/*
 * Each placed widget gets a RemoteViews whose image sends a SYNC_CLICKED broadcast back to this
 * provider, and onReceive hands that tap to Utils.lock. onUpdate rebuilds the views with the
 * layout's own image, while updateWidget pushes a given bitmap to every instance at once. Both
 * paths go through widgetViews, so the click intent is set again on each update.
 */
package com.jalletra.lockwidget.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.jalletra.lockwidget.R;
import com.jalletra.lockwidget.revamp.utils.Utils;

/**
 * The home-screen widget: a lock icon whose tap locks the screen.
 */
public class LockScreenWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        appWidgetManager.updateAppWidget(appWidgetIds, widgetViews(context, null));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super keeps AppWidgetProvider's dispatch of update and the other widget
        // broadcasts to onUpdate and its siblings.
        super.onReceive(context, intent);
        if (LockScreenWidgetKt.getSYNC_CLICKED().equals(intent.getAction())) {
            Utils.INSTANCE.lock(context);
        }
    }

    /**
     * Puts the bitmap on every placed widget.
     */
    public static void updateWidget(Context context, Bitmap bitmap) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, LockScreenWidget.class));
        appWidgetManager.updateAppWidget(appWidgetIds, widgetViews(context, bitmap));
    }

    private static RemoteViews widgetViews(Context context, Bitmap bitmap) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lock_screen_widget);
        // A null bitmap, as onUpdate passes, leaves the image set in the layout.
        if (bitmap != null) {
            views.setImageViewBitmap(R.id.widget_image, bitmap);
        }
        Intent click = new Intent(context, LockScreenWidget.class).setAction(LockScreenWidgetKt.getSYNC_CLICKED());
        views.setOnClickPendingIntent(R.id.widget_image,
                PendingIntent.getBroadcast(context, 0, click, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }
}
