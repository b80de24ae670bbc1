/*
 * Checks the short and medium nap widget providers under Robolectric: which layout and texts a
 * widget shows for the nap its setting names, and what a tap does. Each test inserts naps through
 * NapProviderTest's helper and writes a nap id into the widget's setting. It then creates widgets
 * through the shadow widget manager, which runs the provider's update, and sends further intents
 * straight to the provider's onReceive. Views are read again with getViewFor after each step,
 * because the provider replaces them.
 */
package com.veltevex.napalarm.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.provider.Nap;
import com.veltevex.napalarm.deskclock.provider.NapInstance;
import com.veltevex.napalarm.deskclock.provider.NapProviderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NapWidgetTest {
    /**
     * Actions of the tap intents, which the tests send straight to onReceive.
     */
    static final String SHORT_CLICK = "com.veltevex.napalarm.ShortNapAppWidgetProvider.SHORT_NAP_CLICK";
    static final String MEDIUM_CLICK = "com.veltevex.napalarm.MediumNapAppWidgetProvider.MEDIUM_NAP_CLICK";

    private Application app;
    private ContentResolver cr;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Fails with a cast or null error if the view has no TextView with that id, so it is used only
     * where the layout must have that field.
     */
    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void eachWidgetShowsItsNapInTheLayoutOfItsLength() {
        // The first two numbers are what the widget shows as hours and minutes: 0 and 25 show "25"
        // with "m".
        Nap minutes = NapProviderTest.insertNap(cr, 0, 25, 0);
        Nap hours = NapProviderTest.insertNap(cr, 2, 0, 0);
        Nap full = NapProviderTest.insertNap(cr, 1, 30, 0);

        DataModel.instance.setSetting("nap_widget_short_setting", String.valueOf(minutes.id));
        // Created with the empty layout; the assertions show the provider's update replacing it
        // with the filled one.
        int shortId = widgets.createWidget(ShortNapAppWidgetProvider.class, R.layout.short_nap_widget_empty_layout);
        View view = widgets.getViewFor(shortId);
        assertEquals("25", text(view, R.id.tvTime));
        assertEquals("m", text(view, R.id.tvMin));
        assertNotNull(view.findViewById(R.id.shortNap));

        DataModel.instance.setSetting("nap_widget_medium_setting", String.valueOf(hours.id));
        int mediumId = widgets.createWidget(MediumNapAppWidgetProvider.class, R.layout.medium_nap_widget_empty_layout);
        view = widgets.getViewFor(mediumId);
        assertEquals("2h", text(view, R.id.tvTime));
        // A nap of whole hours shows "2h" in tvTime and has no minutes field.
        assertNull(view.findViewById(R.id.tvMin));

        DataModel.instance.setSetting("nap_widget_medium_setting", String.valueOf(full.id));
        // The setting-change action redraws the medium widget already placed. Hours and minutes
        // together use the separate tvHour and tvMin fields.
        new MediumNapAppWidgetProvider().onReceive(app, new Intent(app, MediumNapAppWidgetProvider.class)
                .setAction("com.veltevex.napalarm.MediumNapAppWidgetProvider.MEDIUM_NAP_SETTING_CHANGE"));
        view = widgets.getViewFor(mediumId);
        assertEquals("1h", text(view, R.id.tvHour));
        assertEquals("30m", text(view, R.id.tvMin));
    }

    @Test
    public void anUnsetOrUnknownNapShowsTheEmptyLayout() {
        // No short setting is written, so a widget created with the filled layout still ends with
        // the empty one.
        int shortId = widgets.createWidget(ShortNapAppWidgetProvider.class, R.layout.short_nap_widget_layout);
        View view = widgets.getViewFor(shortId);
        assertNull(view.findViewById(R.id.tvTime));
        assertNotNull(view.findViewById(R.id.shortNap));

        // An id with no nap row is treated like an unset one, even after a tap.
        DataModel.instance.setSetting("nap_widget_short_setting", "9999");
        new ShortNapAppWidgetProvider().onReceive(app, new Intent(app, ShortNapAppWidgetProvider.class).setAction(SHORT_CLICK));
        assertNull(widgets.getViewFor(shortId).findViewById(R.id.tvTime));
    }

    @Test
    public void aTapTurnsTheNapOnAndScheduledAndASecondTapTurnsItOff() {
        Nap nap = NapProviderTest.insertNap(cr, 0, 25, 1);
        DataModel.instance.setSetting("nap_widget_short_setting", String.valueOf(nap.id));
        // Two widgets for the same provider, to check that a tap redraws both.
        int[] ids = widgets.createWidgets(ShortNapAppWidgetProvider.class, R.layout.short_nap_widget_layout, 2);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

        // Taken before the tap from the same nap, so it is the time the scheduled instance should
        // carry.
        Calendar expected = nap.toInstance(Calendar.getInstance()).toCalendar();
        new ShortNapAppWidgetProvider().onReceive(app, new Intent(app, ShortNapAppWidgetProvider.class).setAction(SHORT_CLICK));
        assertTrue(Nap.get(cr, nap.id).enabled);
        List<NapInstance> instances = NapInstance.getByAlarmId(cr, nap.id);
        assertEquals(1, instances.size());
        assertEquals(expected, instances.get(0).toCalendar());
        // Exactly one alarm manager alarm, set to fire at that time.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(expected.getTimeInMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs());
        for (int id : ids) {
            assertEquals("25", text(widgets.getViewFor(id), R.id.tvTime));
        }
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification's id is the instance id cast to int.
        assertNotNull(shadowOf(notifications).getNotification((int) instances.get(0).id));

        // A second tap reverses all four effects: the nap is disabled, its instance is deleted,
        // the alarm is gone and the notification is removed.
        new ShortNapAppWidgetProvider().onReceive(app, new Intent(app, ShortNapAppWidgetProvider.class).setAction(SHORT_CLICK));
        assertFalse(Nap.get(cr, nap.id).enabled);
        assertTrue(NapInstance.getByAlarmId(cr, nap.id).isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(shadowOf(notifications).getNotification((int) instances.get(0).id));
    }

    @Test
    public void theMediumWidgetTogglesItsOwnNap() {
        Nap shortNap = NapProviderTest.insertNap(cr, 0, 20, 0);
        Nap mediumNap = NapProviderTest.insertNap(cr, 1, 0, 0);
        DataModel.instance.setSetting("nap_widget_short_setting", String.valueOf(shortNap.id));
        DataModel.instance.setSetting("nap_widget_medium_setting", String.valueOf(mediumNap.id));
        widgets.createWidget(MediumNapAppWidgetProvider.class, R.layout.medium_nap_widget_layout);
        // The medium tap changes only the nap named by the medium setting.
        new MediumNapAppWidgetProvider().onReceive(app, new Intent(app, MediumNapAppWidgetProvider.class).setAction(MEDIUM_CLICK));
        assertTrue(Nap.get(cr, mediumNap.id).enabled);
        assertFalse(Nap.get(cr, shortNap.id).enabled);
    }
}
