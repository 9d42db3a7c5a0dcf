/*
 * When run, asks the activity to request the post-notification permission with the DELAYED prompt
 * origin, but only if the activity is resumed at that moment.
 */
package com.example.myapp;

import com.example.myapp.Analytics.AnalyticsService;

class ResumeCheckRunnable implements Runnable {
	final MainActivity activity;

	ResumeCheckRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isResumed()) {
			activity.requestPostNotificationPermission(AnalyticsService.PermissionPromptOrigin.DELAYED);
		}
	}
}
