/*
 * Listens for connectivity-change broadcasts and, on the UI thread, passes the network
 * availability at that moment to the owning activity's handleConnectionState; a broadcast with any
 * other action is only logged.
 */
package com.example.myapp;

import app.util.AppUtils;
import app.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

class ConnectivityReceiver extends BroadcastReceiver {
	final MainActivity activity;

	ConnectivityReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// getAction() is null-checked first, so an intent without an action goes to the logging
		// branch instead of throwing.
		if (intent.getAction() != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			Logger.log("MainActivity", "connectionDebug networkConnectionChangedReceiver");

			activity.runOnUiThread(() -> activity.handleConnectionState(AppUtils.isNetworkAvailable(), true));
		} else {
			Logger.log("MainActivity", "connectionDebug networkConnectionChangedReceiver else case");

		}
	}
}
