/*
 * Sets up the application before any activity runs. attachBaseContext installs MultiDex, and
 * onCreate then turns Crashlytics collection on or off from the error logging preference.
 */
package co.prilevia.secco.babycalm;

import static co.prilevia.secco.babycalm.Constants.TAG;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import co.prilevia.secco.babycalm.utils.PreferencesInterface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * First class to run, sets up the Crashlytics logging and multidex for the application.
 */

public class SoundApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Read at every application start, so a changed preference takes effect on the next
        // launch.
        boolean enableErrorLogging = PreferencesInterface.getEnableErrorLogging(getBaseContext());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enableErrorLogging);
        Log.d(TAG, "Application starting logging - " + enableErrorLogging);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so secondary dex files are available before any other startup code
        // uses them.
        MultiDex.install(this);
    }
}
