/*
 * Static helpers shared across screens. They open an email or web intent with a toast fallback
 * when no app can handle it, report the version name, trigger the rate dialog, show a one-button
 * informational dialog, and hide the soft keyboard.
 */
package co.prilevia.secco.commons;

import static co.prilevia.secco.babycalm.Constants.TAG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.prilevia.secco.babycalm.BuildConfig;
import co.prilevia.secco.babycalm.R;

public class Utils {
    public static void sendEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // A SENDTO intent with a mailto URI limits the chooser to email apps.
        intent.setData(Uri.fromParts("mailto", "support@mail.example", null));
        Log.d(TAG, "Utils email title: " + context.getString(R.string.about_email_title, getApplicationVersion()));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.about_email_title, getApplicationVersion()));
        // resolveActivity returns null when no app can handle the intent, and then a toast
        // replaces the chooser.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.about_send_email)));
        } else {
            MyToast.show(context, R.string.no_email_application_found);
        }
    }

    public static void visitWebpage(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // The try also catches failures from a malformed URL or from the launch itself, and shows
        // the same toast as the no-browser case.
        try {
            if (i.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(i);
            } else {
                MyToast.show(context, R.string.no_browser_application_found);
            }
        } catch (Exception e) {
            Log.e(TAG, "AboutActivity.visitWebpage exception " + e.getMessage());
            MyToast.show(context, R.string.no_browser_application_found);
        }
    }

    /**
     * The version name from BuildConfig, not read from the package.
     */
    public static String getApplicationVersion() {
        Log.d(TAG, "PackageInfo: version: " + BuildConfig.VERSION_NAME + " | verCode: " + BuildConfig.VERSION_CODE);

        return BuildConfig.VERSION_NAME;
    }

    /**
     * Returns false in every case, so AdUtils treats each user as non-pro and goes through the
     * consent and ad flow.
     */
    static boolean isProInstalled() {
        return false;
    }

    public static void rateThisApp(Context context) {
        // Config is set before onCreate so the rate-dialog thresholds apply when its counters are
        // read; the two numbers are passed as given.
        RateThisApp.init(new RateThisApp.Config(30, 50));
        RateThisApp.onCreate(context);
        RateThisApp.showRateDialogIfNeeded(context);
    }

    public static void showHuaweiDialog(Context context) {
        // A null callback and -1 for the negative text give a single-button dialog whose button
        // only dismisses it. The request code -1 goes unused, since no callback receives it.
        new ConfirmationDialog(context, null, R.string.huawei_title, context.getString(R.string.huawei_text), R.string.huawei_ok, -1, -1);
    }

    public static void closeTheKeyboard(final Activity activity) {
        // close the keyboard
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
