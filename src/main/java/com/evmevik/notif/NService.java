/*
 * Posts a system notification from showNotification. That method prepares an intent for Home,
 * assigns notificationManager, and registers the "PUSH" channel through createChannel on Android O
 * and later. It uses a big-picture style when the payload names an image, which downloadBitmap
 * fetches synchronously. notificationManager must be assigned before createChannel reads it, so
 * that order has to stay.
 */
package com.evmevik.notif;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evmevik.R;
import com.evmevik.secondstep.Home;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Turns every incoming FCM message that has a notification part into a notification that opens Home.
 */
public class NService extends FirebaseMessagingService {
    /**
     * Assigned in showNotification just before createChannel uses it; null until the first
     * message.
     */
    NotificationManager notificationManager;
    /**
     * Every Builder posts to this channel id, so it must match the channel that createChannel
     * registers.
     */
    String channelId = "PUSH";
    String channelDescription = "Notify Me";
    String channelName = "Go Notification";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage);
        }
    }

    /**
     * The new token is not stored or sent anywhere here.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

    }

    /**
     * Registering an id that already exists does not create a second channel, so this can run
     * before every notification.
     */
    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Returns null on an I/O failure. The stream and connection are closed once the image is read.
     * This blocks, so it must not run on the main thread.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the bytes cannot be decoded, and that null is passed
            // on to bigPicture.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {

            return null;
        }
    }

    private void showNotification(RemoteMessage remoteMessage) {
        Log.e("Dtatattatat", "::" + remoteMessage.toString());
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(getApplicationContext(), Home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 is shared by every notification. All of them open Home with CLEAR_TOP |
        // SINGLE_TOP, which reuses a Home already at the top instead of stacking another one.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel();
        NotificationCompat.Builder notificationBuilder;

        // The image branch runs only when the notification carries an image URL. A data-only
        // message has no notification part and is not shown (see onMessageReceived).
        if (remoteMessage.getNotification().getImageUrl() != null) {
            notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setSmallIcon(R.drawable.launcher);
            // The pattern alternates delay and vibration: wait 1 s, vibrate 1 s, wait 1 s, vibrate
            // 1 s, wait 1 s. On Android O and later the channel settings govern instead.
            notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            notificationBuilder.setContentTitle(remoteMessage.getNotification().getTitle());
            notificationBuilder.setSound(sound);
            notificationBuilder.setContentText(remoteMessage.getNotification().getBody());
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setWhen(System.currentTimeMillis());
            // Priority applies only below Android O; from O on, the channel's default importance
            // decides.
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            // onMessageReceived runs on the messaging service's worker thread, so this blocking
            // download does not run on the main thread. A failed download leaves the picture
            // empty.
            bigPictureStyle.bigPicture(downloadBitmap(remoteMessage.getNotification().getImageUrl().toString()));
            // Passing null hides the large icon while the notification is expanded.
            bigPictureStyle.bigLargeIcon(null);
            notificationBuilder.setStyle(bigPictureStyle);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setSmallIcon(R.drawable.launcher);
            notificationBuilder.setContentTitle(remoteMessage.getNotification().getTitle());
            notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            notificationBuilder.setSound(sound);
            notificationBuilder.setContentText(remoteMessage.getNotification().getBody());
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setLargeIcon(null);
        }
        // The notification stays in the shade after it is tapped.
        notificationBuilder.setAutoCancel(false);
        Random rand = new Random();
        // A random id from 0 to 1000 inclusive, so each message usually gets its own entry. When
        // two messages draw the same id, the later one replaces the earlier.
        int notificationId = rand.nextInt(1001);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
