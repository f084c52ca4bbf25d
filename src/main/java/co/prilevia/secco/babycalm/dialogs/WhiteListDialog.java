/*
 * Shows a confirmation dialog about the white list unless a stored timestamp in milliseconds still
 * lies in the future. Each of the dialog's two callbacks moves that timestamp forward: confirm by
 * three days, cancel far enough to suppress it for good.
 */
package co.prilevia.secco.babycalm.dialogs;

import static co.prilevia.secco.babycalm.Constants.TAG;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import co.prilevia.secco.babycalm.R;
import co.prilevia.secco.commons.ConfirmationDialog;

public class WhiteListDialog implements ConfirmationDialog.ConfirmationDialogInterface {
    private final Context context;

    public WhiteListDialog(Context context, boolean forceDialogDisplay) {
        this.context = context;

        // When forced, the stored timestamp is ignored and the dialog always appears.
        if (!forceDialogDisplay) {
            long nextTimeShowDialog = getShowWhiteListDialog(context);
            // Until the clock passes the stored time, the constructor returns without showing
            // anything.
            if (nextTimeShowDialog >= System.currentTimeMillis()) {
                //We are in the period of time in which the dialog should not be shown again
                return;
            }
        }

        String msg = context.getString(R.string.white_list_text, context.getString(R.string.app_name));

        new ConfirmationDialog(context, this, R.string.white_list_title, msg, R.string.white_list_close, R.string.white_list_dismiss_forever, -1);
    }

    private static long getShowWhiteListDialog(Context context) {
        String defaultValStr = context.getString(R.string.pref_show_white_list_dialog_default);
        // The default comes from a string resource, so it must hold a valid long or Long.parseLong
        // throws.
        long defaultVal = Long.parseLong(defaultValStr);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_show_white_list_dialog_key);
        long value = prefs.getLong(key, defaultVal);
        Log.d(TAG, "getShowWhiteListDialog value " + value);
        return value;
    }

    private static void setShowWhiteListDialog(Context context, long value) {
        Log.d(TAG, "setShowWhiteListDialog value " + value);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_show_white_list_dialog_key);
        prefs.edit().putLong(key, value).apply();
    }

    @Override
    public void onConfirmDialogConfirm(int position) {
        // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which fits in an int, added to now to hide the
        // dialog for three days.
        long value = System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000;//3 days
        setShowWhiteListDialog(context, value);
    }

    @Override
    public void onConfirmDialogCancel() {
        // 10^18 ms lies far beyond any current clock, so the constructor's check hides the dialog
        // unless display is forced.
        setShowWhiteListDialog(context, 1000000000000000000L);
    }
}
