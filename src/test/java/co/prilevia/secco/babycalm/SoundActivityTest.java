/*
 * setUp registers every raw track as a 10,000 ms file with no preparation delay, and collects each
 * MediaPlayer shadow created after that in creation order, so tests can name the first and second
 * player. start builds the activity into controller and activity. play taps the button and creates
 * service from the intent. deliverStop passes the later stop intent to that same service, so play
 * must come before deliverStop. Time passes only through idle, which moves the main looper clock
 * and so runs the countdown and the player hand-overs.
 */
package co.prilevia.secco.babycalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import co.prilevia.secco.babycalm.utils.PreferencesInterface;
import co.prilevia.secco.babycalm.utils.ServiceController;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen behaviour, through SoundActivity, ServiceController, SoundService and MyMediaPlayer as
 * the app joins them. Robolectric only records startService, so the tests do the host's part and
 * hand each started intent to SoundService.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundActivityTest {
    /**
     * Registered so that every track the wheel can choose has media info for the shadow player.
     */
    private static final int[] SOUNDS = {R.raw.white_noise_1, R.raw.white_noise_2, R.raw.white_noise_3,
            R.raw.heartbeat, R.raw.hair_dryer, R.raw.washing_machine, R.raw.bees};
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<SoundActivity> controller;
    private SoundActivity activity;
    private SoundService service;

    @Before
    public void setUp() {
        for (int sound : SOUNDS) {
            // MediaInfo(10000, 0) means 10 s long and prepared at once; that 10 s length sets when
            // the second player takes over in the playback test.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri(sound)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        // Index 0 is the first player the app builds, and index 1 the next.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private Uri uri(int raw) {
        // The shadow looks up media info by data source, so registration and assertions build the
        // same resource URI.
        return Uri.parse("android.resource://" + app.getPackageName() + "/" + raw);
    }

    private void putPreference(int key, String value) {
        // commit writes synchronously, so the value is in place before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), value).commit();
    }

    private void start() {
        controller = Robolectric.buildActivity(SoundActivity.class).setup();
        activity = controller.get();
        // Runs tasks that are already due without moving the clock.
        idle(0);
    }

    private void idle(long millis) {
        // Advances the main looper clock by the given time and runs each task that falls due,
        // which drives the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String timerText() {
        return ((TextView) activity.findViewById(R.id.totalTimerTextView)).getText().toString();
    }

    private NumberPicker picker() {
        return activity.findViewById(R.id.sound_picker);
    }

    private int fabIcon() {
        FloatingActionButton fab = activity.findViewById(R.id.fab);
        // The resource id the button's drawable came from tells the play icon from the stop icon.
        return shadowOf(fab.getDrawable()).getCreatedFromResId();
    }

    /** Taps the play button and hands the started intent to SoundService, as Android would. */
    private void play() {
        activity.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceController.RUNNING, intent.getIntExtra("IS_RUNNING", 0));
        // This first command gets start id 1. deliverStop sends the next one, with id 2, to the
        // same instance, as a running service would get it.
        service = Robolectric.buildService(SoundService.class, intent).create().startCommand(0, 1).get();
    }

    /** Hands the next started intent, the stop request, to the running service. */
    private void deliverStop() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceController.NOT_RUNNING, intent.getIntExtra("IS_RUNNING", 0));
        service.onStartCommand(intent, 0, 2);
    }

    private boolean keepsScreenOn() {
        // Reads the window flag bit directly.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void startShowsTheStoredSoundAndPlayingLength() {
        // Value 40 is the washing machine sound, and 95 minutes shows as 01:35:00.
        putPreference(R.string.pref_background_sound_track_key, "40");
        putPreference(R.string.pref_sound_playing_length_key, "95");
        start();

        assertEquals("Washing machine", picker().getDisplayedValues()[picker().getValue()]);
        assertEquals("01:35:00", timerText());
        // With no background stored, the night image is used.
        assertEquals(R.drawable.night_big, shadowOf(((ImageView) activity.findViewById(R.id.ivBackground))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void turningTheWheelStoresTheSoundThatPlays() {
        start();
        NumberPicker picker = picker();
        picker.setValue(3);
        // setValue does not call the listener, so it is invoked by hand, as a user's turn would
        // do.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 3);
        // Storing is delayed: nothing is written after 400 ms, and value 20 is there by 600 ms.
        idle(400);
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.pref_background_sound_track_key), "0"));
        idle(200);
        assertEquals("20", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.pref_background_sound_track_key), null));

        // A fresh activity must read offset 3 back, and the first player built afterwards plays
        // the heartbeat track.
        controller.pause().stop().destroy();
        start();
        assertEquals(3, picker().getValue());
        play();
        assertEquals(DataSource.toDataSource(app, uri(R.raw.heartbeat)), players.get(0).getDataSource());
    }

    @Test
    public void timerDialogStoresAValidLengthAndRejectsZero() {
        start();
        activity.findViewById(R.id.totalTimerTextView).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker hours = dialog.findViewById(R.id.hours);
        NumberPicker minutes = dialog.findViewById(R.id.minutes);
        // The dialog opens on the stored length, which is six hours when nothing is stored.
        assertEquals(6, hours.getValue());

        hours.setValue(0);
        minutes.setValue(0);
        // A zero length only toasts and leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.dialog_sound_length_picker_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        hours.setValue(1);
        minutes.setValue(30);
        // 1 h 30 min closes the dialog and is stored as 90 minutes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("01:30:00", timerText());
        assertEquals(90, PreferencesInterface.getSoundPlayingLength(app));

        play();
        // While sound is playing, a tap opens no new dialog, so the latest one is still the old
        // one.
        activity.findViewById(R.id.totalTimerTextView).performClick();
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void playCountsDownWithTwoPlayersTakingTurnsAndStopReleasesThem() {
        // Volume 3 is low enough to bring up the low-volume toast.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        start();
        play();
        assertEquals(app.getString(R.string.phone_volume_low), ShadowToast.getTextOfLatestToast());
        assertEquals(1, players.size());
        assertTrue(players.get(0).isReallyPlaying());

        // Three seconds into the six-hour default the display reads 05:59:57, the wheel is locked
        // and the button shows stop.
        idle(3000);
        assertEquals("05:59:57", timerText());
        assertFalse(picker().isEnabled());
        assertEquals(R.drawable.ic_stop_24, fabIcon());

        // At 9,900 ms, 100 ms before the first 10 s track ends, a second player is already playing
        // alongside it; by 10,100 ms only the second one plays.
        idle(6900);
        assertEquals(2, players.size());
        assertTrue(players.get(0).isReallyPlaying() && players.get(1).isReallyPlaying());
        idle(200);
        assertFalse(players.get(0).isReallyPlaying());
        assertTrue(players.get(1).isReallyPlaying());

        // Stop releases both players to END, and the service stops itself.
        activity.findViewById(R.id.fab).performClick();
        deliverStop();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(R.drawable.ic_play_24, fabIcon());
        assertTrue(picker().isEnabled());
    }

    @Test
    public void aSoundThatFailsToLoadIsReleasedAndBuiltAgainOnTheNextPass() {
        // The default track fails with an IOException when it is loaded.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, uri(R.raw.white_noise_1)), new IOException("unreadable"));
        start();
        play();
        // The failing player is released right away. 10 s later a second player is built, fails
        // the same way and is released, while the countdown goes on to 05:59:50.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        idle(10000);
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertEquals("05:59:50", timerText());
    }

    @Test
    public void mutedVolumeShowsTheMuteToast() {
        // Volume 0 gives the mute toast instead of the low-volume one.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        start();
        play();
        assertEquals(app.getString(R.string.phone_on_mute), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timerEndStopsTheServiceAndShowsTheFullLength() {
        // The length is 1 minute: 30 s in, 00:00:30 remains, and by 62 s the countdown has ended.
        putPreference(R.string.pref_sound_playing_length_key, "1");
        start();
        play();
        idle(30000);
        assertEquals("00:00:30", timerText());
        idle(32000);
        // At the end the service stops itself, the player is released and the display goes back to
        // the full length.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals("00:01:00", timerText());
        assertEquals(R.drawable.ic_play_24, fabIcon());
        assertTrue(picker().isEnabled());
    }

    @Test
    public void timerEndedWhileAwayShowsOnResume() {
        putPreference(R.string.pref_sound_playing_length_key, "1");
        start();
        play();
        // While paused the activity does not refresh, so the service has stopped but the button
        // still shows stop until resume.
        controller.pause();
        idle(62000);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(R.drawable.ic_stop_24, fabIcon());

        controller.resume();
        assertEquals("00:01:00", timerText());
        assertEquals(R.drawable.ic_play_24, fabIcon());
    }

    @Test
    public void notificationShowsTimeLeftAndItsStopStopsTheTimer() {
        start();
        play();
        idle(2000);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // Two seconds in, the notification text carries 05:59:58.
        assertEquals(app.getString(R.string.running_service_notification, "05:59:58"),
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Stop", notification.actions[0].title.toString());
        assertEquals("Show", notification.actions[1].title.toString());
        // Show opens SoundActivity. Stop's intent is handed to the activity as a new intent, and
        // the activity then sends the stop request that deliverStop picks up.
        assertEquals(SoundActivity.class.getName(),
                shadowOf(notification.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());

        controller.newIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        deliverStop();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(R.drawable.ic_play_24, fabIcon());
    }

    @Test
    public void keepScreenOnFollowsTheSettingWhilePlaying() {
        start();
        play();
        // The setting is off by default, so playing leaves the flag clear.
        assertFalse(keepsScreenOn());
        activity.findViewById(R.id.fab).performClick();

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_timer_keep_screen_on_key), true).commit();
        // With the setting on, each play sets the flag, each stop clears it, and pausing clears it
        // too.
        activity.findViewById(R.id.fab).performClick();
        assertTrue(keepsScreenOn());
        activity.findViewById(R.id.fab).performClick();
        assertFalse(keepsScreenOn());
        activity.findViewById(R.id.fab).performClick();
        assertTrue(keepsScreenOn());
        controller.pause();
        assertFalse(keepsScreenOn());
    }

    @Test
    public void resetStopsPlayingAndShowsTheFullLength() {
        start();
        play();
        idle(5000);
        assertEquals("05:59:55", timerText());
        // Reset sends a stop request and puts the display back to the full six hours.
        shadowOf(activity).clickMenuItem(R.id.menu_reset);
        deliverStop();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("06:00:00", timerText());
        assertEquals(R.drawable.ic_play_24, fabIcon());
    }

    @Test
    public void backTwiceWithinTwoSecondsGoesHome() {
        start();
        // The first back press only toasts and starts nothing.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.click_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After 2.1 s the earlier press no longer counts, so the next back toasts again. A second
        // press right after it starts the home screen, while the activity keeps running.
        idle(2100);
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals(app.getString(R.string.click_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }
}
