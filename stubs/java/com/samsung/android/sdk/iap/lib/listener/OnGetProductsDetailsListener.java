// Stand-in for the Samsung In-App Purchase SDK's product-details listener (not served by any registry).
package com.samsung.android.sdk.iap.lib.listener;

import android.os.Bundle;

import java.util.ArrayList;

public interface OnGetProductsDetailsListener {
    void onSuccess(ArrayList<Bundle> productList, String groupId);

    void onFailure(int errorCode, String errorString);
}
