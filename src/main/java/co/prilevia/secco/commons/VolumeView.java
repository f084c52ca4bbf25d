/*
 * Shows the music stream volume as a bar of seven segments, with up and down buttons that change
 * it by a computed step. Each constructor inflates the layout, reads the stream's maximum, derives
 * the step and paints the bar from the current volume. Button presses write the new volume to the
 * audio manager and repaint at once. While the view is attached to a window, a settings content
 * observer repaints the bar when the volume changes elsewhere; it is registered in
 * onAttachedToWindow and unregistered in onDetachedFromWindow.
 */
package co.prilevia.secco.commons;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import co.prilevia.secco.babycalm.R;

public class VolumeView extends LinearLayout {

    private static final String TAG = "VolumeView";

    private View loudness1;
    private View loudness2;
    private View loudness3;
    private View loudness4;
    private View loudness5;
    private View loudness6;
    private View loudness7;

    /**
     * Static, so all instances share it; initView sets it back to the music stream each time.
     */
    private static int audioStream = AudioManager.STREAM_MUSIC;
    private int maxVolume;
    /**
     * Volume units per button press, always a power of two.
     */
    private int step;
    private AudioManager audioManager = null;
    /**
     * Created in onAttachedToWindow and unregistered in onDetachedFromWindow.
     */
    private SettingsContentObserver mSettingsContentObserver;

