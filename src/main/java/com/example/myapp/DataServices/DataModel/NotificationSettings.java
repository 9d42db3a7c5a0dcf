/*
 * Carries four notification switches: daily summary, messages, bookmarks and visits. They are set
 * once through the constructor and read only through getters. Being Serializable, an instance can
 * be written with Java serialization.
 */
package com.example.myapp.DataServices.DataModel;

import java.io.Serializable;

public class NotificationSettings implements Serializable {
    private boolean settingDailySummary;
    private boolean settingMessageNotification;
    private boolean settingBookmarkNotification;
    private boolean settingVisitNotification;


    /**
     * Arguments come in the same order as the fields; all four are booleans, so swapped arguments
     * still compile.
     */
    public NotificationSettings(boolean settingDailySummary, boolean settingMessageNotification, boolean settingBookmarkNotification, boolean settingVisitNotification) {
        this.settingDailySummary = settingDailySummary;
        this.settingMessageNotification = settingMessageNotification;
        this.settingBookmarkNotification = settingBookmarkNotification;
        this.settingVisitNotification = settingVisitNotification;
    }

    public boolean isSettingBookmarkNotification() {
        return settingBookmarkNotification;
    }

    public boolean isSettingDailySummary() {
        return settingDailySummary;
    }

    public boolean isSettingMessageNotification() {
        return settingMessageNotification;
    }

    public boolean isSettingVisitNotification() {
        return settingVisitNotification;
    }
}
