package co.prilevia.secco.babycalm;

import static co.prilevia.secco.babycalm.BuildConfig.ERROR_LOGGING;
import static co.prilevia.secco.babycalm.Constants.TAG;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import co.prilevia.secco.commons.AdUtils;

import java.util.Objects;

/**
 * Preference fragment showing the application settings.
 */

public class PreferenceFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener {

    private static final String CLASS_NAME = "PreferenceFragment ";
    /**
     * Set in onAttach, which runs before onCreate. The boolean binding reads shared preferences
     * through it.
     */
    private Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs onCreatePreferences, so the findPreference calls below only succeed
        // after it.
        super.onCreate(savedInstanceState);
        Log.d(TAG, CLASS_NAME + "onCreate");

        // Defaults come from string resources parsed as booleans. The error-logging default comes
        // from the build flag instead.
        bindPreferenceSummaryToBooleanValue(findPreference(getString(R.string.pref_timer_keep_screen_on_key)),
                Boolean.parseBoolean(getString(R.string.pref_timer_keep_screen_on_default)));

        bindPreferenceSummaryToStringValue(findPreference(getString(R.string.pref_interface_elements_size_key)),
                getString(R.string.pref_interface_elements_size_default));

        bindPreferenceSummaryToStringValue(findPreference(getString(R.string.pref_background_image_key)),
                getString(R.string.pref_background_image_default));

        bindPreferenceSummaryToBooleanValue(findPreference(getString(R.string.pref_enable_error_logging_key)),
                ERROR_LOGGING);

        new AdUtils(getActivity(), this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // The value may be a Boolean or a String; toString covers both.
        String stringValue = value.toString();
        Log.d(TAG, CLASS_NAME + "onPreferenceChange | key: " + preference.getKey() + " value: " + stringValue);
        // Only list preferences get a summary, so the boolean bindings only register this
        // listener. A value not among the entries gives index -1, which clears the summary to
        // null.
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);
            preference.setSummary(
                    index >= 0
                            ? listPreference.getEntries()[index]
                            : null);
        }
        // Always accepts the change, so every new value is persisted.
        return true;
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     * @see #onPreferenceChange(Preference, Object)
     */
    private void bindPreferenceSummaryToStringValue(Preference preference, String defaultValue) {
        // A key absent from the preference XML yields null and is skipped without binding.
        if (preference == null) {
            return;
        }
        Log.d(TAG, CLASS_NAME + "bindPreferenceSummaryToStringValue " + preference.getKey());

        // The listener is registered before the initial call. requireNonNull fails fast if
        // getString returns null, e.g. when defaultValue itself is null.
        preference.setOnPreferenceChangeListener(this);

        // Trigger the listener immediately with the preference's
        // current value.
        onPreferenceChange(preference,
                Objects.requireNonNull(PreferenceManager
                .getDefaultSharedPreferences(preference.getContext())
                .getString(preference.getKey(), defaultValue)));
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     * @see #onPreferenceChange(Preference, Object)
     */
    private void bindPreferenceSummaryToBooleanValue(Preference preference, boolean defaultValue) {
        // Same null rule as the string binding: missing preferences are skipped.
        if (preference == null) {
            return;
        }
        Log.d(TAG, CLASS_NAME + "bindPreferenceSummaryToBooleanValue " + preference.getKey());
        // The initial value is read through the attached context rather than the preference's own
        // context.
        preference.setOnPreferenceChangeListener(this);

        // Trigger the listener immediately with the preference's
        // current value.
        onPreferenceChange(preference,
                PreferenceManager
                .getDefaultSharedPreferences(this.context)
                .getBoolean(preference.getKey(), defaultValue));
    }
}