    public VolumeView(Context context) {
        super(context);
        initView();
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        Log.d(TAG, "initView");

        audioStream = AudioManager.STREAM_MUSIC;
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        maxVolume = audioManager.getStreamMaxVolume(audioStream);
        Log.d(TAG, "initView maxVolume " + maxVolume);

        // Double the step until the range fits in about ten presses
        int tmpMax = maxVolume;
        step = 1;
        // With max 15: 15 > 10, so tmpMax becomes 7 and step 2. With max 25: 12 and step 2, then 6
        // and step 4. With a max of 10 or less, step stays 1.
        while (tmpMax > 10) {
            tmpMax /= 2;
            step *= 2;
        }
        Log.d(TAG, "initView step " + step);

        // Inflated without a parent and then added as this view's only child at the end of
        // initView.
        View view = inflate(getContext(), R.layout.view_volume_controller, null);

        loudness1 = view.findViewById(R.id.loudness1);
        loudness2 = view.findViewById(R.id.loudness2);
        loudness3 = view.findViewById(R.id.loudness3);
        loudness4 = view.findViewById(R.id.loudness4);
        loudness5 = view.findViewById(R.id.loudness5);
        loudness6 = view.findViewById(R.id.loudness6);
        loudness7 = view.findViewById(R.id.loudness7);

        view.findViewById(R.id.volume_up).setOnClickListener(v -> increaseVolume());
        view.findViewById(R.id.volume_down).setOnClickListener(v -> decreaseVolume());

        // Paints the starting level so the bar is right before any button press or observer
        // callback.
        int currentVolume = audioManager.getStreamVolume(audioStream);
        setVolumeLevelIndicator(currentVolume);

        addView(view);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow");
        getContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");

        // The no-argument Handler binds to the calling thread's looper, so onChange runs on the UI
        // thread and may touch views.
        mSettingsContentObserver = new SettingsContentObserver(getContext(), new Handler());
        // Descendant URIs are included, so any change under system settings fires onChange;
        // onChange compares volumes to ignore unrelated changes.
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                mSettingsContentObserver);
    }

    private void increaseVolume() {
        int currentVolume = audioManager.getStreamVolume(audioStream);

        // A full step is taken if it fits. Otherwise the volume snaps to the maximum, or a toast
        // appears if it is already there. With max 15 and step 2: 13 goes to 15, 14 goes to 15,
        // and 15 shows the toast.
        if (currentVolume <= maxVolume - step) {
            Log.d(TAG, "increaseVolume");
            currentVolume += step;
            setVolumeLevel(currentVolume);
        } else if (currentVolume < maxVolume && maxVolume - currentVolume < step) {
            Log.d(TAG, "increaseVolume LAST");
            currentVolume = maxVolume;
            setVolumeLevel(currentVolume);
        } else {
            Log.d(TAG, "increaseVolume MAX");
            MyToast.show(getContext(), R.string.volume_view_already_max);
        }
    }

    private void decreaseVolume() {
        int currentVolume = audioManager.getStreamVolume(audioStream);

        // This mirrors increaseVolume with 0 as the floor. With step 2: 3 goes to 1, 1 goes to 0,
        // and 0 shows the toast.
        if (currentVolume >= step) {
            Log.d(TAG, "decreaseVolume");
            currentVolume -= step;
            setVolumeLevel(currentVolume);
        } else if (currentVolume > 0) {
            Log.d(TAG, "decreaseVolume LAST");
            currentVolume = 0;
            setVolumeLevel(currentVolume);
        } else {
            Log.d(TAG, "decreaseVolume MIN");
            MyToast.show(getContext(), R.string.volume_view_already_min);
        }
    }

    private void setVolumeLevel(int currentVolume) {
        // Flags 0 means no system volume UI and no feedback sound.
        audioManager.setStreamVolume(
                audioStream,
                currentVolume,
                0);
        setVolumeLevelIndicator(currentVolume);
    }

    private void setVolumeLevelIndicator(int currentVolume) {
        Log.d(TAG, "setVolumeLevelIndicator currentVolume " + currentVolume + " maxVolume " + maxVolume);

        int colorOff = ContextCompat.getColor(getContext(), R.color.view_volume_controller_volume_off);
        int colorOn = ContextCompat.getColor(getContext(), R.color.view_volume_controller_volume_on);

        int volumeIndicatorActiveSteps = 7;
        // Splits the maxVolume + 1 levels into eight buckets using integer division, giving 0 to
        // 7. With max 15: volume 1 gives 8 / 16 = 0, volume 2 gives 1, and volumes 14 and 15 both
        // give 7.
        int volumeIndicatorLit = currentVolume * (volumeIndicatorActiveSteps + 1) / (maxVolume + 1);
        Log.d(TAG, "setVolumeLevelIndicator volumeIndicatorLit " + volumeIndicatorLit);

        // Clears every bar first, so lowering the level turns off the bars above it.
        loudness1.setBackgroundColor(colorOff);
        loudness2.setBackgroundColor(colorOff);
        loudness3.setBackgroundColor(colorOff);
        loudness4.setBackgroundColor(colorOff);
        loudness5.setBackgroundColor(colorOff);
        loudness6.setBackgroundColor(colorOff);
        loudness7.setBackgroundColor(colorOff);

        // Intentional fall-through: lights every bar up to the level
        switch (volumeIndicatorLit) {
            // A level of 0 matches no case, so all bars stay off.
            case 7:
                loudness7.setBackgroundColor(colorOn);
            case 6:
                loudness6.setBackgroundColor(colorOn);
            case 5:
                loudness5.setBackgroundColor(colorOn);
            case 4:
                loudness4.setBackgroundColor(colorOn);
            case 3:
                loudness3.setBackgroundColor(colorOn);
            case 2:
                loudness2.setBackgroundColor(colorOn);
            case 1:
                loudness1.setBackgroundColor(colorOn);
        }
    }

    /**
     * Inner class, so it reads the outer audioManager and audioStream and can call
     * setVolumeLevelIndicator.
     */
    private class SettingsContentObserver extends ContentObserver {
        int previousVolume;
        final Context context;

        SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            context = c;

            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Without an audio service previousVolume stays 0, so the first nonzero volume
            // triggers a repaint.
            if (audio == null) return;

            previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            int currentVolume = audioManager.getStreamVolume(audioStream);
            Log.d(TAG, "onChange currentVolume " + currentVolume + " previousVolume " + previousVolume);

            // Repaints only when the volume actually changed, since the observer fires for every
            // system setting.
            if (previousVolume != currentVolume) {
                previousVolume = currentVolume;
                setVolumeLevelIndicator(currentVolume);
            }
        }
    }
}
