// Stand-in for the Samsung In-App Purchase SDK's HelperDefine (com.samsung.android.sdk.iap.lib),
// which no package registry serves: the bundle keys, error codes and operation modes the app uses.
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {

    /** Keys of the purchase bundles handed to OnPaymentListener and OnGetOwnedListListener. */
    public static final String KEY_PURCHASE_ITEM_PRICE = "mItemPrice";
    public static final String KEY_CURRENCY_CODE = "mCurrencyCode";
    public static final String KEY_CURRENCY_UNIT = "mCurrencyUnit";

    /** Keys of the product bundles handed to OnGetProductsDetailsListener. */
    public static final String KEY_PRODUCT_ID = "mItemId";
    public static final String KEY_PRODUCT_PRICE = "mItemPrice";
    public static final String KEY_PRODUCT_PRICE_CURRENCY = "mCurrencyCode";

    /** The store could not be reached or set up. */
    public static final int IAP_ERROR_INITIALIZATION = -1000;

    /** How the store treats payments: real charges, test charges, or test failures. */
    public enum OperationMode {
        OPERATION_MODE_PRODUCTION,
        OPERATION_MODE_TEST,
        OPERATION_MODE_TEST_FAILURE
    }
}
