package com.example.myapp.DataServices;

import app.util.AppUtils;

import com.example.myapp.DataServices.DataModel.UserProfile;

/**
 * The app's version line shown at the end of the settings page, as the feedback mail states it.
 */
public class AppInfo {

    /**
     * The version line; with withAccount the help-request id (the own slug) follows when known.
     */
    public String getInfoText(boolean withAccount) {
        StringBuilder text = new StringBuilder(AppUtils.getFormattedVersionString());
        UserProfile user = DataCachingManager.getInstance().getCurrentUser();
        if (withAccount && user != null && user.getSlug() != null && !user.getSlug().isEmpty()) {
            text.append("\nHelp-request-ID: ").append(user.getSlug());
        }
        return text.toString();
    }
}
