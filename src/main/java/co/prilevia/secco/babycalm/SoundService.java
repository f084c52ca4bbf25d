package co.prilevia.secco.babycalm;

import static co.prilevia.secco.babycalm.Constants.TAG;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import co.prilevia.secco.babycalm.media.MyMediaPlayer;
import co.prilevia.secco.babycalm.utils.PreferencesInterface;
import co.prilevia.secco.babycalm.utils.ServiceController;

/**
 * Plays a looping background sound for a set time. Two players alternate so each new pass starts
 * before the previous one ends, and the remaining time is broadcast to the activity.
 */
public class SoundService extends Service {
    private static final String CLASS_NAME = "SoundService ";//used to identify the calls belonging to this service when scrolling through the LogCat
    /**
     * Tick period is just under one second; each tick sends the remaining time to the activity.
     */
    private static final int DEFAULT_TICK_FREQUENCY = 980;

    private CountDownTimer countDownTimer;

    private Intent broadcastIntent;
    /**
     * onStartCommand starts playback on RUNNING and stops on NOT_RUNNING; the current value goes out
     * with every broadcast.
     */
    private int isRunningInt = ServiceController.NOT_RUNNING;//status of the timer is running or not
    private PowerManager.WakeLock wakeLock;
    private long startTimeMillis;
    private long millisRemaining;

