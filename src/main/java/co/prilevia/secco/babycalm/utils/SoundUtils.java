/*
 * Turns the stored background-sound choice into a URI for one of the bundled raw sounds, and
 * converts between a preference value and its position in the valuesBackgroundSound string array.
 */
package co.prilevia.secco.babycalm.utils;

import static co.prilevia.secco.babycalm.Constants.TAG;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import co.prilevia.secco.babycalm.R;

public class SoundUtils {

    private static final String CLASS_NAME = "SoundUtils ";

    /**
     * The preference string is parsed as an int, so a non-numeric value throws
     * NumberFormatException; ids 0, 1, 2, 20, 30, 40 and 50 each map to one raw sound and any
     * other id returns null.
     */
    public static Uri getSoundUri(Context context) {
        int soundId = Integer.parseInt(PreferencesInterface.getBackgroundSound(context));
        Uri soundUri = null;
        Log.d(TAG, CLASS_NAME + "getSoundUri soundId " + soundId);
        switch (soundId) {
            case 0:
                soundUri = getUriForResourceID(context, R.raw.white_noise_1);
                break;
            case 1:
                soundUri = getUriForResourceID(context, R.raw.white_noise_2);
                break;
            case 2:
                soundUri = getUriForResourceID(context, R.raw.white_noise_3);
                break;
            case 20:
                soundUri = getUriForResourceID(context, R.raw.heartbeat);
                break;
            case 30:
                soundUri = getUriForResourceID(context, R.raw.hair_dryer);
                break;
            case 40:
                soundUri = getUriForResourceID(context, R.raw.washing_machine);
                break;
            case 50:
                soundUri = getUriForResourceID(context, R.raw.bees);
                break;
        }

        return soundUri;
    }

    private static Uri getUriForResourceID(Context context, int raw) {
        Log.i(TAG, CLASS_NAME + "getUriForResourceID");
        // Builds an android.resource URI from the package name followed by the numeric resource
        // id.
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + raw);
    }

    public static String getSoundValueByOffset(Context context, int offset) {
        String[] values = context.getResources().getStringArray(R.array.valuesBackgroundSound);
        String value = "";
        // An offset at or past the end of the array leaves the result as the empty string.
        if (values.length > offset) {
            value = values[offset];
            Log.d(TAG, CLASS_NAME + "getSoundValueByOffset value " + value + " offset " + offset);
        }
        return value;
    }

    /**
     * Linear search for the first equal entry; a value not in the array, including null, gives 0,
     * the first entry's offset, so it looks the same as a real match at position 0.
     */
    public static int getSoundOffsetByValue(Context context, String value) {
        String[] values = context.getResources().getStringArray(R.array.valuesBackgroundSound);

        for (int i = 0; i < values.length; ++i) {
            if (values[i].equals(value)) {
                Log.d(TAG, CLASS_NAME + "getSoundOffsetByValue value " + value + " offset " + i);
                return i;
            }
        }
        return 0;
    }
}
