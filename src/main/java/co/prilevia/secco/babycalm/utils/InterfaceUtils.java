/*
 * Helpers for the timer display. They format a millisecond count as HH:MM:SS, set the window's
 * keep-screen-on flag according to the saved preference, and apply one preference-chosen text size
 * to up to four TextViews.
 */
package co.prilevia.secco.babycalm.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

import co.prilevia.secco.babycalm.R;

import java.util.Locale;

public class InterfaceUtils {
    private static final String TAG = "BabyCalm";

    static String formatTime(long milliseconds) {
        if (milliseconds == 0) {
            return "00:00:00";
        } else {
            // The cast binds to the remainder before the division. Example with 3,725,000 ms: the
            // remainder 5,000 gives 5 seconds, and 62 whole minutes give 1 hour and 2 minutes, so
            // the result is 01:02:05.
            int showSeconds = (int) (milliseconds % 60000) / 1000;
            int showMinutes = (int) (milliseconds / 60000);
            int showHours = showMinutes / 60;
            showMinutes = showMinutes % 60;

            // Locale.ENGLISH keeps the digits ASCII whatever the device locale; hours are not
            // capped, so 100 or more hours print with three digits.
            return String.format(Locale.ENGLISH, "%02d", showHours) + ":" +
                    String.format(Locale.ENGLISH, "%02d", showMinutes) + ":" +
                    String.format(Locale.ENGLISH, "%02d", showSeconds);
        }
    }

    static void keepScreenOnIfNeeded(Activity activity) {
        Log.d(TAG, "InterfaceUtils.keepScreenOnIfNeeded");
        // Only ever adds the flag; turning it off again is left to keepScreenOnDeactivate.
        if (PreferencesInterface.getKeepScreenOn(activity)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    static void keepScreenOnDeactivate(Activity activity) {
        Log.d(TAG, "InterfaceUtils.keepScreenOnDeactivate");
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private static final int SIZE_DEFAULT = 1;
    private static final int SIZE_LARGE = 2;
    private static final int SIZE_XLARGE = 3;
    private static final int SIZE_HUGE = 4;
    private static final int SIZE_GIANT = 5;

    public static void setInterfaceElementsSize(Context context, TextView h, TextView m, TextView s, TextView tv) {
        Log.d(TAG, "InterfaceUtils.setInterfaceElementsSize");

        int interfaceElementsSize = PreferencesInterface.getInterfaceElementsSize(context);
        float textSize;
        // Preference values 1 to 5 each pick their own dimension resource; any other value falls
        // back to the default size.
        switch (interfaceElementsSize) {
            case SIZE_GIANT:
                textSize = context.getResources().getDimension(R.dimen.dimension_timer_giant);
                break;
            case SIZE_HUGE:
                textSize = context.getResources().getDimension(R.dimen.dimension_timer_huge);
                break;
            case SIZE_XLARGE:
                textSize = context.getResources().getDimension(R.dimen.dimension_timer_xlarge);
                break;
            case SIZE_LARGE:
                textSize = context.getResources().getDimension(R.dimen.dimension_timer_large);
                break;
            case SIZE_DEFAULT:
                textSize = context.getResources().getDimension(R.dimen.dimension_timer_default);
                break;
            default:
                textSize = context.getResources().getDimension(R.dimen.dimension_timer_default);
                break;
        }

        Log.d(TAG, "InterfaceUtils.setInterfaceElementsSize textSize " + textSize);

        // Null views are skipped, so a caller can size only some of the four.
        if (h != null) {
            // getDimension already returns pixels scaled for the device, so the size is set in raw
            // pixels to avoid scaling it a second time.
            h.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (m != null) {
            m.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (s != null) {
            s.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (tv != null) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

}
