/*
 * Checks edge cases directly: the SoundUtils mapping between wheel offsets and stored values,
 * SoundService given an intent with no extras, and PreferenceFragment given a list value it has no
 * entry for.
 */
package co.prilevia.secco.babycalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.preference.ListPreference;

import co.prilevia.secco.babycalm.utils.SoundUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Fallbacks and error paths of the sound wheel, the stop command and the list summaries.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void soundWheelMappingFallsBackForUnknownValuesAndOffsets() {
        String[] values = app.getResources().getStringArray(R.array.valuesBackgroundSound);
        // Each offset must survive a round trip through its stored value.
        for (int offset = 0; offset < values.length; offset++) {
            assertEquals(offset, SoundUtils.getSoundOffsetByValue(app, SoundUtils.getSoundValueByOffset(app, offset)));
        }
        // An unknown value and null both fall back to the first offset.
        assertEquals(0, SoundUtils.getSoundOffsetByValue(app, "99"));
        assertEquals(0, SoundUtils.getSoundOffsetByValue(app, null));
        // One past the last offset maps to the empty string rather than throwing.
        assertEquals("", SoundUtils.getSoundValueByOffset(app, values.length));
    }

    @Test
    public void serviceStopsOnACommandWithoutState() {
        // The intent carries no running-state extra, and the service stops itself after this first
        // command, which has start id 1.
        SoundService service = Robolectric.buildService(SoundService.class, new Intent(app, SoundService.class))
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void listSummaryIsClearedForAValueOutsideItsEntries() {
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListPreference size = fragment.findPreference(app.getString(R.string.pref_interface_elements_size_key));
        // Called directly with a value outside the size entries; the summary is cleared to null.
        fragment.onPreferenceChange(size, "9");
        assertNull(size.getSummary());
    }
}
