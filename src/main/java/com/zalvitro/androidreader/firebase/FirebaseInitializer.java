/*
 * Starts Firebase if the app has a configuration. On API 26 and above it then registers one
 * Android notification channel for each NotificationChannel constant. Each channel takes its id,
 * name and description from string resources and an optional sound from res/raw.
 */
package com.zalvitro.androidreader.firebase;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.zalvitro.androidreader.firebase.notification.NotificationChannel;
import com.zalvitro.androidreader.utils.Logger;

public class FirebaseInitializer {

    public static void initialize(Context context) {
        // initializeApp returns null when no default Firebase options are found; channel setup
        // continues anyway.
        if (FirebaseApp.initializeApp(context) == null)
            Logger.info("FirebaseInitializer", "No Firebase configuration found; Firebase not initialized.");
        // Notification channels exist only from API 26, so older devices stop here.
        if (Build.VERSION.SDK_INT < 26) return;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        for (NotificationChannel c : NotificationChannel.values()) {
            android.app.NotificationChannel channel = new android.app.NotificationChannel(
                    context.getString(c.getIdRes()), context.getString(c.getNameRes()), c.getImportance());
            channel.setDescription(context.getString(c.getDescriptionRes()));
            // A null sound makes the channel silent; otherwise the name is resolved as a raw
            // resource of this package.
            if (c.getSound() == null) channel.setSound(null, null);
            else channel.setSound(Uri.parse("android.resource://" + context.getPackageName()
                    + "/raw/" + c.getSound()), attributes);
            manager.createNotificationChannel(channel);
        }
    }
}
