/*
 * Helpers for the nap widgets: a scale factor derived from a widget's reported minimum size, and
 * the nap toggle that both widget providers call on a tap. setNapEnabled writes the flag, rewrites
 * and re-notifies the existing instances, deletes instances through NapStateManager, and for an
 * enabled nap saves and registers a new instance built from the current time.
 */
package com.veltevex.napalarm.alarmclock;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.Utils;
import com.veltevex.napalarm.deskclock.nap.NapNotifications;
import com.veltevex.napalarm.deskclock.nap.NapStateManager;
import com.veltevex.napalarm.deskclock.provider.Nap;
import com.veltevex.napalarm.deskclock.provider.NapInstance;

import java.util.Calendar;

public final class WidgetUtils {
    /**
     * Returns 1.0 whenever the options, the widget manager or the minimum width are missing.
     * Otherwise the result is the smaller of the width and height ratios times 0.83, then bounded.
     * For example, minWidth 150 at density 2 over a 300px dimension gives 1.0. minHeight 100 at
     * density 2 over a 400px dimension gives 0.5, which becomes 0.875 in portrait. The minimum,
     * 0.875, times 0.83 is 0.72625, which stays inside the portrait range.
     */
    public static float getWidgetScale(Context context, Bundle options, int appWidgetId, int limitFlag) {
        float heightRatio;
        AppWidgetManager appWidgetManager;
        float widthRatio;
        if (options == null) {
            appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager == null)
                return 1.0f;
            options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        }
        float scale = 1.0f, rawHeightRatio = 1.0f;
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // A zero width means the host reported no size, so the widget is left unscaled.
            if (minWidth == 0)
                return 1.0f;
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            widthRatio = minWidth * displayMetrics.density / resources.getDimension(R.dimen.min_digital_widget_width);
        } else {
            return 1.0f;
        }
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        // With no reported height, heightRatio stays at 1.0, so only the width ratio, capped at
        // 1.0, decides.
        if (minHeight != 0) {
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            rawHeightRatio = minHeight * displayMetrics.density / resources.getDimension(R.dimen.min_digital_widget_height);
            if (Utils.isPortrait(context))
                scale = 1.75f;
            heightRatio = rawHeightRatio * scale;
        } else {
            heightRatio = rawHeightRatio;
        }
        scale = Math.min(widthRatio, heightRatio) * 0.83f;
        // A positive limitFlag only caps the scale at 1.0 with no lower bound. Otherwise the scale
        // is kept between 0.71 in portrait or 0.45 in landscape and 1.6.
        if (limitFlag > 0) {
            if (scale > 1.0f)
                scale = 1.0f;
        } else if (Utils.isPortrait(context)) {
            scale = Math.max(Math.min(scale, 1.6f), 0.71f);
        } else {
            scale = Math.max(Math.min(scale, 1.6f), 0.45f);
        }
        return scale;
    }

    /**
     * Changes the passed nap's enabled field in place before saving it, so the caller's object
     * reflects the new state.
     */
    public static void setNapEnabled(Context context, Nap nap, boolean enabled) {
        context = context.getApplicationContext();
        ContentResolver contentResolver = context.getContentResolver();
        nap.enabled = enabled;
        Nap.update(contentResolver, nap);
        // Each existing instance is written back through a copy, and its notification is refreshed
        // before deleteInstances runs below.
        for (NapInstance napInstance : NapInstance.getByAlarmId(contentResolver, nap.id)) {
            NapInstance napInstance2 = new NapInstance(napInstance);
            NapInstance.update(contentResolver, napInstance2);
            NapNotifications.refreshNotification(context, napInstance2);
        }
        // Runs for both directions. When enabling, the new instance is created only after this
        // deletion.
        NapStateManager.deleteInstances(context, nap.id);
        if (nap.enabled) {
            // The new instance is built from the current time, then saved before it is registered.
            NapInstance napInstance = nap.toInstance(Calendar.getInstance());
            NapInstance.save(contentResolver, napInstance);
            NapStateManager.registerInstance(context, napInstance, true);
        }
    }
}
