/*
 * Handles the app's notifications: checking the notification setting on Android 13 and later,
 * sending the user to the settings screen when it is off, and building the notification that puts
 * a Service in the foreground. sendNotification builds two pending intents back to SoundActivity.
 * They are told apart by the NOTIFICATION_INTENT extra, which carries either NOTIFICATION_SHOW or
 * NOTIFICATION_STOP. The current position is formatted through InterfaceUtils.formatTime and the
 * notification goes to startForeground under a fixed ID, so each later call updates the same
 * notification rather than adding another.
 */
package co.prilevia.secco.babycalm.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import co.prilevia.secco.babycalm.Constants;
import co.prilevia.secco.babycalm.R;
import co.prilevia.secco.babycalm.SoundActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class NotificationUtils {
    private static final String TAG = "BabyCalm";
    private static final String CLASS_NAME = "NotificationUtils ";

    /**
     * Extra key put on the intents sent to SoundActivity; its value is one of the two constants
     * below.
     */
    public static final String NOTIFICATION_INTENT = "NOTIFICATION_INTENT";
    public static final String NOTIFICATION_SHOW = "NOTIFICATION_SHOW";
    public static final String NOTIFICATION_STOP = "NOTIFICATION_STOP";

    public static boolean areNotificationsActiveOnAndroid13(Context context) {
        Log.d(TAG, CLASS_NAME + "areNotificationsActiveOnAndroid13");
        // Before API 33 there is no runtime notification permission, so the answer is true; from
        // 33 on it reflects whether notifications are enabled for this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.d(TAG, CLASS_NAME + "areNotificationsActiveOnAndroid13 Android 13");
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            if (notificationManagerCompat.areNotificationsEnabled()) {
                Log.d(TAG, CLASS_NAME + "areNotificationsActiveOnAndroid13 - permission already granted - PROCEED");
                return true;
            } else {
                Log.d(TAG, CLASS_NAME + "areNotificationsActiveOnAndroid13 - permission not granted yet");
                return false;
            }
        } else {
            Log.d(TAG, CLASS_NAME + "areNotificationsActiveOnAndroid13 - below Android 13 OK");
            return true;
        }
    }

    public static void requestNotificationPermissionOnAndroid13(Context context) {
        if (!areNotificationsActiveOnAndroid13(context)) {
            Log.d(TAG, CLASS_NAME + "requestNotificationPermissionOnAndroid13 - permission not granted yet");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Sends the user straight to this app's notification settings screen rather than
                // showing a permission dialog; the PendingIntent is created and fired at once, and
                // a cancelled send is only printed.
                PendingIntent pendingIntent = PendingIntent.getActivity(

                        context, 0,
                        new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()),

                        PendingIntent.FLAG_IMMUTABLE);

                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, CLASS_NAME + "requestNotificationPermissionOnAndroid13 - below Android 13 PROCEED");
        }
    }

    static void sendNotification(Service context, long currentPosition) {
        Intent intentShow = new Intent(context, SoundActivity.class);
        intentShow.putExtra(NOTIFICATION_INTENT, NOTIFICATION_SHOW);
        PendingIntent pendingIntentShow;
        // From API 31 every PendingIntent must declare whether it is mutable, so FLAG_IMMUTABLE is
        // added there; FLAG_UPDATE_CURRENT refreshes the extras if a matching PendingIntent
        // already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentShow = PendingIntent.getActivity(context, 0, intentShow,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntentShow = PendingIntent.getActivity(context, 0, intentShow,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent stopIntent = new Intent(context, SoundActivity.class);
        stopIntent.putExtra(NOTIFICATION_INTENT, NOTIFICATION_STOP);
        PendingIntent stopPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 1 differs from the show intent's 0 for a reason: PendingIntent matching
            // ignores extras, so with equal codes both would resolve to one PendingIntent and the
            // stop button would carry the show extra.
            stopPendingIntent = PendingIntent.getActivity(context, 1, stopIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            stopPendingIntent = PendingIntent.getActivity(context, 1, stopIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        String notificationContentString = context.getString(R.string.running_service_notification,
                InterfaceUtils.formatTime(currentPosition));

        final Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Low importance posts the notification without a sound, and the channel's sound and
            // vibration are cleared as well.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL,
                    context.getString(R.string.app_name), importance);
            notificationChannel.setDescription(notificationContentString);
            notificationChannel.setVibrationPattern(null);
            notificationChannel.setSound(null, null);
            // Creating a channel that already exists does not duplicate it but does update its
            // name and description, so the description follows the latest position text.
            mNotifyMgr.createNotificationChannel(notificationChannel);
            notificationBuilder = new Notification.Builder(context, Constants.NOTIFICATION_CHANNEL);
        } else {
            notificationBuilder = new Notification.Builder(context);
        }

        // Tapping the notification body and pressing the show action use the same PendingIntent.
        notificationBuilder.setSmallIcon(R.drawable.ic_service_notification)
                .setLargeIcon(largeIcon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(notificationContentString)
                .setContentIntent(pendingIntentShow);

        Notification.Action stopAction =new Notification.Action(R.drawable.ic_stop_24,
                context.getString(R.string.notification_stop), stopPendingIntent);
        Notification.Action showAction =new Notification.Action(R.drawable.ic_play_24,
                context.getString(R.string.notification_show), pendingIntentShow);

        notificationBuilder.addAction(stopAction);
        notificationBuilder.addAction(showAction);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Asks the system to show the foreground notification at once instead of applying the
            // short display delay Android 12 may add.
            notificationBuilder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }

        Notification notification = notificationBuilder.build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // From API 29 the media playback service type is passed; any exception from
                // startForeground is reported to Crashlytics instead of being thrown, so a failure
                // does not crash the caller.
                context.startForeground(Constants.NOTIFICATION_UNIQUE_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            try {
                context.startForeground(Constants.NOTIFICATION_UNIQUE_ID, notification);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }


}