    private MyMediaPlayer mediaPlayerBackground1 = null;
    private MyMediaPlayer mediaPlayerBackground2 = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, CLASS_NAME + "onDestroy cleanObjects");
        cleanObjects();
        super.onDestroy();
    }

    /**
     * An IS_RUNNING extra of RUNNING starts a run lasting MILLIS_REMAINING ms from now.
     * NOT_RUNNING, or a missing extra, stops and releases everything.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, CLASS_NAME + "onStartCommand");
        //Taking a few values from the intent
        isRunningInt = intent.getIntExtra(ServiceController.PARAM_IS_RUNNING, ServiceController.NOT_RUNNING);
        millisRemaining = intent.getLongExtra(ServiceController.PARAM_MILLIS_REMAINING, 0);
        Log.i(TAG, CLASS_NAME + "onStartCommand from intent isRunningInt: " + isRunningInt + " | millisRemaining: " + millisRemaining);

        //Act based on what the intent says
        if (ServiceController.RUNNING == isRunningInt) {
            // The run ends at startTimeMillis + millisRemaining, measured from this moment.
            startTimeMillis = System.currentTimeMillis();
            Log.d(TAG, CLASS_NAME + "onStartCommand from intent startTimeMillis " + startTimeMillis);

            broadcastIntent = new Intent(Constants.SERVICE_IDENTIFIER);
            //obtains the wakeLock. If the device screen is turned off, this locked part of the code continues to be executed
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            try {
                if (pm != null) {
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Constants.WAKELOCK_TAG);
                    if (wakeLock != null) {
                        // The timeout lets the lock lapse 30 s after the run should end, even if
                        // cleanObjects never runs. A 10-minute run holds it for 630,000 ms.
                        wakeLock.acquire(millisRemaining + 30000L);
                    }
                }
                Log.d(TAG, CLASS_NAME + "onStartCommand Wakelock acquired");
            } catch (Exception e) {
                Log.w(TAG, CLASS_NAME + "onStartCommand Exception while acquiring wakelock...");
            }

            mediaPlayerBackground1 = new MyMediaPlayer(getApplicationContext());
            mediaPlayerBackground2 = new MyMediaPlayer(getApplicationContext());
            setupTimerAndPlay();
        } else if (ServiceController.NOT_RUNNING == isRunningInt) {
            cleanObjects();
        } else {
            Log.e(TAG, CLASS_NAME + "onStartCommand WRONG ACTION");
        }

        // Not restarted after the process is killed, since the run length only comes from the
        // start intent.
        return START_NOT_STICKY;
    }

    /**
     * Runs on stop, on timer end and again from onDestroy. Players are nulled so each is stopped
     * once, and the other steps catch their own failures.
     */
    private void cleanObjects() {
        Log.d(TAG, CLASS_NAME + "cleanObjects");
        if (mediaPlayerBackground1 != null) {
            mediaPlayerBackground1.stopMedia();
            mediaPlayerBackground1 = null;
            Log.d(TAG, CLASS_NAME + "cleanObjects after mediaPlayerBackground1");
        }
        if (mediaPlayerBackground2 != null) {
            mediaPlayerBackground2.stopMedia();
            mediaPlayerBackground2 = null;
            Log.d(TAG, CLASS_NAME + "cleanObjects after mediaPlayerBackground2");
        }

        // Throws if no lock was obtained or it is no longer held; that is only logged so cleanup
        // continues.
        try {
            wakeLock.release();
            Log.d(TAG, CLASS_NAME + "cleanObjects Wakelock released");
        } catch (Exception e) {
            Log.d(TAG, CLASS_NAME + "cleanObjects Exception while releasing wakelock...");
        }

        stopTimers();

        Log.d(TAG, CLASS_NAME + "cleanObjects stopSelf()");
        stopSelf();
    }

    /**
     * If one player is still on the previous pass, the other starts, so the passes overlap instead
     * of leaving a gap. With neither playing, player 1 starts.
     */
    private void playMediaBackground() {
        //Starts the player that is not already playing
        if (mediaPlayerBackground1.isPlaying()) {
            Log.i(TAG, CLASS_NAME + "playMediaBackground2");
            mediaPlayerBackground2.playMedia();
        } else if (mediaPlayerBackground2.isPlaying()) {
            Log.i(TAG, CLASS_NAME + "playMediaBackground1");
            mediaPlayerBackground1.playMedia();
        } else if (!mediaPlayerBackground1.isPlaying() && !mediaPlayerBackground2.isPlaying()) {
            Log.i(TAG, CLASS_NAME + "playMediaBackground1 NEW");
            mediaPlayerBackground1.playMedia();
        }
    }


    /**
     * Note that onTick(long) is called immediately before onFinish() is called, but this is not guaranteed
     * to hold for all intervals (i.e. if the interval is equal to the duration, onFinish() may be called
     * without onTick(long) being called at all).
     */
    private void setupTimerAndPlay() {
        // Only one timer may run at a time. On the first call there is none yet, and the failed
        // cancel is caught.
        stopTimers();
        playMediaBackground();

        // Fires 200 ms before the clip ends so the next pass starts on the other player while this
        // one finishes. A 60,000 ms clip gives a 59,800 ms timer. Only player 1's length is read.
        long duration = mediaPlayerBackground1.getDuration() - 200;
        Log.i(TAG, CLASS_NAME + "setupTimerAndPlay duration " + duration);

        countDownTimer = new CountDownTimer(duration, DEFAULT_TICK_FREQUENCY) {
            @Override
            public void onTick(long millisUntilFinished) {
                long passed = System.currentTimeMillis() - startTimeMillis;
                long wanted = millisRemaining;
                // The end is only checked per tick, so the run stops up to about one tick after
                // millisRemaining.
                if (passed > wanted) {
                    //at last, the time is over!
                    isRunningInt = ServiceController.NOT_RUNNING;
                    Log.d(TAG, CLASS_NAME + "onTick END");
                    informActivity();
                    //we finished on background
                    PreferencesInterface.setTimerFinishedInBackground(getApplicationContext(), true);
                    cleanObjects();
                } else {
                    //time is not over yet, just update the activity
                    Log.v(TAG, CLASS_NAME + "onTick just inform");
                    informActivity();
                }
            }

            @Override
            public void onFinish() {
                long passed = System.currentTimeMillis() - startTimeMillis;
                long wanted = millisRemaining;
                if (passed > wanted) {
                    //at last, the time is over!
                    isRunningInt = ServiceController.NOT_RUNNING;
                    Log.d(TAG, CLASS_NAME + "onFinish END");
                    informActivity();
                    //we finished on background
                    PreferencesInterface.setTimerFinishedInBackground(getApplicationContext(), true);
                    cleanObjects();
                } else {
                    //time is not over yet, but the audio finished, so let's play again!
                    Log.d(TAG, CLASS_NAME + "onFinish AGAIN");
                    informActivity();
                    // Starts the next pass on the idle player and a fresh timer.
                    setupTimerAndPlay();
                }
            }
        };
        countDownTimer.start();
        Log.d(TAG, CLASS_NAME + "ct.start() ");
    }

    private void informActivity() {
        // Goes negative once the run is over because the end is noticed up to a tick late; clamped
        // to 0 below.
        long millisLeftUntilFinished = startTimeMillis + millisRemaining - System.currentTimeMillis();
        Log.v(TAG, CLASS_NAME + "informActivity display " + millisLeftUntilFinished + " isRunningInt " + isRunningInt);
        if (millisLeftUntilFinished < 0) {
            millisLeftUntilFinished = 0;
        }
        // Broadcast failures are only logged so the timer keeps running.
        try {
            ServiceController.sendBroadcastToActivity(SoundService.this, broadcastIntent, isRunningInt, millisLeftUntilFinished);
        } catch (Throwable t) {
            Log.e(TAG, CLASS_NAME + "informActivity error " + t.getMessage());
            t.printStackTrace();
        }
    }

    private void stopTimers() {
        try {
            countDownTimer.cancel();
            Log.d(TAG, CLASS_NAME + "stopTimers Stopping timer...");
        } catch (Exception e) {
            Log.d(TAG, CLASS_NAME + "stopTimers Exception while Stopping timer...");
        }
    }

}
