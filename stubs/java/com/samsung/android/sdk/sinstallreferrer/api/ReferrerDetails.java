// Stand-in for the Samsung install referrer library's ReferrerDetails (not served by any registry):
// the referrer string and the click / install-begin times the Galaxy Store reported.
package com.samsung.android.sdk.sinstallreferrer.api;

import android.os.Bundle;

public class ReferrerDetails {

    static final String KEY_INSTALL_REFERRER = "install_referrer";
    static final String KEY_REFERRER_CLICK_TIMESTAMP = "referrer_click_timestamp_seconds";
    static final String KEY_INSTALL_BEGIN_TIMESTAMP = "install_begin_timestamp_seconds";

    private final Bundle details;

    public ReferrerDetails(Bundle details) {
        this.details = details != null ? details : new Bundle();
    }

    public String getInstallReferrer() {
        return details.getString(KEY_INSTALL_REFERRER);
    }

    public long getReferrerClickTimestampSeconds() {
        return details.getLong(KEY_REFERRER_CLICK_TIMESTAMP);
    }

    public long getInstallBeginTimestampSeconds() {
        return details.getLong(KEY_INSTALL_BEGIN_TIMESTAMP);
    }
}
