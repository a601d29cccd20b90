package com.velnodex.b4umobile.gcm_notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.velnodex.b4umobile.LocalPreferences;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.SplashScreen;

import java.util.Random;

/**
 * Turns each incoming push message into a system notification that opens SplashScreen. Messages
 * carrying "campaignid" go to updateQuestion, which adds the campaign id and price to the launch
 * intent and clears the task. All others go to Notify, which passes the "type" field instead. Both
 * post under notification id 11, so a new message replaces any one still showing, and
 * onMessageReceived then wakes the screen. The visible title is always the app name, while
 * "msg_title" travels only as an intent extra.
 */
public class PushNotificationService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.i("sss","sss");
        String message = data.getString("message");
        String campaign_id = data.getString("campaignid");
        String campaign_price = data.getString("campaignprice");
        String type=data.getString("type");
        // The presence of "campaignid" alone picks the path; a campaign message without
        // "campaignprice" still goes to updateQuestion with a null price.
        if (campaign_id == null)
            Notify(getApplicationContext(), data.getString("msg_title"), message, type);
        else
            updateQuestion(getApplicationContext(), data.getString("msg_title"), message, campaign_id, campaign_price);
        // The wake lock flags turn the screen on after the notification is posted, for ten
        // seconds.
        wakeUP();
    }

    private void wakeUP() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                (PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP), "example");
        // The timed acquire releases the lock by itself after 10 * 1000 ms, so no release call is
        // needed.
        wakeLock.acquire(10 * 1000);
    }

    private void updateQuestion(Context context, String title, String message, String campaign_id, String campaign_price) {
        Intent intent = null;
        if (new LocalPreferences(context).getUser() == null) {
            intent = new Intent(context, SplashScreen.class);
        } else {
            intent = new Intent(context, SplashScreen.class);
        }
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("id", campaign_id);
        intent.putExtra("price", campaign_price);
        // NEW_TASK with CLEAR_TASK discards the app's existing task, so SplashScreen starts as the
        // only activity with the campaign extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES
                | Intent.FLAG_FROM_BACKGROUND);
        Random random = new Random();
        // Request code is 1 to 100. Intent equality ignores extras, so a repeated code finds the
        // earlier PendingIntent, and FLAG_UPDATE_CURRENT gives it this message's extras.
        int requestCode = random.nextInt(100) + 1;
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true);
        // The ticker and title always show app_name; the title argument reaches only the intent
        // extra.
        builder.setTicker(getResources().getString(R.string.app_name));
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setContentText(message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.icon);
        } else {
            builder.setSmallIcon(R.mipmap.icon);
        }

        builder.setContentIntent(contentIntent);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setOngoing(false);
        builder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // getNotification builds the notification from the builder. The fixed id 11 is shared with
        // Notify, so each new notification replaces the one before.
        notificationManager.notify(11, builder.getNotification());
    }

    private void Notify(Context context, String title, String message,String type) {
        Intent intent = null;
        if (new LocalPreferences(context).getUser() == null) {
            intent = new Intent(context, SplashScreen.class);
        } else {
            intent = new Intent(context, SplashScreen.class);
        }
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("type", type);
        // Without CLEAR_TASK, CLEAR_TOP with SINGLE_TOP hands the intent to an existing
        // SplashScreen in the task, through onNewIntent, instead of starting a fresh one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES
                | Intent.FLAG_FROM_BACKGROUND);
        Random random = new Random();
        // The same random request code as in updateQuestion; two notifications that draw the same
        // code share one PendingIntent, which carries the latest extras.
        int requestCode = random.nextInt(100) + 1;
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        // Auto-cancel removes the notification when it is tapped; it is not ongoing, so the user
        // can also swipe it away.
        builder.setAutoCancel(true);
        builder.setTicker(getResources().getString(R.string.app_name));
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setContentText(message);
        builder.setSmallIcon(R.mipmap.icon);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(false);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(11, builder.getNotification());
    }
}
