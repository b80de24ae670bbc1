/*
 * Drives whole nap alarms end to end under Robolectric: a nap row is inserted through
 * NapProviderTest.insertNap, fire enables it and delivers the scheduled AlarmManager operation,
 * and the started Intent is used to build the dismiss screen. The tests then act on that screen
 * with the DemoTest sensor, swipe and smile helpers. They check the stored instance, the nap's
 * enabled flag, vibration, the ringtone held in NapStateManager's static field, the notification
 * and the short-nap widget. Every step that posts work to the main thread is followed by idling
 * the main Looper, because the assertions read state that exists only after those messages run.
 */
package com.veltevex.napalarm.deskclock.nap;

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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ImageView;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.provider.NapProviderTest;
import com.veltevex.napalarm.alarmclock.ShortNapAppWidgetProvider;
import com.veltevex.napalarm.alarmclock.WidgetUtils;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.intro.demo.DemoTest;
import com.veltevex.napalarm.deskclock.provider.ClockContract;
import com.veltevex.napalarm.deskclock.provider.Nap;
import com.veltevex.napalarm.deskclock.provider.NapInstance;
import com.veltevex.napalarm.deskclock.smile.SmileNapAlarmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics makes the widget bitmap hold the pixels that were actually drawn, which showsOn
 * samples.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NapAlarmTest {
    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
    }

    /** Turns the nap on and delivers its alarm as the AlarmManager would; returns the screen opened. */
    private Intent fire(Nap nap) throws Exception {
        // Enabling the nap is what gets an alarm scheduled; if nothing is scheduled,
        // getNextScheduledAlarm yields null and the send on the next line throws.
        WidgetUtils.setNapEnabled(app, nap, true);
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        // Sends the alarm's PendingIntent now instead of waiting for its trigger time.
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        // Idling runs the delivered broadcast and whatever it posts, which is what starts the
        // dismiss screen.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Redraws the widget as the system asks for it, and returns the nap state it shows. */
    private Bitmap widgetState(ShadowAppWidgetManager widgets, int widgetId) {
        // Only the given widget id is listed, so the provider redraws just that widget.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, ShortNapAppWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        shadowOf(Looper.getMainLooper()).idle();
        // The nap state is read from the drawable in bgImg rather than from any text.
        return ((BitmapDrawable) ((ImageView) widgets.getViewFor(widgetId).findViewById(R.id.bgImg)).getDrawable()).getBitmap();
    }

    /** An enabled nap's ring is drawn in the accent colour, a disabled one's in faint white. */
    private static boolean showsOn(Bitmap state) {
        // Samples the horizontal centre, three pixels below the top edge, where the ring is drawn.
        int ring = state.getPixel(state.getWidth() / 2, 3);
        // A reddish accent passes when red exceeds blue by more than 100, while faint white has
        // red and blue nearly equal and fails.
        return Color.red(ring) - Color.blue(ring) > 100;
    }

    /** Gives the nap a ringtone that the media player here can play. */
    private void withPlayableRingtone(Nap nap) {
        nap.ringtone = Uri.parse("file:///sdcard/Alarms/bell.ogg");
        Nap.update(cr, nap);
        // Registers a 60,000 ms duration with no preparation delay for this data source, so the
        // shadow media player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, nap.ringtone), new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    private boolean vibrating() {
        return shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
    }

    @Test
    public void theAlarmOpensTheScreenOfTheNapsDismissTypeAndAQuietNapNeitherRingsNorVibrates() throws Exception {
        // Indexed by dismiss type: 0 opens NapActivity, 1 opens NapShakeActivity and 2 opens
        // SmileNapAlarmActivity.
        Class<?>[] screens = {NapActivity.class, NapShakeActivity.class, SmileNapAlarmActivity.class};
        for (int type = 0; type < 3; type++) {
            Nap nap = NapProviderTest.insertNap(cr, 0, 20, type);
            // No vibration and a ringtone style of 0 make the nap quiet, which the two checks
            // right after fire depend on.
            nap.vibrate = false;
            nap.playRingtoneStyle = 0;
            Nap.update(cr, nap);
            Intent started = fire(nap);
            assertFalse(vibrating());
            // NapStateManager keeps the playing ringtone in a static field named ringtone, and
            // null there means nothing was started.
            assertNull(ReflectionHelpers.getStaticField(NapStateManager.class, "ringtone"));
            NapInstance instance = NapInstance.getByAlarmId(cr, nap.id).get(0);
            assertEquals(screens[type].getName(), started.getComponent().getClassName());
            // The started screen carries the URI of the instance row that firing created for this
            // nap.
            assertEquals(NapInstance.getUri(instance.id), started.getData());
            assertEquals(ClockContract.NapAlarmInstancesColumns.FIRED_STATE, instance.alarmState);
            WidgetUtils.setNapEnabled(app, nap, false);
        }
    }

    @Test
    public void shakingTheAlarmScreenEndsTheNap() throws Exception {
        ShadowSensorManager sensors = DemoTest.addAccelerometer();
        Nap nap = NapProviderTest.insertNap(cr, 0, 20, 1);
        nap.label = "Power nap";
        withPlayableRingtone(nap);
        // Pointing the short widget setting at this nap's id makes the widget drawn below reflect
        // this nap.
        DataModel.instance.setSetting("nap_widget_short_setting", String.valueOf(nap.id));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(ShortNapAppWidgetProvider.class, R.layout.short_nap_widget_layout);
        // Before fire the nap is disabled, so the ring is faint.
        assertFalse(showsOn(widgetState(widgets, widgetId)));

        Intent started = fire(nap);
        // After fire the nap is enabled, and the redrawn widget shows the accent ring.
        assertTrue(showsOn(widgetState(widgets, widgetId)));
        NapInstance instance = NapInstance.getByAlarmId(cr, nap.id).get(0);
        assertTrue(vibrating());
        assertNotNull(ReflectionHelpers.getStaticField(NapStateManager.class, "ringtone"));
        NapShakeActivity screen = Robolectric.buildActivity(NapShakeActivity.class, started).setup().get();
        assertEquals("Power nap", ((android.widget.TextView) screen.findViewById(R.id.title)).getText().toString());
        // Thirteen shakes of strength 8 are expected to be enough for the screen's shake detection
        // to dismiss the nap.
        for (int i = 0; i < 13; i++) {
            DemoTest.shake(sensors, 8f);
        }
        // Lets the work posted by the dismissal finish before the checks.
        DemoTest.idle(2);

        // Dismissing must delete the instance row, disable the nap, stop vibration and ringtone,
        // and cancel the notification whose id is the instance id.
        assertNull(NapInstance.get(cr, instance.id));
        assertFalse(Nap.get(cr, nap.id).enabled);
        assertFalse(vibrating());
        assertNull(ReflectionHelpers.getStaticField(NapStateManager.class, "ringtone"));
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification((int) instance.id));
        // No update broadcast is sent here, so the faint ring must come from a redraw that the
        // dismissal itself caused.
        assertFalse(showsOn(((BitmapDrawable) ((ImageView) widgets.getViewFor(widgetId).findViewById(R.id.bgImg)).getDrawable()).getBitmap()));
    }

    @Test
    public void aSwipeOrASmileEndsTheNapToo() throws Exception {
        Nap swipeNap = NapProviderTest.insertNap(cr, 0, 20, 0);
        NapActivity swipeScreen = Robolectric.buildActivity(NapActivity.class, fire(swipeNap)).setup().get();
        // Drags across the content layout from 10 px inside its left edge to 10 px inside its
        // right edge.
        DemoTest.swipe(swipeScreen.contentLayout, 10, swipeScreen.contentLayout.getWidth() - 10);
        assertTrue(NapInstance.getByAlarmId(cr, swipeNap.id).isEmpty());
        assertFalse(Nap.get(cr, swipeNap.id).enabled);

        Nap smileNap = NapProviderTest.insertNap(cr, 0, 20, 2);
        SmileNapAlarmActivity smileScreen = Robolectric.buildActivity(SmileNapAlarmActivity.class, fire(smileNap)).setup().get();
        for (int i = 0; i < 13; i++) {
            // Repeated thirteen times, like the shakes, before idling.
            DemoTest.smile(DemoTest.detectorOf(smileScreen), 0.9f, 0.9f);
        }
        DemoTest.idle(2);
        assertTrue(NapInstance.getByAlarmId(cr, smileNap.id).isEmpty());
        assertFalse(Nap.get(cr, smileNap.id).enabled);
    }
}
