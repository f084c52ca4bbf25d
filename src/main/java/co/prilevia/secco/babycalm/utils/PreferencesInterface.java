/*
 * Typed getters and setters over the default SharedPreferences, with every key and default read
 * from string resources. Numeric settings are stored as strings and parsed with Integer.parseInt,
 * and boolean defaults are resource strings read through Boolean.parseBoolean. Setters use apply,
 * which updates the in-memory preferences at once and writes to disk in the background, so a read
 * right after a set in the same process sees the new value.
 */
package co.prilevia.secco.babycalm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import co.prilevia.secco.babycalm.R;

public class PreferencesInterface {
    private static final String TAG = "BabyCalm";

    public static int getSoundPlayingLength(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String s = sharedPrefs.getString(
                context.getString(R.string.pref_sound_playing_length_key),
                context.getString(R.string.pref_sound_playing_length_default));

        Log.d(TAG, "PreferencesInterface.getSoundPlayingLength: " + s);
        // This guards only against a null result; a stored or default string that is not a whole
        // number makes parseInt throw NumberFormatException.
        if (s == null) s = "360";
        return Integer.parseInt(s);
    }
    /**
     * Takes the value as a string because it is stored as one; getSoundPlayingLength parses it
     * back, so only numeric strings keep that getter working.
     */
    public static void setSoundPlayingLength(Context context, String lengthStr) {
        Log.d(TAG, "PreferencesInterface.setSoundPlayingLength: " + lengthStr);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(context.getString(R.string.pref_sound_playing_length_key), lengthStr);
        editor.apply();
    }

    public static String getBackgroundSound(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultSound = context.getString(R.string.pref_background_sound_track_default);
        // The resource default is passed in, so a missing key returns it unchanged; this value is
        // not parsed.
        defaultSound = sharedPrefs.getString(context.getString(R.string.pref_background_sound_track_key),
               defaultSound);
        Log.d(TAG, "PreferencesInterface.getBackgroundSound: " + defaultSound);
        return defaultSound;
    }
    public static void setBackgroundSound(Context context, String selectedSound) {
        Log.d(TAG, "PreferencesInterface.setBackgroundSound: " + selectedSound);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(context.getString(R.string.pref_background_sound_track_key), selectedSound);
        editor.apply();
    }

    /**
     * The result drives BackgroundUtils.setBackground, where 1 to 8 pick an image and any other
     * number falls back to the night image.
     */
    static int getBackgroundImage(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String s = sharedPrefs.getString(context.getString(R.string.pref_background_image_key),
                context.getString(R.string.pref_background_image_default));

        Log.d(TAG, "PreferencesInterface.getBackgroundImage: " + s);
        if (s == null) s = "0";
        return Integer.parseInt(s);
    }

    public static boolean getKeepScreenOn(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Boolean.parseBoolean gives true only for the text true in any letter case, so any other
        // default string means false.
        boolean keepScreenOn = sharedPrefs.getBoolean(context.getString(R.string.pref_timer_keep_screen_on_key),
                Boolean.parseBoolean(context.getString(R.string.pref_timer_keep_screen_on_default)));

        Log.d(TAG, "PreferencesInterface.getKeepScreenOn " + keepScreenOn);
        return keepScreenOn;
    }

    /**
     * Read by InterfaceUtils.setInterfaceElementsSize, which maps 1 to 5 onto text dimensions; a
     * null result becomes 1, the default size there.
     */
    static int getInterfaceElementsSize(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String interfaceElementsSize_pref = sharedPrefs.getString(context.getString(R.string.pref_interface_elements_size_key),
                context.getString(R.string.pref_interface_elements_size_default));

        Log.d(TAG, "PreferencesInterface.getInterfaceElementsSize " + interfaceElementsSize_pref);
        if (interfaceElementsSize_pref == null) interfaceElementsSize_pref = "1";
        return Integer.parseInt(interfaceElementsSize_pref);
    }

    static boolean getTimerFinishedInBackground(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean isFinished = sharedPrefs.getBoolean(
                context.getString(R.string.pref_finished_in_background_key),
                Boolean.parseBoolean(context.getString(R.string.pref_finished_in_background_default)));

        // Read-once flag: a true value is cleared as it is read, so a second call returns false
        // until setTimerFinishedInBackground(context, true) runs again.
        if (isFinished) setTimerFinishedInBackground(context, false);

        Log.d(TAG, "PreferencesInterface.getTimerFinishedInBackground value " + isFinished);
        return isFinished;
    }
    public static void setTimerFinishedInBackground(Context context, boolean isFinished) {
        Log.d(TAG, "PreferencesInterface.setTimerFinishedInBackground value " + isFinished);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(context.getString(R.string.pref_finished_in_background_key), isFinished);
        editor.apply();
    }

    public static boolean getVolumeControlShown(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean shown = sharedPrefs.getBoolean(
                context.getString(R.string.pref_volume_control_shown_key),
                Boolean.parseBoolean(context.getString(R.string.pref_volume_control_shown_default)));
        Log.d(TAG, "PreferencesInterface.getVolumeControlShown: " + shown);
        return shown;
    }
    public static void setVolumeControlShown(Context context, boolean shown) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(context.getString(R.string.pref_volume_control_shown_key), shown);
        editor.apply();
        Log.d(TAG, "PreferencesInterface.setVolumeControlShown: " + shown);
    }

    public static boolean getEnableErrorLogging(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Same pattern as the other boolean getters: the stored value wins, and without one the
        // resource string decides through Boolean.parseBoolean.
        boolean enableErrorLogging = sharedPrefs.getBoolean(
                context.getString(R.string.pref_enable_error_logging_key),
                Boolean.parseBoolean(context.getString(R.string.pref_enable_error_logging_default)));

        Log.d(TAG, "PreferencesInterface.getEnableErrorLogging: " + enableErrorLogging);
        return enableErrorLogging;
    }
}
