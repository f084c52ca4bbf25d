/*
 * Shows or hides an activity's volume control and keeps the matching menu item's checked state in
 * step with a stored preference. Every public method reads
 * PreferencesInterface.getVolumeControlShown and passes that value to the two private helpers, so
 * the preference alone decides both the view and the menu item. toggleVolumeControl writes the
 * flipped value first and then re-applies it.
 */
package co.prilevia.secco.babycalm.utils;

import static co.prilevia.secco.babycalm.Constants.TAG;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import co.prilevia.secco.babycalm.R;
import co.prilevia.secco.commons.DragControllerWithTouch;

public class VolumeControlUtils {

    private final static String CLASS_NAME = "VolumeControlUtils ";

    private static void applyVisibilityMenuItem(MenuItem menuItem, boolean value) {
        // A null item is skipped, so a failed menu lookup can be passed straight through.
        if (menuItem == null) {
            return;
        }
        Log.d(TAG, CLASS_NAME + "applyVisibilityMenuItem value " + value);
        menuItem.setChecked(value);
    }

    private static void applyVisibilityVolumeView(View volumeControlView, boolean value) {
        if (volumeControlView == null) {
            return;
        }
        Log.d(TAG, CLASS_NAME + "applyVisibilityVolumeView value " + value);
        // Hiding uses GONE, so the view also gives up its space in the layout.
        if (value) {
            volumeControlView.setVisibility(View.VISIBLE);
        } else {
            volumeControlView.setVisibility(View.GONE);
        }
    }

    public static void applyVisibilityVolumeControl(Context context, MenuItem menuItem, View volumeControlView) {
        boolean showVolumeControl = PreferencesInterface.getVolumeControlShown(context);
        Log.d(TAG, CLASS_NAME + "applyVisibilityVolumeControl value " + showVolumeControl);

        applyVisibilityMenuItem(menuItem, showVolumeControl);
        applyVisibilityVolumeView(volumeControlView, showVolumeControl);
    }

    public static void toggleVolumeControl(Context context, MenuItem menuItem, View volumeControlView) {
        boolean showVolumeControl = PreferencesInterface.getVolumeControlShown(context);
        Log.d(TAG, CLASS_NAME + "toggleVolumeControl old value " + showVolumeControl);

        // Toggle the new value
        PreferencesInterface.setVolumeControlShown(context, !showVolumeControl);

        // Re-reads the preference instead of using the negated local value, so the view and menu
        // item follow whatever the preference now returns.
        applyVisibilityVolumeControl(context, menuItem, volumeControlView);
    }

    /**
     * Makes R.id.volume_view draggable inside R.id.relative_layout, then applies the stored
     * visibility; findViewById gives null when the layout lacks the view, which the helper
     * tolerates.
     */
    public static View createDraggableVolumeView(Activity activity) {
        boolean showVolumeControl = PreferencesInterface.getVolumeControlShown(activity);
        Log.d(TAG, CLASS_NAME + "createDraggableVolumeView value " + showVolumeControl);

        int[] draggableItemIds = {R.id.volume_view};
        new DragControllerWithTouch(activity.findViewById(R.id.relative_layout), draggableItemIds);

        View volumeView = activity.findViewById(R.id.volume_view);

        applyVisibilityVolumeView(volumeView, showVolumeControl);

        return volumeView;
    }

    public static MenuItem createVolumeMenuItem(Context context, Menu menu) {
        boolean showVolumeControl = PreferencesInterface.getVolumeControlShown(context);
        Log.d(TAG, CLASS_NAME + "createVolumeMenuItem value " + showVolumeControl);

        // Menu.findItem returns null when the menu has no such item; that null is skipped by the
        // helper and returned as is.
        MenuItem menuItem = menu.findItem(R.id.action_show_hide_volume_control);
        applyVisibilityMenuItem(menuItem, showVolumeControl);

        return menuItem;
    }
}
