// Stand-in for the Samsung install referrer library (com.samsung.android.sdk.sinstallreferrer),
// which no package registry serves: the connection listener.
package com.samsung.android.sdk.sinstallreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
