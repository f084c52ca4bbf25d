/*
 * Each start builds a new SoundActivity in the same application, so preferences written by one
 * start, such as a hidden volume control, launch counts and dialog choices, shape the next one.
 * later moves Robolectric's system clock so that checks measured in days see time pass, and click
 * idles the main looper so that button handlers run. Several dialogs can show on one start, so
 * tests count or index ShadowDialog's shown dialogs rather than trusting the latest one.
 */
package co.prilevia.secco.babycalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Volume control, notification info, white-list and rate dialogs, and the ad banner on the main
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeAndDialogsTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = app.getSystemService(AudioManager.class);

    private SoundActivity start() {
        ActivityController<SoundActivity> controller = Robolectric.buildActivity(SoundActivity.class).setup();
        // Runs work posted during start-up before the test looks at the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void later(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    /** Dialog buttons answer through a handler message, so the main looper runs it. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static int litBars(View volumeView) {
        int lit = 0;
        for (int id : new int[]{R.id.loudness1, R.id.loudness2, R.id.loudness3, R.id.loudness4,
                R.id.loudness5, R.id.loudness6, R.id.loudness7}) {
            // A bar counts as lit when its background color equals the volume-on color; at volume
            // 11 five of the seven are lit, and at 15 all seven.
            int color = ((ColorDrawable) volumeView.findViewById(id).getBackground()).getColor();
            lit += color == volumeView.getContext().getColor(R.color.view_volume_controller_volume_on) ? 1 : 0;
        }
        return lit;
    }

    @Test
    public void volumeControlShowsHidesChangesVolumeAndDrags() {
        // Starts at volume 11. In this test each up step adds two, reaching 15, after which up
        // only toasts.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 11, 0);
        SoundActivity activity = start();
        View volumeView = activity.findViewById(R.id.volume_view);
        Toolbar toolbar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        assertEquals(View.VISIBLE, volumeView.getVisibility());
        assertTrue(toolbar.getMenu().findItem(R.id.action_show_hide_volume_control).isChecked());

        shadowOf(activity).clickMenuItem(R.id.action_show_hide_volume_control);
        assertEquals(View.GONE, volumeView.getVisibility());
        assertFalse(toolbar.getMenu().findItem(R.id.action_show_hide_volume_control).isChecked());
        // Hiding is remembered: a new activity starts with the control gone.
        assertEquals(View.GONE, start().findViewById(R.id.volume_view).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_show_hide_volume_control);
        assertEquals(View.VISIBLE, volumeView.getVisibility());

        assertEquals(5, litBars(volumeView));
        volumeView.findViewById(R.id.volume_up).performClick();
        assertEquals(13, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeView.findViewById(R.id.volume_up).performClick();
        assertEquals(15, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7, litBars(volumeView));
        volumeView.findViewById(R.id.volume_up).performClick();
        assertEquals(app.getString(R.string.volume_view_already_max), ShadowToast.getTextOfLatestToast());

        // From 1, a down step reaches 0 with no bar lit, and a further step only toasts.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        volumeView.findViewById(R.id.volume_down).performClick();
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, litBars(volumeView));
        volumeView.findViewById(R.id.volume_down).performClick();
        assertEquals(app.getString(R.string.volume_view_already_min), ShadowToast.getTextOfLatestToast());

        int left = volumeView.getLeft();
        // Down at left + 10, then a move to left − 40, is a 50 px drag to the left. The left
        // margin becomes left − 50 and the align-to-end rule is removed.
        volumeView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + 10, 300, 0));
        volumeView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, left - 40, 250, 0));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) volumeView.getLayoutParams();
        assertEquals(left - 50, params.leftMargin);
        assertEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_END));
    }

    @Test
    public void notificationsOffInfoOpensTheAppNotificationSettings() {
        // Notifications are enabled by default, so the info stays hidden until they are turned
        // off.
        assertEquals(View.GONE, start().findViewById(R.id.notificationsAreOffInfo).getVisibility());

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        SoundActivity activity = start();
        View info = activity.findViewById(R.id.notificationsAreOffInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void whiteListDialogIsPutOffForThreeDaysOrForGood() {
        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.white_list_text, app.getString(R.string.app_name)), message(dialog));
        // Positive puts the dialog off, so the next start shows no new one; after 3 days and 1 s
        // it shows again.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        start();
        assertSame(dialog, ShadowDialog.getLatestDialog());

        later(3 * DAY + 1000);
        start();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Negative ends it: 20 days later there is still no new dialog.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        later(20 * DAY);
        start();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateDialogAfterFiftyLaunchesOpensTheStorePage() {
        // Launches 1 to 49 show no rate dialog, and the latest dialog is not the rate one.
        for (int launch = 1; launch < 50; launch++) {
            start();
        }
        Dialog whiteList = ShadowDialog.getLatestDialog();
        assertFalse(message(whiteList).equals(app.getString(R.string.rate_message)));

        start();
        // The 50th launch shows the rate dialog with one more dialog after it, so the rate dialog
        // is second to last.
        AlertDialog rate = (AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertEquals(app.getString(R.string.rate_message), message(rate));
        // Later restarts the counts, so the next start adds only one dialog.
        click(rate, AlertDialog.BUTTON_NEUTRAL);
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        later(30 * DAY);
        // After 30 days the day count is enough. A market handler lets the rate button start the
        // store page, and the opt-out then limits the next start to one dialog.
        InstalledApps.installAppFor(app, Intent.ACTION_VIEW, "market");
        start();
        rate = (AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertEquals(app.getString(R.string.rate_message), message(rate));
        click(rate, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(app).getNextStartedActivity().getData());
        shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateDialogNeverAsksAgainAfterNoThanks() {
        start();
        later(30 * DAY);
        start();
        AlertDialog rate = (AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertEquals(app.getString(R.string.rate_message), message(rate));
        // Never sets the opt-out, so even 30 more days later the next start shows one dialog, and
        // not the rate one.
        click(rate, AlertDialog.BUTTON_NEGATIVE);
        later(30 * DAY);
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertNotSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerGoesIntoTheAdContainerAfterConsent() {
        SoundActivity activity = start();
        FrameLayout container = activity.findViewById(R.id.adContainerView);
        AdView adView = (AdView) container.getChildAt(0);
        assertEquals(app.getString(R.string.ADMOB_AD_ID), adView.getAdUnitId());
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // The width in dp is pixels divided by density; for example, 720 px at density 2.0 gives
        // 360.
        assertEquals((int) (metrics.widthPixels / metrics.density), adView.getAdSize().getWidth());
    }
}
