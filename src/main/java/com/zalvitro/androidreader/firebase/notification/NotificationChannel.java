/*
 * Defines four notification channel kinds: default and high priority, each with a silent variant.
 * Each constant bundles string resource ids for the channel id, name and description, plus a
 * literal channel id string and a sound name. The getters expose these values, and the importance
 * level is derived from the constant itself rather than stored.
 */
package com.zalvitro.androidreader.firebase.notification;

import android.app.NotificationManager;

import androidx.annotation.StringRes;

import air.com.yudu.ReaderAIR3056267.R;

public enum NotificationChannel {

    DEFAULT(R.string.notification_channel_id_default,
            R.string.notification_channel_name,
            R.string.notification_channel_description,
            "defaultNotificationChannelId","defaultsound"),
    HIGH(R.string.notification_channel_id_high_priority,
            R.string.notification_channel_name_high_priority,
            R.string.notification_channel_description_high_priority,
            "highPriorityNotificationChannelId","highprioritysound"),
    DEFAULT_SILENT(R.string.notification_channel_id_default_silent,
            R.string.notification_channel_name_default_silent,
            R.string.notification_channel_description_default_silent,
            "silentdefaultNotificationChannelId",null),
    HIGH_SILENT(R.string.notification_channel_id_high_priority_silent,
            R.string.notification_channel_name_high_priority_silent,
            R.string.notification_channel_description_high_priority_silent,
            "silenthighPriorityNotificationChannelId",null);

    private final int idRes;
    private final int nameRes;
    private final int descriptionRes;
    /**
     * This literal id is held separately from the string resource that idRes refers to.
     */
    private final String channelId;
    private final String sound;

    NotificationChannel(@StringRes final int idRes, @StringRes final int nameRes,
                        @StringRes final int descriptionRes, String channelId, String sound) {
        this.idRes = idRes;
        this.channelId=channelId;
        this.nameRes = nameRes;
        this.descriptionRes = descriptionRes;
        this.sound=sound;
    }

    @StringRes
    public int getDescriptionRes() { return descriptionRes; }

    @StringRes
    public int getIdRes() { return idRes; }

    @StringRes
    public int getNameRes() { return nameRes; }

    /**
     * Both high-priority constants map to IMPORTANCE_HIGH whether or not they are silent, so
     * HIGH_SILENT still gets IMPORTANCE_HIGH. DEFAULT and DEFAULT_SILENT fall through to
     * IMPORTANCE_DEFAULT, and so would any constant added later.
     */
    public int getImportance() {
        switch (this) {
            case HIGH:
            case HIGH_SILENT:
                return NotificationManager.IMPORTANCE_HIGH;
            default:
                return NotificationManager.IMPORTANCE_DEFAULT;
        }
    }

    public String getChannelId() {
        return channelId;
    }

    public String getSound() {
        return sound;
    }
}
