/*
 * Handles an alarm broadcast by posting a notification and also opening ActivityNotification
 * directly. It first reads the sound, vibration, light and persistence choices from the default
 * SharedPreferences. It then copies the alarm's ID, person ID, trigger time and snooze state from
 * the broadcast extras into the activity intent. That same intent becomes the notification's tap
 * action before the notification is posted and the activity is started.
 */
package com.fenmemex.medremindplus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notifIntent = new Intent(context, ActivityNotification.class);
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TASK replaces
        // whatever task the activity had, so the alarm screen starts fresh.
        notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Get Preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean sound = preferences.getBoolean("checkboxSound", true);
        boolean vibration = preferences.getBoolean("checkboxVib", true);
        boolean light = preferences.getBoolean("checkboxLight", true);
        boolean persist = preferences.getBoolean("checkboxPersist", false);
        String tonepref = preferences.getString("soundPref", "Default");
        String vibpref = preferences.getString("PrefVib", "Default");
        String lightpref = preferences.getString("PrefLight", "Default");

        Bundle bundle = intent.getExtras();
        // Assign to variables
        int reqId = bundle.getInt("ID", 0);
        int personId = bundle.getInt("PERSONID", 0);
        int snoozed = bundle.getInt("SNOOZED", CommonMethods.NO);
        long alarmTimeMil = bundle.getLong("ALARMTIMEMIL", 0);
        notifIntent.putExtra("ID", reqId);
        notifIntent.putExtra("PERSONID", personId);
        notifIntent.putExtra("ALARMTIMEMIL", alarmTimeMil);
        // SNOOZED defaults to NO and is overwritten only when the broadcast says YES. HISTORYID is
        // forwarded only in that snoozed case.
        notifIntent.putExtra("SNOOZED", CommonMethods.NO);
        if (snoozed == CommonMethods.YES) {
            notifIntent.putExtra("SNOOZED", CommonMethods.YES);
            notifIntent.putExtra("HISTORYID", bundle.getInt("HISTORYID", 0));
        }


        // One fixed ID serves as both the PendingIntent request code and the notification ID. Each
        // new alarm therefore replaces the previous notification, and FLAG_UPDATE_CURRENT swaps in
        // this alarm's extras.
        int notificationID = 101;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                notificationID, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.appName));
        mBuilder.setContentText(context.getString(R.string.msg6));
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(R.drawable.ic_med_notif);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        mBuilder.setAutoCancel(true);

        // Bits accumulate across the preference blocks, and setDefaults is re-called with the
        // running total. For example, default sound plus default vibrate ends as DEFAULT_SOUND |
        // DEFAULT_VIBRATE.
        int defaults = 0;
        // sound preference
        if (sound) {
            if (tonepref.equals("Default")) {
                defaults = defaults | Notification.DEFAULT_SOUND;
                mBuilder.setDefaults(defaults);
            } else {
                // A non-default tone preference is treated as a sound URI string.
                mBuilder.setSound(Uri.parse(tonepref));
            }
        }
        // vibration preference
        if (vibration) {

            switch (vibpref) {
                case "Default":
                    defaults = defaults | Notification.DEFAULT_VIBRATE;
                    mBuilder.setDefaults(defaults);
                    break;
                case "Long":
                    // The pattern alternates wait and vibrate times in milliseconds: start at
                    // once, buzz 200, pause 1500, buzz 200. The short pattern uses 100, 500, 100.
                    long[] longPattern = {0, 200, 1500, 200};
                    mBuilder.setVibrate(longPattern);
                    break;
                case "Short":
                    long[] shortPattern = {0, 100, 500, 100};
                    mBuilder.setVibrate(shortPattern);
                    break;
            }
        }
        // light preference
        if (light) {
            // Each named colour flashes 100 ms on and 1000 ms off. A value matching no case leaves
            // the lights unset.
            switch (lightpref) {
                case "Default":
                    defaults = defaults | Notification.DEFAULT_LIGHTS;
                    mBuilder.setDefaults(defaults);
                    break;
                case "White":
                    mBuilder.setLights(Color.WHITE, 100, 1000);
                    break;
                case "Blue":
                    mBuilder.setLights(Color.BLUE, 100, 1000);
                    break;
                case "Red":
                    mBuilder.setLights(Color.RED, 100, 1000);
                    break;
                case "Green":
                    mBuilder.setLights(Color.GREEN, 100, 1000);
                    break;
            }
        }
        Notification notification;
        // Build notification
        if (persist) {

            notification = mBuilder.build();
            // FLAG_INSISTENT makes the notification sound repeat until the notification is
            // cancelled or opened.
            notification.flags |= Notification.FLAG_INSISTENT;
        } else {
            notification = mBuilder.build();
        }
        // The activity is started as well as notified, so the alarm screen appears without the
        // user tapping the notification.
        notificationManager.notify(notificationID, notification);
        // Start Alarm Activity
        context.startActivity(notifIntent);
    }

}
