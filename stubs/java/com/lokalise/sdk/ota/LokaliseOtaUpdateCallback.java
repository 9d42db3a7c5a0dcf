// Stand-in for the Lokalise Android SDK (not served by any registry): the listener of over-the-air
// translation updates.
package com.lokalise.sdk.ota;

public interface LokaliseOtaUpdateCallback {
    void onUpdated(long oldBundleVersion, long newBundleVersion);

    void onUpdateFailed(LokaliseOtaUpdateErrorType errorType);

    void onUpdateFailedNotEnoughSpace();

    void onUpdateNotNeeded();
}
