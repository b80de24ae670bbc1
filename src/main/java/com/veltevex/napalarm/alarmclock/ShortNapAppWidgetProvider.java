/*
 * Shows the nap chosen in the nap_widget_short_setting setting in every short home-screen widget,
 * and toggles it on tap, following the same pattern as MediumNapAppWidgetProvider with its own
 * setting key, layouts, action strings and click view. Framework updates and broadcasts both lead
 * to refreshShortWidgets. That method resolves the nap from the stored id, selects a layout from
 * nap.hasNoHours and nap.hasOnlyHours, or an empty layout when there is no nap, and binds a click
 * broadcast aimed at this class. On a click, onReceive toggles the nap through
 * WidgetUtils.setNapEnabled before redrawing. drawNapState paints into a bitmap and state view
 * that the first refresh creates and later calls reuse.
 */
package com.veltevex.napalarm.alarmclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.provider.Nap;
import com.veltevex.napalarm.deskclock.tracker.GaTracker;
import com.veltevex.napalarm.deskclock.widget.progress.NapStateViewForWidget;

public class ShortNapAppWidgetProvider extends AppWidgetProvider {
    /**
     * Painter for the state image. It never gets a parent, so the set-up sizes it by hand with
     * measure and layout.
     */
    public NapStateViewForWidget napStateView;
    /**
     * Drawing target shared by every widget and every refresh. Only copies of it leave this class.
     */
    public Bitmap bitmap;

