/*
 * Main screen where a NumberPicker wheel chooses the background sound and a timer governs
 * playback. Wheel choices are saved to preferences after scrolling stops, or 500 ms after the last
 * value change. A ServiceController owns the FAB and the sound service and reports each timer
 * state through the onTimer* callbacks. Every callback redraws the remaining time and enables the
 * wheel only while the timer is not running. Tapping the time text opens an HourMinutePicker whose
 * result is stored and reloaded as the default timer. Leaving for settings or about resets the
 * timer first, and returning from settings recreates the activity.
 */
package co.prilevia.secco.babycalm;

import static co.prilevia.secco.babycalm.Constants.TAG;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import co.prilevia.secco.babycalm.dialogs.HourMinutePicker;
import co.prilevia.secco.babycalm.dialogs.WhiteListDialog;
import co.prilevia.secco.babycalm.utils.BackgroundUtils;
import co.prilevia.secco.babycalm.utils.InterfaceUtils;
import co.prilevia.secco.babycalm.utils.NotificationUtils;
import co.prilevia.secco.babycalm.utils.PreferencesInterface;
import co.prilevia.secco.babycalm.utils.ServiceController;
import co.prilevia.secco.babycalm.utils.SoundUtils;
import co.prilevia.secco.babycalm.utils.VolumeControlUtils;
import co.prilevia.secco.commons.AdUtils;
import co.prilevia.secco.commons.EdgeToEdgeUtils;
import co.prilevia.secco.commons.MyToast;
import co.prilevia.secco.commons.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Main class used to select sound and set the timer.
 * Controls the sound playing service through the ServiceController.
 */

public class SoundActivity extends AppCompatActivity implements ServiceController.ServiceControllerCallbackInterface, HourMinutePicker.HourMinutePickerInterface {

