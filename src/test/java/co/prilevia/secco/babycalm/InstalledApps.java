/*
 * Registers a made-up activity, named after the scheme, in Robolectric's package manager with an
 * intent filter for one action and data scheme. Implicit intents such as a view of an http link
 * then resolve instead of failing.
 */
package co.prilevia.secco.babycalm;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Installs, in Robolectric's package manager, another app that handles an action for a scheme.
 */
final class InstalledApps {

    static void installAppFor(Context context, String action, String scheme) {
        ComponentName component = new ComponentName("app." + scheme, "app." + scheme + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        // Implicit intents started with startActivity are matched as if they carry the default
        // category, so a filter without it would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