    /**
     * The refresh fetches all ids of this provider itself rather than using the ids given here.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        refreshShortWidgets(context, appWidgetManager, appWidgetIds);
    }

    public final void refreshShortWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        String napIdSetting;
        RemoteViews remoteViews;
        // Set-up runs once per provider object. Bitmap and view are assigned together, so
        // drawNapState can rely on both after this block.
        if (this.bitmap == null) {
            Resources resources = context.getResources();
            int width = resources.getDimensionPixelSize(R.dimen.min_short_nap_width);
            int height = resources.getDimensionPixelSize(R.dimen.min_short_nap_height);
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.napStateView = new NapStateViewForWidget(context, null, 0);
            this.napStateView.measure(width, height);
            // Gives the detached view real bounds. At zero size its draw call would leave the
            // bitmap empty.
            this.napStateView.layout(0, 0, width, height);
        }

        ComponentName componentName = new ComponentName(context, ShortNapAppWidgetProvider.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);

        // A non-numeric setting makes Integer.parseInt throw NumberFormatException.
        napIdSetting = DataModel.instance.getSetting("nap_widget_short_setting");
        int shortWidgetNapId = Integer.parseInt(napIdSetting);
        // May be null. The loop then gives each widget the empty layout.
        Nap nap = Nap.get(context.getContentResolver(), shortWidgetNapId);

        // All widgets share this nap and the one bitmap. With no placed widgets, nothing is
        // updated.
        for (int widgetId : widgetIds) {
            if (nap != null) {
                if (nap.hasNoHours()) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.short_nap_widget_layout);
                    drawNapState(nap, remoteViews);
                    // For example, minutes 45 puts "45" in tvTime and the short minutes unit in
                    // tvMin.
                    remoteViews.setTextViewText(R.id.tvTime, String.valueOf(nap.minutes));
                    remoteViews.setTextViewText(R.id.tvMin, context.getResources().getString(R.string.nap_minutes_short));
                } else if (nap.hasOnlyHours()) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.short_nap_widget_hour_layout);
                    drawNapState(nap, remoteViews);
                    // Number and unit share tvTime. For example, hour 3 gives "3" plus the short
                    // hours string.
                    remoteViews.setTextViewText(R.id.tvTime, String.valueOf(nap.hour) + context.getResources().getString(R.string.nap_hours_short));
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.short_nap_widget_full_hour_layout);
                    drawNapState(nap, remoteViews);
                    Resources resources = context.getResources();
                    // For example, hour 2 and minutes 15 give tvHour "2" plus the hours suffix and
                    // tvMin "15" plus the minutes suffix.
                    remoteViews.setTextViewText(R.id.tvHour, String.valueOf(nap.hour) + resources.getString(R.string.nap_hours_short));
                    remoteViews.setTextViewText(R.id.tvMin, String.valueOf(nap.minutes) + context.getResources().getString(R.string.nap_minutes_short));
                }
            } else {
                // The empty layout gets no state image but still receives the click handler below.
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.short_nap_widget_empty_layout);
            }
            // This explicit intent targets this provider, so the tap arrives in its onReceive.
            Intent intent = new Intent(context, ShortNapAppWidgetProvider.class);
            intent.setAction("com.veltevex.napalarm.ShortNapAppWidgetProvider.SHORT_NAP_CLICK");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            // Because request code 0 is the same for every widget and only the extras differ, one
            // PendingIntent is shared. FLAG_UPDATE_CURRENT rewrites its extras with the identical
            // id array each time.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.shortNap, pendingIntent);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    /**
     * After super.onReceive handles the standard widget actions, every broadcast here ends in a
     * redraw of all short widgets.
     */
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager == null) {
            return;
        }
        // The click becomes 0, the setting change becomes 1, and any other action becomes -1. Only
        // 0 changes state. 1 and -1 rely on the refresh, which rereads the setting.
        byte actionIndex = -1;
        switch (intent.getAction()) {
            case "com.veltevex.napalarm.ShortNapAppWidgetProvider.SHORT_NAP_CLICK":
                actionIndex = 0;
                break;
            case "com.veltevex.napalarm.ShortNapAppWidgetProvider.SHORT_NAP_SETTING_CHANGE":
                actionIndex = 1;
                break;
        }

        Nap nap;
        String napIdSetting;
        switch (actionIndex) {
            default:
                break;
            case 0:
                // The setting is read at click time, so the tap toggles the nap currently
                // configured.
                napIdSetting = DataModel.instance.getSetting("nap_widget_short_setting");
                nap = Nap.get(context.getContentResolver(), Integer.parseInt(napIdSetting));
                if (nap != null) {
                    // Turning a nap on sends a widget-click event to the tracker. Turning it off
                    // does not.
                    if (!nap.enabled) {
                        WidgetUtils.setNapEnabled(context, nap, true);
                        GaTracker.sendWidgetClick(context);
                        break;
                    } else {
                        WidgetUtils.setNapEnabled(context, nap, false);
                        break;
                    }
                }
                // With no nap found there is nothing to toggle, and the refresh draws the empty
                // layout.
                break;
        }
        // The nap has been written before this call, and the refresh fetches it again, so widgets
        // show the new enabled flag.
        refreshShortWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, ShortNapAppWidgetProvider.class)));
    }

    /**
     * Requires the set-up in refreshShortWidgets, since the fields start out null. Only
     * nap.enabled decides which state is painted into bgImg.
     */
    public final void drawNapState(Nap nap, RemoteViews remoteViews) {
        // Cleared first: the state view draws with transparency, and earlier states must not show through.
        this.bitmap.eraseColor(Color.TRANSPARENT);
        if (nap.enabled) {
            this.napStateView.setSelectedState(true);
            this.napStateView.draw(new Canvas(this.bitmap));
            // The copy is immutable and separate, so the next erase of the shared bitmap for
            // another widget cannot change this image.
            remoteViews.setImageViewBitmap(R.id.bgImg, this.bitmap.copy(Bitmap.Config.ARGB_8888, false));
        } else {
            this.napStateView.setSelectedState(false);
            this.napStateView.draw(new Canvas(this.bitmap));
            remoteViews.setImageViewBitmap(R.id.bgImg, this.bitmap.copy(Bitmap.Config.ARGB_8888, false));
        }
    }

    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    public void onDisabled(Context context) {
        super.onDisabled(context);
    }
}
