// Stand-in for the Samsung In-App Purchase SDK's payment listener (not served by any registry).
package com.samsung.android.sdk.iap.lib.listener;

import android.os.Bundle;

public interface OnPaymentListener {
    void onSuccess(Bundle purchaseInfo);

    void onFailure(int errorCode, String errorString, Bundle extraInfo);
}
