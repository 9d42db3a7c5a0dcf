// Stand-in for the Lokalise Android SDK (not served by any registry): why an over-the-air update failed.
package com.lokalise.sdk.ota;

public enum LokaliseOtaUpdateErrorType {
    NOT_INITIALIZED,
    NETWORK_ERROR,
    BAD_RESPONSE
}
