package co.prilevia.secco.commons;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Lets an activity draw behind the system bars while its content keeps clear of them.
 */
public class EdgeToEdgeUtils {

    /**
     * The window stops fitting the system bars, so it can draw behind them.
     */
    public static void beforeSetContentView(Activity activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
    }

    /**
     * The content is padded by the system-bar insets that reach it, so nothing sits under the
     * status bar, the action bar or the navigation bar.
     */
    public static void afterSetContentView(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(content, (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }
}