    private static final String CLASS_NAME = "SoundActivity ";
    /**
     * Created in onCreate with the FAB and this activity as its callback. The lifecycle methods,
     * menu actions and timer callbacks below all go through it.
     */
    private ServiceController serviceController;
    private TextView totalTimerTextView;
    private NumberPicker picker;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private View volumeView;
    /**
     * Stays null until onCreateOptionsMenu has run. onResume passes it to VolumeControlUtils in
     * either case.
     */
    private MenuItem volumeMenuItem;
    private TextView notificationsAreOffInfo;
    /**
     * Registered in onCreate, because result launchers must be registered before the activity is
     * started.
     */
    private ActivityResultLauncher<Intent> settingsActivityLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, CLASS_NAME + "onCreate");
        super.onCreate(savedInstanceState);

        EdgeToEdgeUtils.beforeSetContentView(this);
        setContentView(R.layout.activity_sound);
        EdgeToEdgeUtils.afterSetContentView(this);

        BackgroundUtils.setBackground(this, findViewById(R.id.ivBackground));
        Utils.rateThisApp(this);

        FloatingActionButton fab = findViewById(R.id.fab);
        // Passing this activity as the callback routes every timer state change to the onTimer*
        // methods below.
        serviceController = new ServiceController(fab, this);

        new AdUtils(this, findViewById(R.id.adContainerView));

        totalTimerTextView = findViewById(R.id.totalTimerTextView);
        totalTimerTextView.setOnClickListener(v -> timerTextBoxClicked());

        // Initiate the sound chooser wheel
        picker = findViewById(R.id.sound_picker);
        String[] entries = getResources().getStringArray(R.array.entriesBackgroundSound);

        picker.setMinValue(0);
        // The wheel offsets run from 0 to one less than the entry count, so five sounds give
        // offsets 0 to 4. SoundUtils maps each offset to a stored sound value and back.
        picker.setMaxValue(entries.length - 1);
        picker.setDisplayedValues(entries);

        // One listener serves both events, so a selection is saved once a fling settles or after a
        // short pause between value changes.
        PickerListener pickerListener = new PickerListener();
        picker.setOnScrollListener(pickerListener);
        picker.setOnValueChangedListener(pickerListener);
        // Restores the saved sound by mapping the stored preference value back to its wheel
        // offset.
        picker.setValue(SoundUtils.getSoundOffsetByValue(this, PreferencesInterface.getBackgroundSound(this)));

        // Loads the default timer length, and the controller then answers through onTimerDefault,
        // which fills in the time text.
        serviceController.timerDefault();

        // Check white listed app status
        new WhiteListDialog(this, false);

        // Add volume control
        volumeView = VolumeControlUtils.createDraggableVolumeView(this);

        // Request notification permission if user taps on the info text
        notificationsAreOffInfo = findViewById(R.id.notificationsAreOffInfo);
        notificationsAreOffInfo.setOnClickListener(v -> NotificationUtils.requestNotificationPermissionOnAndroid13(this));

        // Create new register result handler for settings activity
        settingsActivityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The result code is only logged. The activity is recreated either way, so
                    // changed settings such as the background or element sizes are applied.
                    Log.i(TAG, CLASS_NAME + "onCreate settingsActivityLauncher success? " + (result.getResultCode() == Activity.RESULT_OK));
                    // Recreate activity for new changes to take effect
                    recreate();
                }
        );
    }

    /**
     * When activity is called again through a notification and the intent
     * is the stop request from the main notification, toggle the timer.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the "NOTIFICATION_STOP" extra toggles the timer. A missing extra is null and is
        // ignored, since equals is called on the constant.
        String timer = intent.getStringExtra(NotificationUtils.NOTIFICATION_INTENT);
        Log.d(TAG, CLASS_NAME + "onNewIntent " + timer);
        if (NotificationUtils.NOTIFICATION_STOP.equals(timer)){
            serviceController.toggleTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lets the controller resynchronise with the service when the screen comes back into view.
        serviceController.onActivityResume();

        // Element sizes are reapplied on every resume, so a size changed in settings shows without
        // a restart.
        InterfaceUtils.setInterfaceElementsSize(this, totalTimerTextView, null, null, null);

        // Volume control visibility is reapplied here because the preferences may have changed
        // while the activity was paused.
        VolumeControlUtils.applyVisibilityVolumeControl(this, volumeMenuItem, volumeView);

        // Show notification is off info when notifications are not active
        if(NotificationUtils.areNotificationsActiveOnAndroid13(this)){
            notificationsAreOffInfo.setVisibility(View.GONE);
        } else {
            notificationsAreOffInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        serviceController.unregisterReceiver();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Unregister broadcast receivers
        serviceController.unregisterReceiver();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The sound service is stopped when this activity is destroyed.
        serviceController.stopService();
        super.onDestroy();
    }

    // Create the settings menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_main, menu);

        // Added after the main menu is inflated, and kept in a field so later resumes and toggles
        // can update it.
        volumeMenuItem = VolumeControlUtils.createVolumeMenuItem(this, menu);

        return true;
    }

    // Menu on select listener
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_settings) {
            goToSettings();

        } else if(item.getItemId() == R.id.menu_reset) {
            serviceController.timerReset();

        } else if(item.getItemId() == R.id.menu_about) {
            goToAbout();

        } else if(item.getItemId() == android.R.id.home) {
            // The home arrow goes through onBackPressed, so it also needs the double press before
            // leaving.
            onBackPressed();

        } else if(item.getItemId() == R.id.action_show_hide_volume_control) {
            Log.d(TAG, CLASS_NAME + "onOptionsItemSelected toggle volume");
            VolumeControlUtils.toggleVolumeControl(this, volumeMenuItem, volumeView);

        }
        // Every item is reported as handled, including ones matched by none of the branches above.
        return true;
    }

    /**
     * Hour / minute picker to set the timer length, only while the timer is not running.
     */
    private void timerTextBoxClicked() {
        Log.d(TAG, CLASS_NAME + "timerTextBoxClicked");
        // The length can only be edited while the timer is idle. A tap during playback does
        // nothing.
        if(serviceController.isNotRunning()) {
            new HourMinutePicker(
                    this,
                    PreferencesInterface.getSoundPlayingLength(this),
                    this
            );
        }
    }

    /**
     * Go to settings.
     */
    public void goToSettings() {
        // Launched through the result launcher rather than startActivity, so returning from
        // settings triggers the recreate registered in onCreate.
        serviceController.timerReset();
        Intent preferenceIntent = new Intent(this, PreferenceActivity.class);
        settingsActivityLauncher.launch(preferenceIntent);
    }

    /**
     * Go to about page.
     */
    public void goToAbout() {
        serviceController.timerReset();
        Intent aboutIntent = new Intent(this, AboutActivity.class);
        startActivity(aboutIntent);
    }

    /**
     * Navigate to home screen.
     */
    private void navigateUP() {
        Log.d(TAG, CLASS_NAME + "navigateUP");
        try {
            // An ACTION_MAIN intent with CATEGORY_HOME opens the launcher. This moves the app to
            // the background without finishing this activity or stopping playback through
            // onDestroy.
            Intent homeIntent = new Intent();
            homeIntent.setAction(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
        } catch (SecurityException e) {
            // If the launcher cannot be started, the user sees a toast instead of a crash.
            Log.e(TAG, CLASS_NAME + "navigateUP Permission Denial " + e.getMessage());
            MyToast.show(this,R.string.navigate_up_exception);
        }
    }

    /**
     * Update the selected sound in the preferences.
     */
    private void soundUpdate() {
        int offset = picker.getValue();
        Log.d(TAG, CLASS_NAME + "soundUpdate offset " + offset);
        // Converts the wheel position to the stored sound value. For example, offset 2 stores
        // whatever value SoundUtils maps to the third entry.
        String value = SoundUtils.getSoundValueByOffset(this,offset);
        PreferencesInterface.setBackgroundSound(this,value);
    }

    /**
     * Back button is used for two tasks.
     * First is when doing a double click to go back to the home screen.
     * Second is when clicking once to show a toast message prompting the user to click a second time.
     * The doubleBackToExitPressedOnce flag is reset two seconds after the first click.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, CLASS_NAME + "onBackPressed");
        if (doubleBackToExitPressedOnce) {
            navigateUP();
        } else {
            doubleBackToExitPressedOnce = true;
            MyToast.show(this, R.string.click_back_again_to_exit);
            // A second press within 2000 ms goes home. After that the flag is cleared and the next
            // press shows the toast again.
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    /**
     * HourMinute Picker callback for sound interface
     */
    @Override
    public void onTimePickedSuccess(int lengthInMinutes) {
        Log.d(TAG, CLASS_NAME + "onTimePickedSuccess lengthInMinutes " + lengthInMinutes);
        // The length is stored as a string, so 90 minutes becomes "90". timerDefault then reloads
        // it and refreshes the display through onTimerDefault.
        PreferencesInterface.setSoundPlayingLength(this,""+ lengthInMinutes);
        serviceController.timerDefault();
    }

    private class PickerListener implements NumberPicker.OnScrollListener, NumberPicker.OnValueChangeListener {
        @Override
        public void onScrollStateChange(NumberPicker numberPicker, int scrollState) {
            // Scrolling has stopped
            if(scrollState == SCROLL_STATE_IDLE) {
                Log.d(TAG, CLASS_NAME + "onScrollStateChange scrollState " + scrollState);
                soundUpdate();
            }
        }

        @Override
        public void onValueChange(final NumberPicker numberPicker, int oldVal, final int newVal) {
            Log.d(TAG, CLASS_NAME + "onValueChange newVal " + newVal);

            // Debounces value changes. If the wheel moves 2→3→4 within 500 ms, the task for 3 sees
            // 4 and skips, and only the task for 4 saves.
            new Handler().postDelayed(() -> {
                // Only update if the value has not changed in the meantime
                if (newVal == numberPicker.getValue()) {
                    Log.d(TAG, CLASS_NAME + "onValueChange run() newVal " + newVal);
                    soundUpdate();
                }
            }, 500);
        }
    }

    @Override
    public void onTimerRunning() {
        Log.v(TAG, CLASS_NAME + "timerRunning");
        // Each timer callback repeats the same two steps: it shows the formatted remaining time
        // and enables the wheel only when the timer is not running, so the sound cannot change
        // mid-playback.
        totalTimerTextView.setText(serviceController.getMillisUntilFinishedFormatted());
        picker.setEnabled(serviceController.isNotRunning());
    }

    @Override
    public void onTimerStopped() {
        Log.d(TAG, CLASS_NAME + "onTimerStopped");
        totalTimerTextView.setText(serviceController.getMillisUntilFinishedFormatted());
        picker.setEnabled(serviceController.isNotRunning());
    }

    @Override
    public void onTimerStarted() {
        Log.d(TAG, CLASS_NAME + "onTimerStarted");
        totalTimerTextView.setText(serviceController.getMillisUntilFinishedFormatted());
        picker.setEnabled(serviceController.isNotRunning());
    }

    @Override
    public void onTimerFinished() {
        Log.d(TAG, CLASS_NAME + "onTimerFinished");
        totalTimerTextView.setText(serviceController.getMillisUntilFinishedFormatted());
        picker.setEnabled(serviceController.isNotRunning());
    }

    @Override
    public void onTimerDefault() {
        Log.d(TAG, CLASS_NAME + "onTimerDefault");
        totalTimerTextView.setText(serviceController.getMillisUntilFinishedFormatted());
        picker.setEnabled(serviceController.isNotRunning());
    }

    @Override
    public void onTimerReset() {
        Log.d(TAG, CLASS_NAME + "onTimerReset");
        totalTimerTextView.setText(serviceController.getMillisUntilFinishedFormatted());
        picker.setEnabled(serviceController.isNotRunning());
    }

    @Override
    public Activity getParentActivity() {
        // Gives the controller the activity it needs to act on.
        return SoundActivity.this;
    }
}
