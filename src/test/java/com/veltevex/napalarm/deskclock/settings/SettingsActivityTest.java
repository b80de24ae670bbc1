/*
 * Tests the settings screen by building SettingsActivity, taking its PreferenceFragmentCompat from
 * android.R.id.content and acting on preferences by key. Slider changes are delivered through the
 * SeekBar's listener as user drags and read back from DataModel. Widget choices go through
 * callChangeListener and are checked in the other widget preference and in the drawn widget. The
 * drop-down, the premium block and the DeskClock menu entry are checked in place, and
 * DataModel.instance is written first wherever a starting state matters.
 */
package com.veltevex.napalarm.deskclock.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.alarmclock.ShortNapAppWidgetProvider;
import com.veltevex.napalarm.deskclock.DeskClock;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.intro.demo.DemoShakeActivity;
import com.veltevex.napalarm.deskclock.intro.demo.DemoSmileActivity;
import com.veltevex.napalarm.deskclock.provider.ClockContract;
import com.veltevex.napalarm.deskclock.provider.Nap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.List;

/**
 * A tall screen gives room to lay out the preference rows, so the views the tests read from them,
 * such as seekBar, previewButton and container, exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SettingsActivityTest {

    private PreferenceFragmentCompat start() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling lets the work that setup posts to the main thread run before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void drag(SeekBarDemoPreference preference, int progress) {
        SeekBar seekBar = preference.seekBar;
        // setProgress only moves the bar, so the listener is then called with fromUser true, as a
        // finger drag would report it.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
    }

    @Test
    public void theSlidersStoreTheirThresholdsAndShowTheirLabels() {
        PreferenceFragmentCompat settings = start();
        ShakeThresholdPreference shake = settings.findPreference("shake_threshold");
        String[] shakeLabels = settings.getResources().getStringArray(R.array.shake_threshold_summary);
        drag(shake, 4);
        // The stored shake threshold is the position plus five: position 4 gives 9, and position 0
        // gives 5.
        assertEquals(9, DataModel.instance.getShakeThreshold());
        // The summary shows the label at the same index as the position.
        assertEquals(shakeLabels[4], shake.mSummary.getText().toString());
        drag(shake, 0);
        assertEquals(5, DataModel.instance.getShakeThreshold());
        assertEquals(shakeLabels[0], shake.mSummary.getText().toString());

        SmileThresholdPreference smile = settings.findPreference("smile_threshold");
        assertEquals(SettingsActivity.SMILE_THRESHOLD_MAX, smile.seekBar.getMax());
        drag(smile, 3);
        // Unlike the shake slider, the smile position is stored unchanged, so 3 gives 3.
        assertEquals(3, DataModel.instance.getSmileThreshold());
        assertEquals(settings.getResources().getStringArray(R.array.smile_threshold_summary)[3],
                smile.mSummary.getText().toString());
    }

    @Test
    public void thePreviewButtonsOpenTheDemos() {
        PreferenceFragmentCompat settings = start();
        Application app = RuntimeEnvironment.getApplication();
        ((SeekBarDemoPreference) settings.findPreference("shake_threshold")).previewButton.performClick();
        // Each preview button starts its own demo through the application, where
        // getNextStartedActivity finds it.
        assertEquals(DemoShakeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ((SeekBarDemoPreference) settings.findPreference("smile_threshold")).previewButton.performClick();
        assertEquals(DemoSmileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNapChosenForOneWidgetLeavesTheOthersListAndShowsOnIt() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget is created before settings start, so a chosen nap has a widget to redraw.
        int widgetId = widgets.createWidget(ShortNapAppWidgetProvider.class, R.layout.short_nap_widget_layout);
        PreferenceFragmentCompat settings = start();
        NapWidgetPreference shortWidget = settings.findPreference("nap_widget_short_setting");
        NapWidgetPreference mediumWidget = settings.findPreference("nap_widget_medium_setting");
        // With no nap chosen, the summary is the not-set string.
        assertEquals(app.getString(R.string.nap_widget_not_set), shortWidget.getSummary().toString());
        List<CharSequence> values = Arrays.asList(mediumWidget.getEntryValues());
        // Entry values are nap ids as strings, which is why next is parsed with Long.parseLong
        // further down.
        String chosen = shortWidget.getEntryValues()[0].toString();
        assertTrue(values.contains(chosen));

        // The accepted choice is stored under the short widget key and removed from the medium
        // widget's values, and the summary becomes the chosen entry's label.
        assertTrue(shortWidget.callChangeListener(chosen));
        assertEquals(chosen, DataModel.instance.getSetting("nap_widget_short_setting"));
        assertFalse(Arrays.asList(mediumWidget.getEntryValues()).contains(chosen));
        assertEquals(shortWidget.getEntries()[0], shortWidget.getSummary());

        String next = shortWidget.getEntryValues()[1].toString();
        // Switching to another nap returns the first one to the medium list and takes the new one
        // out.
        shortWidget.callChangeListener(next);
        assertTrue(Arrays.asList(mediumWidget.getEntryValues()).contains(chosen));
        assertFalse(Arrays.asList(mediumWidget.getEntryValues()).contains(next));

        // Idling lets the widget redraw caused by the change run.
        shadowOf(Looper.getMainLooper()).idle();
        Nap nap = Nap.get(app.getContentResolver(), Long.parseLong(next));
        // A nap with no hours shows its minutes in tvTime, and any other nap shows its hour in
        // tvHour; the h unit is stripped from the text before comparing.
        assertEquals(String.valueOf(nap.hasNoHours() ? nap.minutes : nap.hour),
                ((TextView) widgets.getViewFor(widgetId).findViewById(nap.hasNoHours() ? R.id.tvTime : R.id.tvHour))
                        .getText().toString().replace("h", ""));
    }

    @Test
    public void withNoNapsVisibleTheWidgetRowsSayNotSet() {
        ContentValues hidden = new ContentValues();
        hidden.put("visible_to_user", 0);
        // A null selection applies the update to every nap row, hiding them all.
        RuntimeEnvironment.getApplication().getContentResolver().update(ClockContract.NapsColumns.CONTENT_URI, hidden, null, null);
        // A stored choice of 1 is left in place, yet with no visible naps there are no entries and
        // the summary still says not set.
        DataModel.instance.setSetting("nap_widget_short_setting", "1");
        PreferenceFragmentCompat settings = start();
        NapWidgetPreference shortWidget = settings.findPreference("nap_widget_short_setting");
        assertEquals(0, shortWidget.getEntries().length);
        assertEquals(settings.getString(R.string.nap_widget_not_set), shortWidget.getSummary().toString());
    }

    @Test
    public void theDropDownKeepsItsChoiceOnTop() {
        PreferenceFragmentCompat settings = start();
        SimpleMenuPreference snooze = settings.findPreference("snooze_minutes");
        assertEquals("10 minutes", snooze.getEntries()[0].toString());
        // The listener accepts 15 before setValue stores it, the order a user choice would follow.
        assertTrue(snooze.callChangeListener("15"));
        snooze.setValue("15");
        // The chosen entry moves to the top, and the values move with their labels, so each index
        // still pairs a label with its value.
        assertArrayEquals(new CharSequence[]{"15 minutes", "5 minutes", "10 minutes"}, snooze.getEntries());
        assertArrayEquals(new CharSequence[]{"15", "5", "10"}, snooze.getEntryValues());
        assertEquals("15 minutes", snooze.getSummary().toString());
        // The chosen value reaches DataModel as the snooze length in minutes.
        assertEquals(15, DataModel.instance.getSnoozeMinutes());
    }

    @Test
    public void thePremiumBlockHasNoWorkingButtons() {
        PreferenceFragmentCompat settings = start();
        PremiumPreference premium = settings.findPreference("premium");
        assertNotNull(premium.container);
        assertFalse(premium.container.findViewById(R.id.premiumButtonLeft).isEnabled());
        assertFalse(premium.container.findViewById(R.id.premiumButtonRight).isEnabled());
    }

    @Test
    public void theOptionsMenuOpensTheSettings() {
        DataModel.instance.markIntroShown();
        DeskClock deskClock = Robolectric.buildActivity(DeskClock.class).setup().get();
        shadowOf(deskClock).clickMenuItem(R.id.menu_item_settings);
        // The settings menu item starts SettingsActivity, and the started Intent is read from the
        // DeskClock shadow.
        assertEquals(SettingsActivity.class.getName(), shadowOf(deskClock).getNextStartedActivity().getComponent().getClassName());
    }
}
