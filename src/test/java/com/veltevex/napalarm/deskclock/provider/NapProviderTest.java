/*
 * Exercises the nap provider through the ContentResolver. Nap rows are inserted, read, updated and
 * deleted, instances are saved against a nap, and the joined loader's cursor is read back into
 * both types. insertNap is shared with other tests, which build their naps through it.
 */
package com.veltevex.napalarm.deskclock.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NapProviderTest {
    private ContentResolver cr;

    @Before
    public void setUp() {
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Inserts a nap whose label is built from its time, so 1 and 30 give "nap 1:30".
     */
    public static Nap insertNap(ContentResolver cr, int hour, int minutes, int dismissType) {
        Nap nap = new Nap(hour, minutes);
        nap.dismissType = dismissType;
        nap.label = "nap " + hour + ":" + minutes;
        // Stores the row id parsed from the returned URI on the object, so that later update and
        // delete calls find the row.
        nap.id = ContentUris.parseId(cr.insert(ClockContract.NapsColumns.CONTENT_URI, Nap.toContentValues(nap)));
        return nap;
    }

    @Test
    public void napsAreStoredReadUpdatedAndDeleted() {
        Nap nap = insertNap(cr, 1, 30, 2);
        Nap read = Nap.get(cr, nap.id);
        assertEquals(1, read.hour);
        assertEquals(30, read.minutes);
        assertEquals(2, read.dismissType);
        assertEquals("nap 1:30", read.label);
        // insertNap never sets vibrate, yet it comes back true from the stored row.
        assertTrue(read.vibrate);

        read.enabled = true;
        read.minutes = 45;
        assertTrue(Nap.update(cr, read));
        Nap again = Nap.get(cr, nap.id);
        assertTrue(again.enabled);
        assertEquals(45, again.minutes);

        // After a delete, a second delete and an update of the same id both report false, and get
        // returns null.
        assertTrue(Nap.delete(cr, nap.id));
        assertNull(Nap.get(cr, nap.id));
        assertFalse(Nap.delete(cr, nap.id));
        assertFalse(Nap.update(cr, again));
    }

    @Test
    public void theDatabaseStartsWithVisibleNapsAndHidesInvisibleOnes() {
        // The count already present is taken as the baseline, since the provider starts with naps
        // in it.
        int seeded = Nap.getVisible(cr).size();
        assertTrue(seeded > 0);
        Nap hidden = insertNap(cr, 0, 10, 0);
        // visibleToUser 0 keeps the row but leaves it out of getVisible, so the visible count
        // stays at the baseline.
        hidden.visibleToUser = 0;
        Nap.update(cr, hidden);
        List<Nap> visible = Nap.getVisible(cr);
        assertEquals(seeded, visible.size());
        assertFalse(visible.contains(hidden));
    }

    @Test
    public void instancesSavedTwiceAtOneTimeStayOneRow() {
        Nap nap = insertNap(cr, 0, 25, 0);
        Calendar now = Calendar.getInstance();
        NapInstance first = NapInstance.save(cr, nap.toInstance(now));
        // Saving an instance for the same nap at the same time returns the existing row's id
        // instead of adding a second row.
        NapInstance second = NapInstance.save(cr, nap.toInstance(now));
        assertEquals(first.id, second.id);
        List<NapInstance> instances = NapInstance.getByAlarmId(cr, nap.id);
        assertEquals(1, instances.size());
        assertEquals(nap.toInstance(now).toCalendar(), instances.get(0).toCalendar());
        assertEquals(Long.valueOf(nap.id), NapInstance.get(cr, first.id).alarmId);
        // Equal instances (the same id) hash alike, whatever nap they name.
        NapInstance unsaved = new NapInstance(now, null);
        unsaved.id = first.id;
        assertEquals(first, unsaved);
        assertEquals(first.hashCode(), unsaved.hashCode());

        first.label = "changed";
        assertTrue(NapInstance.update(cr, first));
        assertEquals("changed", NapInstance.get(cr, first.id).label);
        assertTrue(NapInstance.delete(cr, first.id));
        assertNull(NapInstance.get(cr, first.id));
        // The raw query on nap_alarm_id confirms that no row for this nap survives the delete.
        assertTrue(NapInstance.query(cr, "nap_alarm_id=?", String.valueOf(nap.id)).isEmpty());
    }

    @Test
    public void theJoinedLoaderReadsNapsWithTheirInstances() {
        Nap nap = insertNap(cr, 0, 5, 1);
        NapInstance instance = NapInstance.save(cr, nap.toInstance(Calendar.getInstance()));
        // The state is set here so that the joined check below reads a value written by this test
        // rather than a default.
        instance.alarmState = ClockContract.NapAlarmInstancesColumns.FIRED_STATE;
        NapInstance.update(cr, instance);
        try (Cursor cursor = Nap.createLoader(RuntimeEnvironment.getApplication()).loadInBackground()) {
            boolean found = false;
            while (cursor.moveToNext()) {
                // One cursor row carries both the nap and its instance: Nap(cursor) reads
                // instanceId and instanceState from it, and NapInstance(cursor, true) reads the
                // instance part.
                Nap joined = new Nap(cursor);
                if (joined.id == nap.id) {
                    found = true;
                    assertEquals(instance.id, joined.instanceId);
                    assertEquals(ClockContract.NapAlarmInstancesColumns.FIRED_STATE, joined.instanceState);
                    assertEquals(instance.id, new NapInstance(cursor, true).id);
                }
            }
            // found fails the test if the loop never reached this nap, which would otherwise pass
            // with no checks run.
            assertTrue(found);
        }
    }
}
