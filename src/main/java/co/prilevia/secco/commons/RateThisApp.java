/*
 * Keeps an install date, a launch count and an opt-out flag in its own private preferences file,
 * and uses them to decide whether to show the rating dialog. onCreate is meant to run on each
 * launch to update the date and the count. showRateDialogIfNeeded compares them with the
 * thresholds in the static config, so init must be called first. The dialog's buttons write back:
 * the store and never choices set the opt-out flag, and later wipes the file so the counting
 * restarts.
 */
package co.prilevia.secco.commons;

import static co.prilevia.secco.babycalm.Constants.TAG;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import co.prilevia.secco.babycalm.R;

/**
 * Asks the user to rate the app once it has been installed for a number of days or launched a
 * number of times. "Later" starts both counts again; "rate now" and "never" end the asking.
 */
public class RateThisApp {
    private static final String CLASS_NAME = "RateThisApp ";
    private static final String PREFS_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Shared by every call; it stays null until init stores the thresholds, and
     * showRateDialogIfNeeded reads it.
     */
    private static Config config;

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /**
     * Counts this launch, and keeps the date of the first one.
     */
    public static void onCreate(Context context) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // A zero date means nothing is stored yet. That is true on the very first launch and again
        // after later clears the file, and that launch fixes the start of the day count.
        if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        // A missing count reads as 0, so the first launch stores 1 and the fiftieth stores 50.
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    public static void showRateDialogIfNeeded(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // With no stored date the current time is the fallback, so the elapsed time is about zero
        // and the day test fails. The int days value is widened to long before multiplying; with
        // installDays 3 the bar is 3 × 86,400,000 = 259,200,000 ms.
        boolean daysPassed = System.currentTimeMillis() - prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                >= config.installDays * DAY_MILLIS;
        // The test is at-least, so with launchTimes 50 the launch that stored 50 already
        // qualifies.
        boolean launchesReached = prefs.getInt(KEY_LAUNCH_TIMES, 0) >= config.launchTimes;
        Log.d(TAG, CLASS_NAME + "showRateDialogIfNeeded days " + daysPassed + " launches " + launchesReached);
        // The opt-out flag outweighs both conditions, and either condition alone is enough.
        if (!prefs.getBoolean(KEY_OPT_OUT, false) && (daysPassed || launchesReached)) {
            showRateDialog(context);
        }
    }

    private static void showRateDialog(Context context) {
        // Later clears every key in this file, so the next onCreate writes a fresh date and a
        // count of 1, and both thresholds start over.
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    Utils.visitWebpage(context, "market://details?id=" + context.getPackageName());
                    // Set right after the store page is requested, so the dialog is not offered
                    // again while the flag stays stored.
                    setOptOut(context);
                })
                .setNeutralButton(R.string.rate_later, (dialog, which) -> getPreferences(context).edit().clear().apply())
                .setNegativeButton(R.string.rate_never, (dialog, which) -> setOptOut(context))
                .show();
    }

    private static void setOptOut(Context context) {
        getPreferences(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    /**
     * The file is separate from the app's default preferences, so the clear done by later removes
     * only the keys written here.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * An immutable pair of thresholds, read only by showRateDialogIfNeeded.
     */
    public static class Config {
        private final int installDays;
        private final int launchTimes;

        /**
         * @param installDays days after the first launch before asking
         * @param launchTimes launches before asking
         */
        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }
}
