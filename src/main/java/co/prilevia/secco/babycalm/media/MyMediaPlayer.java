/*
 * Wraps one Android MediaPlayer that plays a single sound URI on the music stream. playMedia
 * creates it lazily, and stopMedia releases it and sets the field back to null. The constructor
 * resolves the URI once through SoundUtils and checks the music volume, so a volume warning can
 * appear as soon as the object is built. isPlaying and getDuration handle the null state by
 * returning false or a fixed fallback, so callers may query before the first play or after a stop.
 */
package co.prilevia.secco.babycalm.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import co.prilevia.secco.babycalm.R;
import co.prilevia.secco.babycalm.utils.SoundUtils;
import co.prilevia.secco.commons.MyToast;

import java.io.IOException;

public class MyMediaPlayer {
    /**
     * Null before the first playMedia and after stopMedia; every other method checks it before
     * touching the player.
     */
    private MediaPlayer mp;
    private final Context context;
    private final Uri uri;

    private static final String TAG = "BabyCalm";
    private static final String CLASS_NAME = "MyMediaPlayer ";
    private static final int audioStream = AudioManager.STREAM_MUSIC;

    public MyMediaPlayer(Context context) {
        this.context = context;
        uri = SoundUtils.getSoundUri(context);
        checkVolume();
    }

    /**
     * The first call creates and prepares the player synchronously. A call while already playing
     * does nothing. IOException is logged and not rethrown, and the unprepared player is released so
     * the next call builds a fresh one.
     */
    public void playMedia() {
        Log.d(TAG, CLASS_NAME + "playMedia");
        try {
            if (mp == null) {
                Log.i(TAG, CLASS_NAME + "playMedia MediaPlayer was null so it was created");
                mp = new MediaPlayer();
                mp.setAudioStreamType(audioStream);
                mp.setDataSource(context, uri);
                mp.prepare();
                mp.setLooping(false);
            }

            if (!mp.isPlaying()) {
                Log.d(TAG, CLASS_NAME + "playMedia start()");
                mp.start();
            } else {
                Log.d(TAG, CLASS_NAME + "playMedia MediaPlayer not started as it was playing");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, CLASS_NAME + "playMedia: " + e.getMessage());
            stopMedia();
        }
    }

    public int getDuration() {
        if (mp != null) {
            return mp.getDuration();
        } else {
            Log.e(TAG, CLASS_NAME + "getDuration DEFAULT DURATION");
            // With no player there is no duration to read, so this fixed value is returned
            // instead; MediaPlayer.getDuration itself reports milliseconds.
            return 10000;
        }
    }

    public boolean isPlaying() {
        if (mp != null) {
            return mp.isPlaying();
        } else {
            return false;
        }
    }

    public void stopMedia() {
        if (mp != null) {
            mp.release();
            Log.i(TAG, CLASS_NAME + "stopMedia MediaPlayer released");
        } else {
            Log.d(TAG, CLASS_NAME + "stopMedia MediaPlayer was null");
        }
        // Nulling the field after release lets the next playMedia build a new player, because a
        // released MediaPlayer cannot be used again.
        mp = null;
    }

    private void checkVolume() {
        Log.i(TAG, CLASS_NAME + "checkVolume");
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int volume = audioManager.getStreamVolume(audioStream);
            int maxAudioVolume = audioManager.getStreamMaxVolume(audioStream);
            Log.i(TAG, CLASS_NAME + "checkVolume volume: " + volume + " out of " + maxAudioVolume);
            if (volume == 0) {
                Log.i(TAG, CLASS_NAME + "checkVolume MUTE");
                MyToast.show(context, R.string.phone_on_mute);
            } else if (volume * 100 / maxAudioVolume < 65) {
                Log.i(TAG, CLASS_NAME + "checkVolume LOW");
                MyToast.show(context, R.string.phone_volume_low);
            }
        }
    }
}
