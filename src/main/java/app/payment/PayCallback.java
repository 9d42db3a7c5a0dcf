package app.payment;

import com.android.billingclient.api.Purchase;

import java.util.List;

import billing.PriceInfo;
import referrer.ReferrerInfo;

/**
 * Receives what PayManager learns from the stores (Google Play Billing, Samsung IAP) and the
 * install referrer clients. The main activity implements it and hands itself to PayManager.
 * The int "type" of a purchase is the value given with launchPurchase for its SKU (0 when the SKU
 * was not launched from this run).
 */
public interface PayCallback {

    /** Prices of the store's products, one per product id. */
    void onPricesLoaded(List<PriceInfo> prices);

    /** A purchase with a valid signature in state purchased. */
    void onPurchaseCompleted(Purchase purchase, int type, boolean fromHistory);

    /** A purchase with a valid signature that the store still holds as pending. */
    void onPurchasePending(Purchase purchase, int type, boolean fromHistory);

    /**
     * A purchase that failed; responseCode is the store's code or one of PayManager's ERROR_*
     * codes (ERROR_VERIFY_FAILED for a signature that did not verify). purchase may be null.
     */
    void onPurchaseFailed(Purchase purchase, String sku, int type, int responseCode, boolean fromHistory);

    /** The user canceled the store's purchase sheet. purchase may be null. */
    void onPurchaseCanceled(String store, Purchase purchase, String sku, int type, int responseCode, boolean fromHistory);

    /** The store consumed the purchase, so its product can be bought again. */
    void onPurchaseConsumed(Purchase purchase);

    /** The signature check could not pass; cause may be null (empty data or key). */
    void onVerificationFailed(Purchase purchase, Exception cause);

    /** The billing client could not connect; -1337 when the store gave no result at all. */
    void onBillingSetupFailed(int responseCode);

    /** The country of the user's Play account (upper case). */
    void onCountryCode(String countryCode);

    void onReferrerReceived(ReferrerInfo referrerInfo);

    /** No referrer from the store of the type (0 Google, 1 Samsung, 2 Huawei). */
    void onReferrerUnavailable(int type);

    void onError(Throwable error);
}
