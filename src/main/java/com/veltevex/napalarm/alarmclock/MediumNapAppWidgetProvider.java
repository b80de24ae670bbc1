/*
 * Shows the nap named by the nap_widget_medium_setting setting in every medium home-screen widget,
 * and switches that nap on or off when a widget is tapped. Both onUpdate and onReceive end in
 * refreshMediumWidgets. It looks up the nap by the stored id and picks one of four layouts:
 * minutes only, hours only, hours and minutes, or empty when there is no nap. It also attaches a
 * click broadcast that comes back to this provider. A click reads the same setting, flips the
 * nap's enabled flag through WidgetUtils.setNapEnabled and redraws. The bitmap and state view are
 * made on the first refresh and reused by drawNapState afterwards.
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

public class MediumNapAppWidgetProvider extends AppWidgetProvider {
    /**
     * Detached view used only to paint the enabled or disabled look. The set-up in
     * refreshMediumWidgets measures and lays it out by hand so that draw has a size to work with.
     */
    public NapStateViewForWidget napStateView;
    /**
     * Shared drawing surface. drawNapState clears and repaints it, then hands a copy to each
     * RemoteViews, so later repaints don't alter views already built.
     */
    public Bitmap bitmap;

    /**
     * refreshMediumWidgets queries every id of this provider itself, so every placed widget is
     * redrawn, not only the ids passed here.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        refreshMediumWidgets(context, appWidgetManager, appWidgetIds);
    }

    public final void refreshMediumWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        String napIdSetting;
        RemoteViews remoteViews;
        // The bitmap and view are created together, so a non-null bitmap means napStateView is
        // ready for drawNapState.
        if (this.bitmap == null) {
            Resources resources = context.getResources();
            int width = resources.getDimensionPixelSize(R.dimen.min_short_nap_width);
            int height = resources.getDimensionPixelSize(R.dimen.min_short_nap_height);
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.napStateView = new NapStateViewForWidget(context, null, 0);
            this.napStateView.measure(width, height);
            // Without layout the view keeps zero bounds and would draw nothing into the bitmap.
            this.napStateView.layout(0, 0, width, height);
        }

        ComponentName componentName = new ComponentName(context, MediumNapAppWidgetProvider.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);

        // The setting must hold a decimal nap id, or Integer.parseInt throws NumberFormatException.
        napIdSetting = DataModel.instance.getSetting("nap_widget_medium_setting");
        int widgetNapId = Integer.parseInt(napIdSetting);
        // A null result is handled below: every widget then gets the empty layout.
        Nap nap = Nap.get(context.getContentResolver(), widgetNapId);

        // One nap lookup and one shared bitmap serve all widgets. An empty id array makes this a
        // no-op.
        for (int widgetId : widgetIds) {
            if (nap != null) {
                if (nap.hasNoHours()) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.medium_nap_widget_layout);
                    drawNapState(nap, remoteViews);
                    // Number and unit go to separate views. For example, minutes 20 gives tvTime
                    // "20", and tvMin gets the short minutes string.
                    remoteViews.setTextViewText(R.id.tvTime, String.valueOf(nap.minutes));
                    remoteViews.setTextViewText(R.id.tvMin, context.getResources().getString(R.string.nap_minutes_short));
                } else if (nap.hasOnlyHours()) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.medium_nap_widget_hour_layout);
                    drawNapState(nap, remoteViews);
                    // The unit is appended to the number in one view. For example, hour 2 gives
                    // "2" followed by the short hours string.
                    remoteViews.setTextViewText(R.id.tvTime, String.valueOf(nap.hour) + context.getResources().getString(R.string.nap_hours_short));
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.medium_nap_widget_full_hour_layout);
                    drawNapState(nap, remoteViews);
                    Resources resources = context.getResources();
                    // For example, hour 1 and minutes 30 give tvHour "1" plus the hours suffix and
                    // tvMin "30" plus the minutes suffix.
                    remoteViews.setTextViewText(R.id.tvHour, String.valueOf(nap.hour) + resources.getString(R.string.nap_hours_short));
                    remoteViews.setTextViewText(R.id.tvMin, String.valueOf(nap.minutes) + context.getResources().getString(R.string.nap_minutes_short));
                }
            } else {
                // No nap means no state image is drawn, and the shared bitmap is left as it was.
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.medium_nap_widget_empty_layout);
            }
            Intent intent = new Intent(context, MediumNapAppWidgetProvider.class);
            intent.setAction("com.veltevex.napalarm.MediumNapAppWidgetProvider.MEDIUM_NAP_CLICK");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            // Request code 0 and an intent that differs only in extras give all widgets one
            // PendingIntent. FLAG_UPDATE_CURRENT replaces its extras, which hold the same full id
            // array on every pass.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.mediumNap, pendingIntent);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    /**
     * super.onReceive first routes standard widget broadcasts to onUpdate and the other callbacks.
     * After that, every broadcast reaching this point triggers a full refresh.
     */
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager == null) {
            return;
        }
        // Maps the action to 0 for a click, 1 for a setting change, or -1 for anything else. Only
        // 0 has work in the next switch. The others go straight to the refresh, which rereads the
        // setting, so a changed nap choice shows up.
        byte actionIndex = -1;
        switch (intent.getAction()) {
            case "com.veltevex.napalarm.MediumNapAppWidgetProvider.MEDIUM_NAP_CLICK":
                actionIndex = 0;
                break;
            case "com.veltevex.napalarm.MediumNapAppWidgetProvider.MEDIUM_NAP_SETTING_CHANGE":
                actionIndex = 1;
                break;
        }

        Nap nap;
        String napIdSetting;
        switch (actionIndex) {
            default:
                break;
            case 0:
                // The nap is taken from the current setting, not from the ids extra, so a tap acts
                // on whichever nap is configured now.
                napIdSetting = DataModel.instance.getSetting("nap_widget_medium_setting");
                nap = Nap.get(context.getContentResolver(), Integer.parseInt(napIdSetting));
                if (nap != null) {
                    // A disabled nap is turned on and the click is reported to the tracker. An
                    // enabled nap is turned off and not reported.
                    if (!nap.enabled) {
                        WidgetUtils.setNapEnabled(context, nap, true);
                        GaTracker.sendWidgetClick(context);
                        break;
                    } else {
                        WidgetUtils.setNapEnabled(context, nap, false);
                        break;
                    }
                }
                // If the nap is gone, nothing is changed, and the refresh shows the empty layout.
                break;
        }
        // setNapEnabled has already written the new flag, and the refresh looks the nap up again,
        // so the widget shows the toggled state.
        refreshMediumWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, MediumNapAppWidgetProvider.class)));
    }

    /**
     * Works only after the set-up in refreshMediumWidgets, because bitmap and napStateView are
     * null until then. The nap's enabled flag alone selects the look drawn into bgImg.
     */
    public final void drawNapState(Nap nap, RemoteViews remoteViews) {
        // Cleared first: the state view draws with transparency, and earlier states must not show through.
        this.bitmap.eraseColor(Color.TRANSPARENT);
        if (nap.enabled) {
            this.napStateView.setSelectedState(true);
            this.napStateView.draw(new Canvas(this.bitmap));
            // An immutable copy is passed, so the next erase of the shared bitmap for another
            // state cannot change this widget's image.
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
