// Stand-in for the Samsung In-App Purchase SDK's IapHelper (com.samsung.android.sdk.iap.lib), which
// no package registry serves. It is a billing service without a store behind it: every request is
// answered on the main thread with a failure, so nothing is ever sold or owned (the app stays unpaid).
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;

public class IapHelper {

    private static final String NO_STORE = "Samsung in-app purchase is not available on this device";

    private static IapHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HelperDefine.OperationMode operationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    private IapHelper() {
    }

    /** One helper serves the whole process; the context is not kept. */
    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        if (mode != null) {
            operationMode = mode;
        }
    }

    public HelperDefine.OperationMode getOperationMode() {
        return operationMode;
    }

    /** Asks for the details of the comma-separated products (all products when empty). */
    public boolean getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
        if (listener == null) {
            return false;
        }
        mainHandler.post(() -> listener.onFailure(HelperDefine.IAP_ERROR_INITIALIZATION, NO_STORE));
        return true;
    }

    /** Starts the purchase of one item; the answer comes through the listener. */
    public boolean startPayment(String itemId, String passThroughParam, OnPaymentListener listener, int openType) {
        if (listener == null || itemId == null || itemId.isEmpty()) {
            return false;
        }
        mainHandler.post(() -> listener.onFailure(HelperDefine.IAP_ERROR_INITIALIZATION, NO_STORE, null));
        return true;
    }

    /** Asks for the items of the given type ("item", "subscription", "all") the user owns. */
    public boolean getOwnedList(String productType, OnGetOwnedListListener listener) {
        if (listener == null) {
            return false;
        }
        mainHandler.post(() -> listener.onFailure(HelperDefine.IAP_ERROR_INITIALIZATION, NO_STORE));
        return true;
    }
}
