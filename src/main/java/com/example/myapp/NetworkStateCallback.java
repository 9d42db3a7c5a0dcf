/*
 * Network callback that forwards availability changes to the activity's handleConnectionState on
 * the main thread. When onAvailable fires but the app still reports no usable network, it checks
 * again after 1 s and, if still unavailable, once more 9 s later, about 10 s after the event in
 * total. Losing a network reports false at once.
 */
package com.example.myapp;

import app.util.AppUtils;
import app.util.Logger;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
	final MainActivity activity;

	NetworkStateCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAvailable(Network network) {

		// If neither delayed check finds a usable network, this callback reports nothing.
		if (!AppUtils.isNetworkAvailable()) {
			// the connection may not be usable yet, so check again after a delay and once more after a longer one
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				if (AppUtils.isNetworkAvailable()) {
					Logger.log("MainActivity", "connectionDebug networkCallback onAvailable delayed");
					activity.handleConnectionState(true, true);
				} else {
					Logger.log("MainActivity", "connectionDebug networkCallback onAvailable delayed false positive!");

					new Handler(Looper.getMainLooper()).postDelayed(() -> {
						if (AppUtils.isNetworkAvailable()) {
							Logger.log("MainActivity", "connectionDebug networkCallback onAvailable very delayed");
							activity.handleConnectionState(true, true);
						}
					}, 9000);
				}
			}, 1000);

		} else {
			Logger.log("MainActivity", "connectionDebug networkCallback onAvailable");
			activity.runOnUiThread(() -> activity.handleConnectionState(true, true));
		}
	}

	@Override
	public void onLost(Network network) {
		activity.runOnUiThread(() -> activity.handleConnectionState(false, true));
	}
}
