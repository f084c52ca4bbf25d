/*
 * Keeps an activity's play/stop button and timer display in step with SoundService, which plays
 * the sound in the background. Button taps go through toggleTimer to timerStarted or timerStopped,
 * which set isRunningInt and send a command intent carrying IS_RUNNING and MILLIS_REMAINING to the
 * service. In the other direction, sendBroadcastToActivity lets a service report its state as a
 * package-limited broadcast, which br passes to updateGUI; updateGUI copies the state into the
 * fields and reports back through ServiceControllerCallbackInterface. br only hears broadcasts
 * between onActivityResume, which registers it, and unregisterReceiver, while timerDefault resets
 * the state and the broadcast counter.
 */
package co.prilevia.secco.babycalm.utils;

import static co.prilevia.secco.babycalm.Constants.TAG;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import co.prilevia.secco.babycalm.Constants;
import co.prilevia.secco.babycalm.R;
import co.prilevia.secco.babycalm.SoundService;
import co.prilevia.secco.commons.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ServiceController {

    private final static String CLASS_NAME = "ServiceController ";
    private final ServiceControllerCallbackInterface serviceControllerCallbackInterface;

    public static final String PARAM_IS_RUNNING = "IS_RUNNING";
    public static final String PARAM_MILLIS_REMAINING = "MILLIS_REMAINING"; // eg. 60000 ms = 1 minute
    /**
     * Codes kept in isRunningInt and sent as the PARAM_IS_RUNNING extra in both directions;
     * toggleTimer and updateGUI act only on these two values.
     */
    public static final int RUNNING = 44;
    public static final int NOT_RUNNING = 77;
    public static final long MILLIS_DEFAULT = 0;
    /**
     * The full playing length after timerDefault, timerReset or timerFinished, otherwise the value
     * from the latest accepted broadcast; it goes out with every command to the service.
     */
    private long millisRemaining = MILLIS_DEFAULT;
    private int isRunningInt = NOT_RUNNING;
    /**
     * Only timerDefault clears this, not a start or a stop, so after the first broadcast no later
     * one can flip a stopped controller back to RUNNING until timerDefault runs again.
     */
    private int broadcastCount;
    /**
     * Set by onActivityResume and cleared by the first timerRunning call after it.
     */
    private boolean firstReceiverAfterOnResume = false;
    private final FloatingActionButton fab;

    /**
     * Puts the state and remaining time into the intent, limits delivery to this app's package
     * with setPackage, and sends it; a RuntimeException from sendBroadcast is only logged, and the
     * notification is updated with millisUntilFinished either way.
     */
    public static void sendBroadcastToActivity(Service service, Intent intent, int isRunningInt, long millisUntilFinished) {
        Log.v(TAG, CLASS_NAME + "sendBroadcastToActivity | MILLIS_REMAINING: " + millisUntilFinished
                + " | IS_RUNNING: " + isRunningInt);
        intent.putExtra(PARAM_IS_RUNNING, isRunningInt);
        intent.putExtra(PARAM_MILLIS_REMAINING, millisUntilFinished);

        intent.setPackage(service.getPackageName());
        try {
            service.sendBroadcast(intent);
        } catch (RuntimeException e) {
            Log.e(TAG, CLASS_NAME + "sendBroadcastToActivity " + e.getMessage());
            e.printStackTrace();
        }

        NotificationUtils.sendNotification(service, millisUntilFinished);
    }

    /**
     * Clicks on the button are routed to toggleTimer.
     */
    public ServiceController(FloatingActionButton fab, ServiceControllerCallbackInterface serviceControllerCallbackInterface) {
        this.serviceControllerCallbackInterface = serviceControllerCallbackInterface;
        this.fab = fab;
        fab.setOnClickListener(view -> toggleTimer());
    }

    /**
     * Implemented by the host to redraw after each state change; getParentActivity supplies the
     * activity used to start the service, register receivers, read preferences and keep the screen
     * on.
     */
    public interface ServiceControllerCallbackInterface {

        void onTimerStarted();
        void onTimerStopped();
        void onTimerReset();
        void onTimerFinished();
        void onTimerDefault();
        void onTimerRunning();
        Activity getParentActivity();
    }

    /**
     * With RUNNING this stops, with NOT_RUNNING it starts, and any other value does nothing; the
     * keyboard is closed first in every case.
     */
    public void toggleTimer() {
        Utils.closeTheKeyboard(serviceControllerCallbackInterface.getParentActivity());
        switch (isRunningInt) {
            case RUNNING:
                Log.d(TAG, CLASS_NAME + "toggleTimer " + "RUNNING");
                timerStopped();
                break;
            case NOT_RUNNING:
                Log.d(TAG, CLASS_NAME + "toggleTimer " + "NOT_RUNNING");
                timerStarted();
                break;
        }
    }

    private void updateGUI(Intent intent) {
        Log.v(TAG, CLASS_NAME + "updateGUI");

        // Counts every broadcast since the last timerDefault. Only the first one may take the
        // stopped controller over to a service that still plays; a later one was sent before the
        // stop command.
        broadcastCount++;

        if (isNotRunning()) { // a broadcast arrived while the controller still considers the sound stopped
            if (broadcastCount == 1) {
                Log.d(TAG, CLASS_NAME + "updateGUI Broadcast received: isRunning true");
                // Example: after timerDefault the activity resumes while the service plays; the
                // first broadcast sets RUNNING here, so canReceiveIntents passes and the button
                // turns to stop.
                isRunningInt = RUNNING;
            }
        }

        if (canReceiveIntents()) {
            getDataFromIntent(intent);
            Log.v(TAG, CLASS_NAME + "updateGUI Broadcast received: " + this);
            // Once a broadcast is accepted, its own IS_RUNNING decides the outcome: a service
            // reporting NOT_RUNNING takes the finished path, which resets the time to the full
            // length.
            switch (isRunningInt) {
                case RUNNING:
                    timerRunning();
                    break;
                case NOT_RUNNING:
                    timerFinished();
                    break;
            }
        } else { // Ignore broadcasts received after the stop command
            Log.d(TAG, CLASS_NAME + "updateGUI Broadcast received after the STOP command");
        }
    }

    /**
     * With no extras the fields stay unchanged; a missing IS_RUNNING extra reads as NOT_RUNNING
     * and a missing time as 0.
     */
    private void getDataFromIntent(Intent intent) {
        if (intent.getExtras() != null) {
            isRunningInt = intent.getIntExtra(ServiceController.PARAM_IS_RUNNING,
                    NOT_RUNNING);
            millisRemaining = intent.getLongExtra(ServiceController.PARAM_MILLIS_REMAINING, 0);
            Log.v(TAG, CLASS_NAME + "getDataFromIntent isRunningInt "
                    + isRunningInt + " millisRemaining " + millisRemaining);
        } else {
            Log.e(TAG, CLASS_NAME + "getDataFromIntent " + "NO DATA");
        }
    }

    private long getSoundPlayingLengthInMillis() {
        // Treats the stored length as minutes; the long constant keeps the multiplication in long,
        // e.g. 30 gives 1,800,000 ms.
        long lengthInMillis = PreferencesInterface.getSoundPlayingLength(serviceControllerCallbackInterface.getParentActivity()) * 60000L;
        Log.d(TAG, CLASS_NAME + "getSoundPlayingLengthInMillis length " + lengthInMillis);

        return lengthInMillis;
    }

    /**
     * Stopping first sends the old millisRemaining with the stop command; the full length is set
     * only afterwards, for display and the next start.
     */
    public void timerReset() {
        Log.d(TAG, CLASS_NAME + "timerReset");
        timerStopped();
        millisRemaining = getSoundPlayingLengthInMillis();
        serviceControllerCallbackInterface.onTimerReset();
    }

    /**
     * Returns to the idle state without sending anything to the service.
     */
    public void timerDefault() {
        Log.d(TAG, CLASS_NAME + "timerDefault");
        isRunningInt = NOT_RUNNING;
        broadcastCount = 0;
        fab.setImageResource(android.R.drawable.ic_media_play); // defaultFAB
        millisRemaining = getSoundPlayingLengthInMillis();
        serviceControllerCallbackInterface.onTimerDefault();
    }

    /**
     * Reached when the service reports NOT_RUNNING or when the finished-in-background preference
     * is set on resume; no command is sent to the service.
     */
    private void timerFinished() {
        Log.d(TAG, CLASS_NAME + "timerFinished");
        setFabPlay();
        isRunningInt = NOT_RUNNING;
        millisRemaining = getSoundPlayingLengthInMillis();
        InterfaceUtils.keepScreenOnDeactivate(serviceControllerCallbackInterface.getParentActivity());
        serviceControllerCallbackInterface.onTimerFinished();
    }

    /**
     * RUNNING is set before the command goes out, so the service's first reply passes
     * canReceiveIntents.
     */
    private void timerStarted() {
        Log.d(TAG, CLASS_NAME + "timerStarted");
        isRunningInt = RUNNING;
        setFabStop();
        sendCommandToService(RUNNING);
        serviceControllerCallbackInterface.onTimerStarted();
    }

    /**
     * NOT_RUNNING is set before the stop command, so broadcasts the service sent earlier are
     * dropped by updateGUI.
     */
    private void timerStopped() {
        Log.d(TAG, CLASS_NAME + "timerStopped");
        isRunningInt = NOT_RUNNING;
        setFabPlay();
        sendCommandToService(NOT_RUNNING);
        serviceControllerCallbackInterface.onTimerStopped();
    }

    /**
     * The parameter shadows the field, so the command carries the caller's value, plus
     * millisRemaining, e.g. the full length after timerDefault or the last reported time after a
     * stop; startService delivers the intent to SoundService, starting it if needed.
     */
    private void sendCommandToService(int isRunningInt) {
        Log.d(TAG, CLASS_NAME + "sendCommandToService");
        Intent intent = new Intent(serviceControllerCallbackInterface.getParentActivity(), SoundService.class);
        intent.putExtra(ServiceController.PARAM_IS_RUNNING, isRunningInt);
        intent.putExtra(ServiceController.PARAM_MILLIS_REMAINING, millisRemaining);
        serviceControllerCallbackInterface.getParentActivity().startService(intent);
        Log.d(TAG, CLASS_NAME + "sendCommandToService | isRunning: " + isRunningInt);

        if (RUNNING == isRunningInt) {
            InterfaceUtils.keepScreenOnIfNeeded(serviceControllerCallbackInterface.getParentActivity());
        } else {
            InterfaceUtils.keepScreenOnDeactivate(serviceControllerCallbackInterface.getParentActivity());
        }
    }

    private void setFabStop() {
        fab.setImageResource(R.drawable.ic_stop_24);
    }

    private void setFabPlay() {
        fab.setImageResource(R.drawable.ic_play_24);
    }

    private void timerRunning() {
        Log.v(TAG, CLASS_NAME + "timerRunning");

        // Only the first running broadcast after onActivityResume re-applies keep-screen-on; later
        // ones skip it.
        if (firstReceiverAfterOnResume) {
            Log.d(TAG, CLASS_NAME + "timerRunning firstReceiverAfterOnResume false");
            firstReceiverAfterOnResume = false;
            InterfaceUtils.keepScreenOnIfNeeded(serviceControllerCallbackInterface.getParentActivity());
        }

        setFabStop();
        serviceControllerCallbackInterface.onTimerRunning();
    }

    /**
     * Every broadcast that matches the filter registered in onActivityResume goes to updateGUI.
     */
    private final BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateGUI(intent);
        }
    };

    /**
     * Registers br so broadcasts reach updateGUI; pair each call with unregisterReceiver when the
     * activity is left.
     */
    public void onActivityResume() {
        Log.d(TAG, CLASS_NAME + "onActivityResume");

        firstReceiverAfterOnResume = true;
        try {
            // On API 33 and newer the platform call takes the export flag directly, older versions
            // go through ContextCompat; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
            // out, matching the package-limited send in sendBroadcastToActivity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                serviceControllerCallbackInterface.getParentActivity().registerReceiver(br, new IntentFilter(Constants.SERVICE_IDENTIFIER),
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                ContextCompat.registerReceiver(serviceControllerCallbackInterface.getParentActivity(), br, new IntentFilter(Constants.SERVICE_IDENTIFIER),
                        ContextCompat.RECEIVER_NOT_EXPORTED);
            }
            Log.d(TAG, CLASS_NAME + "onActivityResume " + "Registered broadcast receiver");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, CLASS_NAME + "onActivityResume " + "ERROR " + e.getMessage());

            Utils.showHuaweiDialog(serviceControllerCallbackInterface.getParentActivity());
        }

        // The timer may have finished while the activity was not visible
        if (PreferencesInterface.getTimerFinishedInBackground(serviceControllerCallbackInterface.getParentActivity())) {
            Log.d(TAG, CLASS_NAME + "onActivityResume " + "finishedInBackground");
            timerFinished();
        }
    }

    public void unregisterReceiver() {
        Log.d(TAG, CLASS_NAME + "unregisterReceiver");
        try {
            // Screen-on is released before unregistering, so it happens even when
            // unregisterReceiver throws for a receiver that is not registered.
            InterfaceUtils.keepScreenOnDeactivate(serviceControllerCallbackInterface.getParentActivity());
            serviceControllerCallbackInterface.getParentActivity().unregisterReceiver(br);
        } catch (Exception ignored) {
            // Receiver has already been unregistered
        }
    }

    /**
     * Formats the last known remaining time, i.e. the full length or what the latest accepted
     * broadcast carried.
     */
    public String getMillisUntilFinishedFormatted() {
        return InterfaceUtils.formatTime(millisRemaining);
    }

    /**
     * True for any value other than RUNNING, while canReceiveIntents is false only for
     * NOT_RUNNING; for the two codes they are exact opposites.
     */
    public boolean isNotRunning() {
        return isRunningInt != RUNNING;
    }

    private boolean canReceiveIntents() {
        return isRunningInt != NOT_RUNNING;
    }

    @Override
    public String toString() {
        return "ServiceController{"
                + "millisRemaining=" + millisRemaining
                + ", isRunningInt=" + isRunningInt
                + ", broadcastCount=" + broadcastCount
                + ", firstReceiverAfterOnResume=" + firstReceiverAfterOnResume
                + '}';
    }

    /**
     * Stops SoundService directly, leaving isRunningInt, millisRemaining and the button as they
     * are.
     */
    public void stopService() {
        Log.i(TAG, CLASS_NAME + "stopService");
        serviceControllerCallbackInterface.getParentActivity().stopService(new Intent(serviceControllerCallbackInterface.getParentActivity(),
                SoundService.class));
    }
}
