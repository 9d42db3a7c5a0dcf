/*
 * Runs in-app purchases for two store backends, chosen by the strings "google" and "samsung", and
 * looks up install referrer data from three sources, chosen by type 0, 1 and 2. Callers reach one
 * shared PayManager only through the PayFacade from getFacade. For "google", PayFacade.init stores
 * the data and starts a billing connection. On success, onBillingSetupFinished asks for the
 * billing config and the product details, handleProductDetails reports prices and may start a
 * purchase query, and handlePurchases checks signatures and reports each result through
 * PayCallback. All paths share the soft activity reference, the SKU lists, the skuTypes map with
 * lastSkuPurchase, the refresh flags and the executors in serviceMap.
 */
package app.payment;

import billing.PriceInfo;
import referrer.ReferrerInfo;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.sinstallreferrer.api.ReferrerDetails;

import java.lang.ref.SoftReference;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.dorredex.lib.DebugLogger;
import net.dorredex.lib.DeviceInfo;

/**
 * One instance is the listener for every billing and referrer callback, so `this` is what gets
 * passed to startConnection, queryProductDetailsAsync, queryPurchasesAsync and
 * getBillingConfigAsync, and all results arrive back in the methods below.
 */
public class PayManager
        implements
        PurchasesUpdatedListener,
        BillingClientStateListener,
        InstallReferrerStateListener,
        com.samsung.android.sdk.sinstallreferrer.api.InstallReferrerStateListener, PurchasesResponseListener, ProductDetailsResponseListener, BillingConfigResponseListener {

    /**
     * Created on the first getFacade call and kept for the life of the process; PayFacade holds
     * the same reference.
     */
    private static PayManager m_instance;
    private static PayFacade m_facade;

    /**
     * Base64 text of an X.509 RSA public key, used by verifySignature. setData replaces it only
     * when a non-null value is passed.
     */
    private String base64PublicKey;

    /**
     * A SoftReference lets the activity be reclaimed, so getActivity and isActivityAvailable must
     * be checked before the activity is used.
     */
    private SoftReference m_activityRef;

    private final PayCallback callback;

    /**
     * Negative codes passed to onPurchaseFailed or onBillingSetupFailed when the failure happens
     * here and not in the store, so callers can tell them apart from store response codes.
     */
    public static int ERROR_LAUNCH_FAILED = -10;
    public static int ERROR_VERIFY_FAILED = -11;
    public static int ERROR_CONSUME_FAILED = -12;
    public static int ERROR_QUERY_FAILED = -13;
    public static int ERROR_SETUP_FAILED = -14;

    /**
     * Built once in initialize, with auto reconnection and pending one-time purchases enabled;
     * isBillingClientOff treats a null or not-ready client as off.
     */
    private BillingClient client;

    /**
     * The three Samsung listeners are created lazily on first use and then reused, so each store
     * call gets the same listener object.
     */
    private OnGetOwnedListListener m_ownedListener;
    private OnGetProductsDetailsListener m_detailsListener;
    private OnPaymentListener m_purchaseListener;

    /**
     * Cached product details from the last successful response; queryProductDetails replays it
     * instead of asking the store again, and launchPurchaseFlow searches it for the SKU to buy.
     */
    private List<ProductDetails> productDetailsList;
    /**
     * Both SKU lists hold the same list object the caller passed to init, because setData stores
     * the reference without copying it.
     */
    private ArrayList<String> googleSkusToSell;
    private ArrayList<String> samsungSkusToSell;
    /**
     * SKUs with a consume request in flight; added before consumeAsync and removed when
     * consumption succeeds.
     */
    private ArrayList<String> consumePurchaseSkus;
    private boolean debugFlag;

    /**
     * Executors keyed by referrer type (0, 1, 2). Key 0 is also used for billing reconnects and
     * consume retries, so endReferrerConnection(0) can shut down the executor those use too.
     */
    private final HashMap<Integer, ScheduledExecutorService> serviceMap = new HashMap<>();
    /**
     * SKU to the caller's skuType, recorded when a purchase is launched, so later purchase
     * callbacks can report the same type; unknown SKUs map to 0 in getSkuType.
     */
    private final HashMap<String, Integer> skuTypes = new HashMap<>();
    /**
     * SKU of the most recent launched purchase, used to label results that arrive without a
     * product list.
     */
    private String lastSkuPurchase;

    /**
     * Number of retries scheduled so far for each referrer type; scheduleReferrerRetry gives up
     * once the count passes 10.
     */
    private final HashMap<Integer, Integer> retryMap = new HashMap<>();

    /**
     * connecting blocks a second startConnection while one is running. reconnecting blocks a
     * second scheduled reconnect. connectionRetryDelay is the reconnect delay in seconds and grows
     * by 10 on each disconnect.
     */
    private boolean connecting;
    private boolean reconnecting;
    private long connectionRetryDelay = 0;

    /**
     * Set once setData has been called with both a profileId and a public key in the same call;
     * until then isInvalid reports every store as invalid.
     */
    private boolean initialized;

    private InstallReferrerClient installReferrerClient;
    private com.samsung.android.sdk.sinstallreferrer.api.InstallReferrerClient samsungReferrerClient;
    private com.samsung.android.sdk.sinstallreferrer.api.InstallReferrerStateListener samsungStateListener;

    private String profileId;
    private String obfuscatedAccountId;
    private String obfuscatedAccountStr;

    /**
     * Requests that a purchase query run after the next product details response; markPendingQuery
     * sets them and handleProductDetails reads and clears them.
     */
    private boolean m_productRefresh;
    private boolean m_purchasesRefresh;

    /**
     * Double-checked locking on PayFacade.class creates the manager and the facade once. The
     * callback is taken only on the first call and ignored on every later call.
     */
    public static PayFacade getFacade(PayCallback callback) {
        if (m_facade == null) {
            synchronized (PayFacade.class) {
                if (m_facade == null) {
                    if (m_instance == null)
                        m_instance = new PayManager(callback);

                    m_facade = new PayFacade(m_instance);
                }
            }
        }

        return m_facade;
    }

    private PayManager(PayCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns null when no activity was ever set or the soft reference has been cleared.
     */
    private Activity getActivity() {
        if (m_activityRef != null) {
            return (Activity) m_activityRef.get();
        }

        return null;
    }

    /**
     * Looks up the type recorded at launch for the purchase's SKU; an unknown SKU or a null
     * purchase with no lastSkuPurchase gives 0.
     */
    private int getSkuType(Purchase purchase) {
        Integer skuType = skuTypes.get(getSku(purchase));
        return skuType != null ? skuType : 0;
    }

    /**
     * Uses the first product ID of the purchase. A null purchase or an empty product list falls
     * back to lastSkuPurchase, which is how results without purchase data are tied to the last
     * launch.
     */
    private String getSku(Purchase purchase) {
        if (purchase != null && purchase.getProducts().size() > 0 && purchase.getProducts().get(0) != null)
            return purchase.getProducts().get(0);

        return lastSkuPurchase;
    }

    /**
     * Billing's Purchase is built from JSON and a signature, so a store purchase bundle is turned
     * into a JSON object of its entries; its "signature" entry is the signature. A bundle that
     * gives no valid JSON gives null.
     */
    private static Purchase toPurchase(Bundle bundle) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            for (String key : bundle.keySet()) {
                json.put(key, org.json.JSONObject.wrap(bundle.get(key)));
            }
            return new Purchase(json.toString(), bundle.getString("signature", ""));
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /**
     * Prefers a decimal string of DeviceInfo.hashLong over the stored account value and falls back
     * to the device unique id when there is no such value or the hash is 0. The result is cut to
     * 64 characters, so a 70-character id keeps its first 64. On an exception, onError is called
     * and whatever value was built before it is returned, possibly null.
     */
    private String getObfuscatedAccountId() {
        String obfuscatedAccountId = null;

        try {
            if (this.obfuscatedAccountId != null && !this.obfuscatedAccountId.isEmpty()) {
                long hashLong = net.dorredex.lib.DeviceInfo.hashLong(this.obfuscatedAccountId);

                if (hashLong != 0) {
                    obfuscatedAccountId = String.valueOf(hashLong);
                }
            }

            // fall back to the device's unique id
            if (obfuscatedAccountId == null || obfuscatedAccountId.isEmpty()) {
                obfuscatedAccountId = net.dorredex.lib.DeviceInfo.getUniqueId(getActivity(), this.debugFlag);
            }

            if (obfuscatedAccountId != null && obfuscatedAccountId.length() > 64) {
                obfuscatedAccountId = obfuscatedAccountId.substring(0, 64);
            }

            net.dorredex.lib.DebugLogger.logLong(this.debugFlag, "PayManager getObfuscatedAccountId: " + obfuscatedAccountId);
        } catch (Exception e) {
            callback.onError(e);
        }

        return obfuscatedAccountId;
    }

    /**
     * For each owned item, the bundle is turned into a Purchase and its signature is checked.
     * Verified items are reported as pending and not from history, so the caller decides how to
     * finish them. Items that fail verification are skipped here, apart from the
     * onVerificationFailed call made inside verifySignature.
     */
    private OnGetOwnedListListener getSamsungOwnedListener() {
        if (m_ownedListener == null)
            m_ownedListener = new OnGetOwnedListListener() {

                public void onSuccess(ArrayList<Bundle> purchasedList) {

                    for (int i = 0; i < purchasedList.size(); i++) {
                        Bundle instance = purchasedList.get(i);

                        Purchase purchase = toPurchase(instance);

                        boolean containsPrefix = false;
                        if (debugFlag) {
                            containsPrefix = containsPrefix(purchase, "0000");

                            DebugLogger.logLong(debugFlag, "got items: "
                                    + instance.getString(HelperDefine.KEY_PURCHASE_ITEM_PRICE)
                                    + instance.getString(HelperDefine.KEY_CURRENCY_CODE)
                                    + instance.getString(HelperDefine.KEY_CURRENCY_UNIT));
                        }

                        // The type is 5 when the SKU was launched with type 5 or, in debug only,
                        // when a product ID starts with the prefix; every other case reports 0.
                        int type = getSkuType(purchase) == 5 || containsPrefix ? 5 : 0;

                        // toPurchase returns null for a bundle that gives no valid JSON, so the
                        // null check comes before verification.
                        if (purchase != null && verifySignature(purchase)) {
                            callback.onPurchasePending(purchase, type, false);
                        }
                    }

                    DebugLogger.logLong(debugFlag, "PayManager/Samsung/PaymentDebug onSuccess  ");
                }

                @Override
                public void onFailure(int errorCode, String errorString) {
                    DebugLogger.logLong(debugFlag, "PayManager/Samsung/PaymentDebug onFailure  ");
                }
            };

        return m_ownedListener;
    }

    /**
     * Replaces samsungSkusToSell with the returned product IDs and reports one PriceInfo per
     * non-null product through onPricesLoaded.
     */
    private OnGetProductsDetailsListener getSamsungProductListener() {
        if (m_detailsListener == null)
            m_detailsListener = new OnGetProductsDetailsListener() {

                @Override
                public void onFailure(int errorCode, String errorString) {
                    DebugLogger.logLong(debugFlag, "PayManager/Samsung/PaymentDebug getProductList onFailure  ");
                }

                @Override
                public void onSuccess(ArrayList<Bundle> productList, String groupId) {

                    // Only a non-empty list whose first entry is non-null replaces the SKU list;
                    // an empty result leaves the previous list and prices as they were.
                    if (productList.size() > 0 && productList.get(0) != null) {

                        // Clearing works on the list object the caller passed to init, since
                        // setData kept that reference.
                        samsungSkusToSell.clear();
                        ArrayList<PriceInfo> priceInfos = new ArrayList<>();

                        for (int i = 0; i < productList.size(); i++) {

                            Bundle productObject = productList.get(i);

                            if (productObject != null) {

                                String productId = productObject.getString(HelperDefine.KEY_PRODUCT_ID);

                                // The price arrives as text in the bundle and is parsed to a
                                // double; the currency code is passed on unchanged.
                                double price = Double
                                        .parseDouble(productObject.getString(HelperDefine.KEY_PRODUCT_PRICE));
                                String priceCurrency = productObject.getString(HelperDefine.KEY_PRODUCT_PRICE_CURRENCY);
                                DebugLogger.logLong(debugFlag, "PayManager/Samsung/PaymentDebug onquerySkuDetailsResponse. productId: "
                                        + productId + " price: " + price + priceCurrency);

                                priceInfos.add(new PriceInfo("samsung",
                                        productId,
                                        priceCurrency,
                                        price));

                                samsungSkusToSell.add(productId);
                            }

                        }

                        callback.onPricesLoaded(priceInfos);
                    } else {
                        DebugLogger.logLong(debugFlag,
                                "PayManager/Samsung/PaymentDebug getProductList onSuccess (productList != null) ");
                    }
                }
            };

        return m_detailsListener;
    }

    /**
     * Listener that's called when payment is finished
     */

    private OnPaymentListener getSamsungPaymentListener() {
        if (m_purchaseListener == null)
            m_purchaseListener = new OnPaymentListener() {
                @Override
                public void onSuccess(Bundle purchasedInfo) {
                    Purchase purchase = toPurchase(purchasedInfo);

                    boolean containsPrefix = false;
                    if (debugFlag) {
                        containsPrefix = containsPrefix(purchase, "0000");
                        DebugLogger.logLong(debugFlag, "PayManager/Samsung/PaymentDebug Purchase Successful:");
                        DebugLogger.logLong(debugFlag, "PayManager/Samsung/PaymentDebug payment logic handling..");

                        DebugLogger.logLong(debugFlag, "got items: "
                                + purchasedInfo.getString(HelperDefine.KEY_PURCHASE_ITEM_PRICE)
                                + purchasedInfo.getString(HelperDefine.KEY_CURRENCY_CODE)
                                + purchasedInfo.getString(HelperDefine.KEY_CURRENCY_UNIT));
                    }

                    // check signature

                    int type = getSkuType(purchase) == 5 || containsPrefix ? 5 : 0;

                    if (verifySignature(purchase)) {
                        callback.onPurchaseCompleted(purchase, type, false);
                    } else {
                        // getSkuType(null) looks up the type of lastSkuPurchase, the SKU this
                        // payment was started for.
                        callback.onPurchaseFailed(purchase,
                                getSku(purchase),
                                getSkuType(null),
                                ERROR_VERIFY_FAILED,
                                false);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorString, Bundle datoFromInicoming) {
                    DebugLogger.logLong(debugFlag, "PayManager/Samsung/PaymentDebug If you get failure event during initialization of IAP, Please check detail about errorcode. "
                            + errorCode + ", String: " + errorString);
                    // No purchase data comes with a failure, so it is reported against
                    // lastSkuPurchase with type 0 and the store's own error code.
                    callback.onPurchaseFailed(null,
                            lastSkuPurchase,
                            0,
                            errorCode,
                            false);
                }
            };

        return m_purchaseListener;
    }

    /**
     * Builds the JSON once and caches it. It stays null until a profileId is known and is not
     * rebuilt when profileId changes later. The JSON has two fields: the device unique id cut to
     * 64 characters, and the profile id.
     */
    private String getObfuscatedAccountString() {
        if (obfuscatedAccountStr == null && profileId != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                ObjectNode node = mapper.createObjectNode();

                String uniqueId = net.dorredex.lib.DeviceInfo.getUniqueId(getActivity(), this.debugFlag);

                if (uniqueId != null && uniqueId.length() > 64) {
                    uniqueId = uniqueId.substring(0, 64);
                }

                node.put("obfuscatedExternalAccountId", uniqueId);
                node.put("obfuscatedExternalProfileId", this.profileId);
                obfuscatedAccountStr = node.toString();
            } catch (Exception e) {
                callback.onError(e);
            }
        }

        return obfuscatedAccountStr;
    }

    /**
     * True when the client is missing or not ready, when no Google SKU list was given, or when
     * setData never completed initialization.
     */
    private boolean isBillingClientOff() {
        return isInvalid("google");
    }

    /**
     * Only response code -1 starts a new initialization, using the stored activity, SKUs, profile
     * and key with forceClientUpdate set. The return value is initialize's, so true means a
     * connection was started or is already running.
     */
    private boolean checkInitializationFailed(int responseCode) {
        if (responseCode == -1) {
            return initialize("google",
                    getActivity(),
                    googleSkusToSell, this.profileId,
                    base64PublicKey,
                    this.debugFlag,
                    true);
        }

        return false;
    }

    /**
     * Store strings other than "google" and "samsung" are invalid only while initialized is false.
     */
    private boolean isInvalid(String store) {
        boolean invalid = false;

        if ("google".equals(store)) {
            if ((client == null || !client.isReady()) || googleSkusToSell == null) {
                invalid = true;
            }
        }

        if ("samsung".equals(store)) {
            if (samsungSkusToSell == null) {
                invalid = true;
            }
        }

        if (!initialized) {
            invalid = true;
        }

        return invalid;
    }

    /**
     * Stores the data first, so a call with an empty SKU list still updates the activity, profile,
     * key and debug flag. For "google" it returns true when startConnection was called now or a
     * connection is already in progress. It returns false when nothing was started or an exception
     * was reported.
     */
    private boolean initialize(String store,
                               Activity activity,
                               ArrayList<String> skuToSell,
                               String profileId,
                               String base64PublicKey,
                               boolean debugFlag,
                               boolean forceClientUpdate) {
        try {
            setData(store, activity, skuToSell, profileId, base64PublicKey, debugFlag);

            DebugLogger.logLong(this.debugFlag, "PayManager init.");
            try {
                if (skuToSell != null && !skuToSell.isEmpty()) {
                    if ("google".equals(store)) {

                        // The client is built once and reused; later calls, including forced ones,
                        // only reconnect it.
                        if (client == null)
                            client = BillingClient.newBuilder(activity)
                                    .setListener(this)
                                    .enableAutoServiceReconnection()
                                    .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                                            .enableOneTimeProducts()
                                            .build())
                                    .build();

                        DebugLogger.logLong(this.debugFlag, "PayManager init. startConnection. isReady? " + client.isReady() + " restart? " + forceClientUpdate);
                        // Skips reconnecting when a connection is flagged, the client is ready,
                        // details are cached and no restart was asked for.
                        if (connecting && client.isReady() && !forceClientUpdate && productDetailsList != null) {
                            return false;
                        }

                        // connecting is cleared only in onBillingSetupFinished and
                        // onBillingServiceDisconnected, so until one of them runs, repeated init
                        // calls don't start a second connection.
                        if (!connecting) {
                            connecting = true;
                            client.startConnection(this);
                        }

                        return true;
                    } else if ("samsung".equals(store)) {

                        // The Samsung product request is passed an empty string; its result
                        // arrives in getSamsungProductListener, and this path returns false.
                        IapHelper.getInstance(getActivity())
                                .getProductsDetails("", getSamsungProductListener());

                        return false;
                    }
                }

                return false;
            } catch (Exception ex) {
                callback.onError(ex);
                return false;
            }
        } catch (Exception e) {
            callback.onError(e);
        }
        return false;
    }

    /**
     * Builds the Samsung referrer listener once. The setup result follows the same retry and end
     * rules as onInstallReferrerSetupFinished, using referrer type 2.
     */
    private void initSamsungStateListener() {
        if (samsungStateListener == null) {
            samsungStateListener = new com.samsung.android.sdk.sinstallreferrer.api.InstallReferrerStateListener() {

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    DebugLogger.logLong(debugFlag, "PayManager onInstallReferrerServiceDisconnected Samsung.");
                    try {
                        samsungReferrerClient.endConnection();
                    } catch (Throwable t) {
                        if (debugFlag) {
                            t.printStackTrace();
                        }
                    }
                }

                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    DebugLogger.logLong(debugFlag,
                            "PayManager onInstallReferrerSetupFinished Samsung. responseCode: " + responseCode);

                    boolean retry = false;
                    boolean connected = false;
                    // 0 reports the referrer; -1 and 1 schedule a retry; any other code ends the
                    // connection and reports the referrer as unavailable.
                    switch (responseCode) {
                        case 0:
                            try {
                                ReferrerDetails response = samsungReferrerClient.getInstallReferrer();

                                ReferrerInfo referrerInfo = new ReferrerInfo(response);
                                callback.onReferrerReceived(referrerInfo);
                                connected = true;
                            } catch (Exception e) {
                                retry = true;
                                callback.onError(e);
                            }
                            break;
                        case -1:
                        case 1:
                            // Service is not available. Retry later.
                            retry = true;
                            break;
                    }

                    if (retry) {
                        scheduleReferrerRetry(2);
                    } else {
                        endReferrerConnection(2);

                        if (!connected) {
                            callback.onReferrerUnavailable(2);
                        }
                    }
                }
            };
        }
    }

    /**
     * Requires a live activity that is neither finishing nor destroyed and whose window already
     * has a decor view, since the billing flow and the referrer clients need an attached activity.
     */
    private boolean isActivityAvailable() {
        return m_activityRef != null &&
                m_activityRef.get() != null &&
                !((Activity) m_activityRef.get()).isFinishing() &&
                !((Activity) m_activityRef.get()).isDestroyed() &&
                ((Activity) m_activityRef.get()).getWindow() != null &&
                ((Activity) m_activityRef.get()).getWindow().peekDecorView() != null;
    }

    /**
     * Builds billing params for one product with the account id and profile id and launches the
     * flow on the current activity. A non-zero launch response is reported as ERROR_LAUNCH_FAILED,
     * but the SKU and type are still recorded and true is returned. False means no client, no
     * details or no usable activity.
     */
    private boolean launchBillingFlow(ProductDetails
                                              productDetails,
                                      int skuType) {

        try {
            if (this.client != null && productDetails != null && isActivityAvailable()) {
                DebugLogger.logLong(debugFlag, "PayManager launchBillingFlow. SKU: " + productDetails.getProductId());

                ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                BillingFlowParams.ProductDetailsParams paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();

                productDetailsParamsList.add(paramsBuilder);

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(getObfuscatedAccountId())
                        .setObfuscatedProfileId(this.profileId).build();

                BillingResult response;

                /*
                 * Assume you've gotten an <Activity> variable
                 * that refers to the foreground entity:
                 */
                response = this.client.launchBillingFlow(getActivity(), billingFlowParams);

                DebugLogger.logLong(debugFlag, "PayManager launchBillingFlow. responseCode: " + response.getResponseCode());

                if (response.getResponseCode() != 0) {
                    callback.onPurchaseFailed(null,
                            productDetails.getProductId(),
                            skuType,
                            ERROR_LAUNCH_FAILED,
                            false);
                }

                // Recording the SKU and type lets later purchase callbacks that carry no product
                // list be labelled through getSku(null) and getSkuType(null).
                lastSkuPurchase = productDetails.getProductId();
                skuTypes.put(lastSkuPurchase, skuType);

                return true;
            }
        } catch (Exception e) {
            callback.onError(e);
        }

        return false;
    }

    /**
     * For "google" the SKU must be in the cached product details, so buying before details have
     * loaded returns false. For "samsung" the payment starts directly, and the SKU is recorded
     * only when startPayment accepts it.
     */
    private boolean launchPurchaseFlow(String skuToBuy,
                                       int skuType,
                                       String store,
                                       int openType) {

        try {
            DebugLogger.logLong(debugFlag, "PayManager launchBillingFlow. skuToBuy: " + skuToBuy + " type: " + store);

            if ("google".equals(store)) {

                if (!isBillingClientOff() && productDetailsList != null &&
                        productDetailsList.size() > 0 && productDetailsList.get(0) != null) {

                    for (int i = 0; i < productDetailsList.size(); i++) {
                        ProductDetails skuDetails = productDetailsList.get(i);

                        if (skuToBuy.equals(skuDetails.getProductId())) {
                            return launchBillingFlow(productDetailsList.get(i), skuType);
                        }
                    }
                }
            } else if ("samsung".equals(store)) {
                if (IapHelper.getInstance(getActivity()).startPayment(skuToBuy,
                        getObfuscatedAccountString(),
                        getSamsungPaymentListener(),
                        openType)) {
                    lastSkuPurchase = skuToBuy;
                    skuTypes.put(lastSkuPurchase, skuType);
                    return true;
                }
            }
        } catch (Exception e) {
            callback.onError(e);
        }

        return false;
    }

    /**
     * Returns true on every path. When the client is off, no Google SKUs are set, or an exception
     * occurs, both refresh flags are cleared, so a purchase query postponed by markPendingQuery is
     * dropped.
     */
    private boolean queryProductDetails() {
        try {
            DebugLogger.logLong(debugFlag, "PayManager queryProductDetailsAsync.");
            if (isBillingClientOff()) {
                m_productRefresh = false;
                m_purchasesRefresh = false;
            } else {
                if (googleSkusToSell != null && googleSkusToSell.size() > 0) {
                    if (productDetailsList != null && productDetailsList.size() > 0 && productDetailsList.get(0) != null) {
                        DebugLogger.logLong(debugFlag, "PayManager queryProductDetailsAsync. using cached list.");

                        // The cached list is replayed through handleProductDetails with a BillingResult
                        // built with response code 0. Prices are reported again and any pending purchase query
                        // runs without a new request to the store.
                        handleProductDetails(BillingResult.newBuilder()
                                .setResponseCode(0)
                                .build(), productDetailsList);
                    } else {
                        // Every configured SKU is requested as an in-app product; the response
                        // arrives in onProductDetailsResponse.
                        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();

                        for (int i = 0; i < googleSkusToSell.size(); i++) {

                            productList.add(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(googleSkusToSell.get(i))
                                    .setProductType("inapp")
                                    .build());

                        }

                        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

                        client.queryProductDetailsAsync(params, this);
                    }
                } else {
                    m_productRefresh = false;
                    m_purchasesRefresh = false;
                }
            }
        } catch (Exception e) {
            callback.onError(e);
            m_productRefresh = false;
            m_purchasesRefresh = false;
        }

        return true;
    }

    /**
     * Runs the purchase query for the store at once.
     */
    private void queuePurchaseQuery(String store, boolean refresh) {
        queryPurchases(store);
    }

    /**
     * Postpones a Google purchase query until product details arrive. refresh only ever turns
     * m_productRefresh on here, and handleProductDetails clears both flags.
     */
    private void markPendingQuery(String store, boolean refresh) {
        if ("google".equals(store)) {
            if (refresh)
                m_productRefresh = refresh;

            m_purchasesRefresh = true;
        } else if ("samsung".equals(store)) {

        }
    }

    /**
     * The Google result arrives in onQueryPurchasesResponse. When the client is off, nothing is
     * sent and m_purchasesRefresh keeps its value. The Samsung owned list is delivered to
     * getSamsungOwnedListener.
     */
    private void queryPurchases(String store) {
        try {
            DebugLogger.logLong(debugFlag, "PayManager queryPurchasesAsync.");
            if ("google".equals(store)) {
                if (!isBillingClientOff()) {
                    QueryPurchasesParams queryPurchasesParams =
                            QueryPurchasesParams.newBuilder()
                                    .setProductType("inapp")
                                    .build();

                    client.queryPurchasesAsync(queryPurchasesParams, this);

                    m_purchasesRefresh = false;
                }
            } else if ("samsung".equals(store)) {
                if (!IapHelper.getInstance(getActivity())
                        .getOwnedList("item",
                                getSamsungOwnedListener())) {
                    DebugLogger.logLong(debugFlag, "PayManager/Samsung/PaymentDebug getOwnedList not executed.");
                    return;
                }
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Each call schedules another start of the given referrer client every 3 seconds on that
     * type's executor and raises the count. Starting from 0, calls with counts 0 through 10
     * schedule, which makes 11 schedules, and the twelfth call sees 11 > 10, ends the connection
     * and reports the referrer as unavailable.
     */
    private void scheduleReferrerRetry(int type) {
        retryMap.putIfAbsent(type, 0);
        Integer retriesValue = retryMap.get(type);
        Integer retries = retriesValue != null ? retriesValue : 0;

        if (retries > 10) {
            endReferrerConnection(type);
            callback.onReferrerUnavailable(type);
            return;
        }

        ScheduledExecutorService service = serviceMap.get(type);

        // A shut-down executor can't take new tasks, so a fresh single-thread executor replaces it
        // in serviceMap.
        if (service == null || service.isShutdown() || service.isTerminated()) {
            service = Executors.newSingleThreadScheduledExecutor();
            serviceMap.put(type, service);
        }

        final ScheduledExecutorService finalService = service;

        DebugLogger.logLong(debugFlag,
                "PayManager retryConnectionInstallReferrerClient. scheduleWithFixedDelay");

        // if this happens, call start with the same type
        finalService.scheduleWithFixedDelay(() ->
                        startReferrerClient(null, type, debugFlag),
                3000L,
                3000L,
                TimeUnit.MILLISECONDS);

        this.retryMap.put(type, retries + 1);
    }

    /**
     * Replaces the reference only for a non-null activity that differs from the stored one or when
     * the stored one is gone.
     */
    private void setActivity(Activity activity) {
        if (activity != null && (m_activityRef == null || m_activityRef.get() == null ||
                !((Activity) m_activityRef.get()).equals(activity)))
            m_activityRef = new SoftReference(activity);
    }

    /**
     * Only non-null values overwrite stored fields, and the debug flag can be turned on but never
     * off, so later init calls can omit data that was already given.
     */
    private void setData(String store, Activity activity, ArrayList<String> skuToSell,
                         String profileId, String base64PublicKey, boolean debugFlag) {

        if (debugFlag) {
            this.debugFlag = true;
        }

        setActivity(activity);

        if (profileId != null) {
            this.profileId = profileId;
        }

        if (skuToSell != null) {
            if ("google".equals(store)) {
                googleSkusToSell = skuToSell;
            } else if ("samsung".equals(store)) {
                samsungSkusToSell = skuToSell;
            }
        }

        if (base64PublicKey != null) {
            this.base64PublicKey = base64PublicKey;
        }

        // The check uses this call's parameters, not the stored fields. A call with only a
        // profileId followed by one with only a key leaves initialized false.
        if (!initialized) {
            if (profileId != null && base64PublicKey != null) {
                initialized = true;
            }
        }
    }

    /**
     * Returns true only for a valid signature, or in debug mode for a SKU starting with
     * "android.test". Every false result calls onVerificationFailed: with a NullPointerException
     * for a null purchase, with null when a value is empty or the signature doesn't match, and
     * with the exception when decoding or verifying throws.
     */
    private boolean verifySignature(Purchase purchase) {
        try {
            if (purchase == null) {
                DebugLogger.logLong(debugFlag, "PayManager verifyPurchase. purchase null!");
                callback.onVerificationFailed(purchase, new NullPointerException("Purchase was null"));
                return false;
            }

            if (debugFlag && containsPrefix(purchase, "android.test")) {
                return true;
            }

            // An empty value from getOriginalJson() or getSignature(), or an empty key, fails verification without an
            // exception. In that case onVerificationFailed receives null as its cause.
            if (TextUtils.isEmpty(purchase.getOriginalJson())) {
                DebugLogger.logLong(debugFlag, "PayManager verifyPurchase. getOriginalJson empty.");
            } else if (TextUtils.isEmpty(purchase.getSignature())) {
                DebugLogger.logLong(debugFlag, "PayManager verifyPurchase. getSignature empty.");
            } else if (TextUtils.isEmpty(base64PublicKey)) {
                DebugLogger.logLong(debugFlag, "PayManager verifyPurchase. base64PublicKey empty.");
            } else {
                // The key is Base64 text of an X.509 public key. The signature from getSignature() is checked
                // with SHA1withRSA over the bytes of getOriginalJson().
                byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);

                PublicKey pubKey =
                        KeyFactory.getInstance("RSA")
                                .generatePublic(new X509EncodedKeySpec(decodedKey));

                Signature sig = Signature.getInstance("SHA1withRSA");
                sig.initVerify(pubKey);
                sig.update(purchase.getOriginalJson().getBytes());

                if (sig.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT))) {
                    DebugLogger.logLong(debugFlag, "PayManager verifyPurchase. successful :)");
                    return true;
                } else {
                    DebugLogger.logLong(debugFlag, "PayManager verifyPurchase. failed to verify signature!");
                }
            }

            callback.onVerificationFailed(purchase, null);
            return false;

        } catch (Exception e) {
            callback.onVerificationFailed(purchase, e);
            return false;
        }
    }

    /**
     * Type 0 uses the Play install referrer client, type 1 queries a content provider directly,
     * and type 2 uses the Samsung referrer client; any other type does nothing. A null activity
     * keeps the stored one, which is how scheduled retries call this.
     */
    private void startReferrerClient(Activity activity, int type, boolean debugFlag) {
        try {
            if (debugFlag)
                this.debugFlag = debugFlag;

            setActivity(activity);

            DebugLogger.logLong(debugFlag, "PayManager startReferrerClient. type: " + type);

            // The client is built once from the application context, and only while an activity is
            // usable; otherwise nothing starts.
            if (type == 0) {
                if (installReferrerClient == null && isActivityAvailable()) {
                    installReferrerClient = InstallReferrerClient.newBuilder(getActivity().getApplicationContext()).build();
                }

                if (installReferrerClient != null)
                    installReferrerClient.startConnection(this);

            } else if (type == 1) {
                try {
                    if (!isActivityAvailable()) return;

                    ContentResolver resolver = getActivity().getContentResolver();
                    // 设置查询条件。
                    String[] selection = new String[]{getActivity().getPackageName()};

                    String referrer = null;
                    long enterTime = 0;
                    long installedTime = 0;
                    long downloadTime = 0;

                    // The app's package name is passed as the selection arguments with a null
                    // selection. Column 5 is read as the referrer, columns 1 to 3 as enter,
                    // install and download times, and column 4 as a track id in debug logs.
                    Uri referrerUri = Uri.parse("content://com.huawei.appmarket.commondata/item/5");
                    Cursor cursor = resolver.query(referrerUri, null, null, selection, null);

                    if (cursor != null) {
                        cursor.moveToFirst();

                        referrer = cursor.getString(5);
                        try {
                            // Each time column is parsed on its own, so a missing or non-numeric
                            // value leaves that time at 0 without affecting the others.
                            enterTime = Long.parseLong(cursor.getString(1));
                        } catch (Throwable t) {
                            if (debugFlag) {
                                t.printStackTrace();
                            }
                        }

                        try {
                            installedTime = Long.parseLong(cursor.getString(2));
                        } catch (Throwable t) {
                            if (debugFlag) {
                                t.printStackTrace();
                            }
                        }

                        try {
                            downloadTime = Long.parseLong(cursor.getString(3));
                        } catch (Throwable t) {
                            if (debugFlag) {
                                t.printStackTrace();
                            }
                        }

                        if (debugFlag) {
                            try {
                                DebugLogger.logLong(debugFlag,
                                        "PayManager/PublisherSwitchDebug referrer=" + referrer);
                                DebugLogger.logLong(debugFlag,
                                        "PayManager/PublisherSwitchDebug enter AppGallery time = " + enterTime);
                                DebugLogger.logLong(debugFlag,
                                        "PayManager/PublisherSwitchDebug installed time = " + installedTime);
                                DebugLogger.logLong(debugFlag,
                                        "PayManager/PublisherSwitchDebug download time = " + downloadTime);
                                DebugLogger.logLong(debugFlag,
                                        "PayManager/PublisherSwitchDebug track id = " + cursor.getString(4));
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }

                        // An empty referrer is still reported when the enter or install time is
                        // positive; only when both are 0 is the type 1 referrer reported as
                        // unavailable.
                        if (referrer == null || referrer.length() <= 0) {
                            if (enterTime > 0 || installedTime > 0) {
                                com.huawei.hms.ads.installreferrer.api.ReferrerDetails referrerResponse =
                                        new com.huawei.hms.ads.installreferrer.api.ReferrerDetails(referrer, enterTime, installedTime);
                                ReferrerInfo referrerInfo = new ReferrerInfo(referrerResponse);
                                referrerInfo.setDownloadTime(downloadTime);

                                callback.onReferrerReceived(referrerInfo);
                            } else {
                                callback.onReferrerUnavailable(1);
                            }
                        } else {
                            com.huawei.hms.ads.installreferrer.api.ReferrerDetails referrerResponse =
                                    new com.huawei.hms.ads.installreferrer.api.ReferrerDetails(referrer, enterTime, installedTime);

                            ReferrerInfo referrerInfo = new ReferrerInfo(referrerResponse);
                            referrerInfo.setDownloadTime(downloadTime);

                            callback.onReferrerReceived(referrerInfo);
                        }

                        // The cursor is closed after the callbacks have run; a query that returns
                        // no cursor reports type 1 as unavailable.
                        try {
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        } catch (Throwable t) {
                            if (debugFlag) {
                                t.printStackTrace();
                            }
                        }
                    } else {
                        callback.onReferrerUnavailable(
                                1);
                    }
                } catch (Throwable e) {
                    callback.onError(e);

                    callback.onReferrerUnavailable(1);
                }
            } else if (type == 2) {

                if (samsungReferrerClient == null && isActivityAvailable()) {
                    samsungReferrerClient = com.samsung.android.sdk.sinstallreferrer.api.InstallReferrerClient
                            .newBuilder(getActivity().getApplicationContext()).build();
                }

                if (samsungReferrerClient != null) {
                    initSamsungStateListener();
                    samsungReferrerClient.startConnection(samsungStateListener);
                }
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Records the purchase's SKUs as pending consumption and, while the client is ready, sends one
     * consume request for its token. forceClientUpdate is true for calls from the facade, so
     * failures reach onError, and false for scheduled retries. A null purchase throws inside the
     * try and is reported through onError.
     */
    private void consumePurchase(Purchase purchase, boolean forceClientUpdate) {
        try {
            if (consumePurchaseSkus == null)
                consumePurchaseSkus = new ArrayList<>();

            for (int i = 0; i < purchase.getProducts().size(); i++) {
                String sku = purchase.getProducts().get(i);

                DebugLogger.logLong(debugFlag, "PayManager consumePurchaseAsync. index: " + i + " SKU: " + sku);

                if (!consumePurchaseSkus.contains(sku)) {
                    consumePurchaseSkus.add(sku);
                }
            }

            if (!isBillingClientOff()) {
                if (consumePurchaseSkus.size() > 0) {
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    client.consumeAsync(consumeParams, (billingResult, outToken) -> {
                        // A -1 result starts re-initialization and is not reported. On success,
                        // onPurchaseConsumed is called and the purchase's SKUs leave the pending
                        // list.
                        if (!checkInitializationFailed(billingResult.getResponseCode())) {
                            if (billingResult.getResponseCode() == 0) {
                                callback.onPurchaseConsumed(purchase);

                                if (consumePurchaseSkus != null) {
                                    // Handle the success of the consume operation.

                                    for (int i = 0; i < purchase.getProducts().size(); i++) {
                                        String sku = purchase.getProducts().get(i);

                                        DebugLogger.logLong(debugFlag, "PayManager onConsumeResponse. index: " + i + " SKU: " + sku);

                                        consumePurchaseSkus.remove(sku);
                                    }
                                }
                            } else {
                                // Handle error responses.
                                if (forceClientUpdate)
                                    callback.onError(new Exception("purchase consumption failed. response code: " + billingResult.getResponseCode()));

                                // For the listed response codes, consumption is tried again after
                                // 31 seconds on the key 0 executor. That retry passes false, so it
                                // doesn't report errors through onError. Other failure codes are
                                // not retried.
                                switch (billingResult.getResponseCode()) {
                                    case 6:
                                    case -1:
                                    case 2:
                                    case 12:
                                    case -3:

                                        if (forceClientUpdate)
                                            callback.onError(new Exception("purchase consumption failed. response code: " + billingResult.getResponseCode()));

                                        // retry the consumption later
                                        ScheduledExecutorService service = serviceMap.get(0);

                                        if (service == null || service.isShutdown() || service.isTerminated()) {
                                            service = Executors.newSingleThreadScheduledExecutor();
                                            serviceMap.put(0, service);
                                        }

                                        final ScheduledExecutorService finalService = service;

                                        if (finalService != null)
                                            finalService.schedule(() -> {
                                                consumePurchase(purchase, false);
                                            }, 31, TimeUnit.SECONDS);

                                        break;
                                }
                            }
                        }
                    });
                } else {
                    DebugLogger.logLong(debugFlag, "PayManager consumePurchaseAsync. skusToComsume empty!");
                }
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Ends the referrer client for types 0 and 2 and shuts down that type's executor. The executor
     * is shut down only when the client reports ready, and type 1 has nothing to end. Shutting
     * down key 0 also stops billing reconnect and consume retry tasks already queued on it.
     */
    public void endReferrerConnection(int type) {
        ExecutorService service = serviceMap.get(type);

        if (type == 0) {
            if (installReferrerClient != null && installReferrerClient.isReady()) {
                try {
                    installReferrerClient.endConnection();
                } catch (Throwable t) {
                    if (debugFlag) {
                        t.printStackTrace();
                    }
                }

                if (service != null && !service.isShutdown()) {
                    try {
                        service.shutdown();
                        serviceMap.remove(type);
                    } catch (Throwable t) {
                        if (debugFlag) {
                            t.printStackTrace();
                        }
                    }
                }
            }
        } else if (type == 1) {

        } else if (type == 2) {
            if (samsungReferrerClient != null && samsungReferrerClient.isReady()) {
                try {
                    samsungReferrerClient.endConnection();
                } catch (Throwable t) {
                    if (debugFlag) {
                        t.printStackTrace();
                    }
                }

                if (service != null && !service.isShutdown()) {
                    try {
                        service.shutdown();
                        serviceMap.remove(type);
                    } catch (Throwable t) {
                        if (debugFlag) {
                            t.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * On code 0 with a non-empty list, it caches the details, reports one-time prices and runs a
     * pending purchase query. Code -1 starts re-initialization instead. Both refresh flags are
     * cleared afterwards on every path except a null billingResult, which returns early.
     */
    public void handleProductDetails(BillingResult billingResult, List<ProductDetails> productDetails) {
        try {
            if (billingResult == null) {
                DebugLogger.logLong(debugFlag, "PayManager onProductDetailsResponse. billingResult null!");
                return;
            }

            DebugLogger.logLong(debugFlag, "PayManager onProductDetailsResponse. responseCode: " + billingResult.getResponseCode());

            if (!checkInitializationFailed(billingResult.getResponseCode())) {
                // A failed or empty response leaves the previous productDetailsList in place.
                if (billingResult.getResponseCode() == 0 &&
                        !productDetails.isEmpty() && productDetails.get(0) != null) {

                    productDetailsList = productDetails;

                    ArrayList<PriceInfo> priceInfos = new ArrayList<>();
                    for (int i = 0; i < productDetails.size(); i++) {
                        if (productDetails.get(i) != null && productDetails.get(i) != null &&
                                productDetails.get(i).getOneTimePurchaseOfferDetails() != null) {
                            String currencyString = productDetails.get(i).getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                            // getPriceAmountMicros() is divided by 1,000,000 to give the price in currency units, so
                            // 1990000 becomes 1.99.
                            double price = productDetails.get(i).getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000d;
                            priceInfos.add(new PriceInfo("google",
                                    productDetails.get(i).getProductId(),
                                    currencyString,
                                    price));
                        }
                    }

                    callback.onPricesLoaded(priceInfos);

                    // The purchase query runs only after prices have been reported, so callers
                    // have prices before purchase results.
                    if (m_purchasesRefresh) {
                        queuePurchaseQuery("google", m_productRefresh);
                    }
                } else {
                    DebugLogger.logLong(debugFlag, "PayManager onProductDetailsResponse. productDetailsList empty!");
                }
            }
        } catch (Exception e) {
            callback.onError(e);
        }

        m_productRefresh = false;
        m_purchasesRefresh = false;
    }

    public final void handlePurchases(BillingResult billingResult,
                                      List<Purchase> purchases,
                                      boolean fromHistory) {
        try {
            DebugLogger.logLong(debugFlag,
                    "PayManager onPurchasesUpdated. responseCode: " + billingResult.getResponseCode() + " size: " + (purchases != null ? purchases.size() : 0) + " isFromHistory? " + fromHistory);

            // checkInitializationFailed returns true only when billingResult.getResponseCode() is -1 and
            // initialize() started a connection. Those results are abandoned so they are not
            // reported as failures. If initialize() returned false, processing goes on with the -1
            // code.
            if (checkInitializationFailed(billingResult.getResponseCode())) {
                DebugLogger.logLong(debugFlag, "PayManager onPurchasesUpdated. init. responseCode: " + billingResult.getResponseCode());
                return;
            }

            // Each non-null purchase is reported on its own; the list is handled only when its
            // first entry is non-null.
            if (purchases != null &&
                    purchases.size() > 0 && purchases.get(0) != null) {

                for (Purchase purchase : purchases) {
                    if (purchase == null) continue;

                    DebugLogger.logLong(debugFlag,
                            "PayManager onPurchasesUpdated. purchase state: " + purchase.getPurchaseState() + " date: " + new java.util.Date(purchase.getPurchaseTime()).toLocaleString());

                    if (billingResult.getResponseCode() == 0) {

                        // The getPurchaseState() values 1, 2 and 4 are handled apart from every other value. 1
                        // becomes a completion and 2 or 4 a pending purchase, and both need a
                        // valid signature. Any other value is reported as a failure carrying
                        // billingResult.getResponseCode().
                        if (purchase.getPurchaseState() == 1) {
                            if (verifySignature(purchase)) {
                                callback.onPurchaseCompleted(purchase, getSkuType(purchase), fromHistory);
                            } else {
                                callback.onPurchaseFailed(purchase,
                                        getSku(purchase),
                                        getSkuType(null),
                                        ERROR_VERIFY_FAILED,
                                        fromHistory);
                            }
                        } else if (purchase.getPurchaseState() != 2
                                && purchase.getPurchaseState() != 4) {

                            DebugLogger.logLong(debugFlag, "PayManager onPurchasesUpdated. ended in unspecified purchase state");
                            callback.onPurchaseFailed(purchase,
                                    getSku(purchase),
                                    getSkuType(purchase),
                                    billingResult.getResponseCode(),
                                    fromHistory);
                        } else if (verifySignature(purchase)) {
                            callback.onPurchasePending(purchase, getSkuType(purchase), fromHistory);
                        } else {
                            callback.onPurchaseFailed(purchase,
                                    getSku(purchase),
                                    getSkuType(null),
                                    ERROR_VERIFY_FAILED,
                                    fromHistory);
                        }
                    } else if (billingResult.getResponseCode() == 7) {
                        // Item bought already
                        callback.onPurchaseFailed(purchase,
                                getSku(purchase),
                                getSkuType(purchase),
                                billingResult.getResponseCode(),
                                fromHistory);
                    } else if (billingResult.getResponseCode() == 1) {

                        // Code 1 becomes a cancellation tagged with the "google" store.
                        callback.onPurchaseCanceled("google",
                                purchase,
                                getSku(purchase),
                                getSkuType(purchase),
                                billingResult.getResponseCode(),
                                fromHistory);

                    } else if (purchase.getPurchaseState() == 2
                            || purchase.getPurchaseState() == 4) {

                        // With any other response code, purchases in state 2 or 4 are still
                        // reported as pending; the rest are failures with that code.
                        callback.onPurchasePending(purchase, getSkuType(purchase), fromHistory);
                    } else {
                        callback.onPurchaseFailed(purchase,
                                getSku(purchase),
                                getSkuType(purchase),
                                billingResult.getResponseCode(),
                                fromHistory);
                    }
                }
            } else {
                // An empty or null list with billingResult.getResponseCode() of 0 reports nothing. Any other
                // code is reported against the last launched SKU through getSku(null) and
                // getSkuType(null).
                if (billingResult.getResponseCode() == 7) {
                    // Item bought already

                    callback.onPurchaseFailed(null,
                            getSku(null),
                            getSkuType(null),
                            billingResult.getResponseCode(),
                            fromHistory);

                    // After a code 7 result with no purchases, the owned purchases are queried
                    // again 30 seconds later on the main thread, but only if an activity is still
                    // usable at both times.
                    if (isActivityAvailable()) {
                        // Handle purchases...
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (isActivityAvailable())
                                queryPurchases("google");
                        }, 30000);
                    }

                } else if (billingResult.getResponseCode() == 1) {

                    callback.onPurchaseCanceled("google",
                            null,
                            getSku(null),
                            getSkuType(null),
                            billingResult.getResponseCode(),
                            fromHistory);
                } else if (billingResult.getResponseCode() != 0) {

                    callback.onPurchaseFailed(null,
                            getSku(null),
                            getSkuType(null),
                            billingResult.getResponseCode(),
                            fromHistory);
                }
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult,
                  List<Purchase> purchases) {

        boolean isDisconnected = billingResult.getResponseCode() == -1;
        // A -1 result with no purchases is dropped here so it never reaches
        // checkInitializationFailed, which would start a full re-initialization. A -1 result that
        // does carry purchases still goes through onPurchasesUpdated().
        if (isDisconnected && (purchases.size() <= 0 || purchases.get(0) == null)) {
            return;
        }

        onPurchasesUpdated(billingResult, purchases);
    }

    /**
     * Clearing connecting first lets a later initialize start a new connection whatever the
     * result.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        try {
            connecting = false;
            if (billingResult == null) {
                DebugLogger.logLong(debugFlag, "PayManager onBillingSetupFinished. billingResult null!");
                // -1337 is used only here, to tell a null setup result apart from any code taken
                // from billingResult.getResponseCode().
                callback.onBillingSetupFailed(-1337);
                return;
            }

            DebugLogger.logLong(debugFlag, "PayManager onBillingSetupFinished. responseCode: " + billingResult.getResponseCode());

            if (billingResult.getResponseCode() == 0) {

                // The config result arrives in onBillingConfigResponse, while the product details
                // query runs right after it without waiting for that result.
                client.getBillingConfigAsync(GetBillingConfigParams.newBuilder()
                                .build(),
                        this);

                queryProductDetails();
            } else {
                callback.onBillingSetupFailed(billingResult.getResponseCode());
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Schedules one reconnect on the key 0 executor. The delay grows by 10 seconds per disconnect,
     * 10, 20 and so on up to 90, and then stays at 90. The reconnecting flag keeps a second
     * disconnect from scheduling another attempt while one is waiting.
     */
    @Override
    public void onBillingServiceDisconnected() {
        try {
            connecting = false;
            DebugLogger.logLong(debugFlag, "PayManager onBillingServiceDisconnected.");
            ScheduledExecutorService service = serviceMap.get(0);

            if (service == null || service.isShutdown() || service.isTerminated()) {
                service = Executors.newSingleThreadScheduledExecutor();
                serviceMap.put(0, service);
            }

            final ScheduledExecutorService finalService = service;

            if (!reconnecting) {
                reconnecting = true;

                if (connectionRetryDelay < 90L) {
                    connectionRetryDelay += 10L;
                }

                finalService.schedule(() -> {
                    reconnecting = false;
                    // Passing -1 makes checkInitializationFailed run initialize with
                    // forceClientUpdate set.
                    checkInitializationFailed(-1);
                }, connectionRetryDelay, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        handlePurchases(billingResult, list, false);
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult,
                  QueryProductDetailsResult productDetailsResult) {
        // The details list is taken from the result object; a null billingResult is logged and
        // dropped in handleProductDetails.
        handleProductDetails(billingResult, productDetailsResult.getProductDetailsList());
    }

    /**
     * The country code is upper-cased with Locale.US so the result doesn't depend on the device
     * locale; an empty code is not reported.
     */
    @Override
    public void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig) {
        if (billingConfig != null && !billingConfig.getCountryCode().isEmpty()) {
            callback.onCountryCode(billingConfig.getCountryCode().toUpperCase(Locale.US));
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        DebugLogger.logLong(debugFlag, "PayManager onInstallReferrerServiceDisconnected.");
        try {
            if (installReferrerClient != null)
                installReferrerClient.endConnection();
        } catch (Throwable t) {
            if (debugFlag) {
                t.printStackTrace();
            }
        }
    }

    /**
     * OK reports the referrer; failing to read it counts as a retry. SERVICE_UNAVAILABLE and
     * SERVICE_DISCONNECTED schedule a retry for type 0. Any other code ends the connection and
     * reports the referrer as unavailable.
     */
    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        DebugLogger.logLong(debugFlag, "PayManager onInstallReferrerSetupFinished. responseCode: " + responseCode);

        boolean retry = false;
        boolean connected = false;
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:

                try {
                    com.android.installreferrer.api.ReferrerDetails response = installReferrerClient.getInstallReferrer();

                    ReferrerInfo referrerInfo = new ReferrerInfo(response);

                    callback.onReferrerReceived(referrerInfo);
                    connected = true;
                } catch (Exception e) {
                    retry = true;
                    callback.onError(e);
                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app.
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection couldn't be established. Retry later.
                retry = true;
                break;
            case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                // invalid referrer
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                // Do not call startConnection. Service is not available.
                // Retry later.
                retry = true;
                break;
        }

        if (retry) {
            scheduleReferrerRetry(0);
        } else {
            endReferrerConnection(0);

            if (!connected) {
                callback.onReferrerUnavailable(
                        0);
            }
        }
    }

    /**
     * True when any of the purchase's product IDs starts with the prefix; a purchase with no
     * products gives false.
     */
    public boolean containsPrefix(Purchase purchase, String prefix) {
        for (int i = 0; i < purchase.getProducts().size(); i++) {
            String sku = purchase.getProducts().get(i);

            if (sku.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Ends only the billing connection; referrer clients and executors are ended through
     * PayFacade.disconnect.
     */
    public void disconnectBilling() {
        if (client != null)
            client.endConnection();
    }

    /**
     * The only public entry point to the manager; each method forwards to one private manager
     * method.
     */
    public static class PayFacade {

        private final PayManager m_manager;

        private PayFacade(PayManager manager) {
            m_manager = manager;
        }

        /**
         * For "samsung", operationMode 0, 1 and -1 pick the production, test and test-failure
         * modes, and other values leave the mode unchanged. When the store isn't ready yet, a
         * requested purchase query is postponed until product details arrive; otherwise it runs at
         * once.
         */
        public void init(String store, Activity activity,
                         ArrayList<String> skuToSell,
                         String profileId, String base64PublicKey, boolean queryPurchases,
                         boolean refresh, int operationMode, boolean debugFlag) {

            if ("samsung".equals(store)) {
                if (operationMode == 0) {
                    IapHelper.getInstance(activity)
                            .setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
                } else if (operationMode == 1) {
                    IapHelper.getInstance(activity)
                            .setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST);
                } else if (operationMode == -1) {
                    IapHelper.getInstance(activity)
                            .setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE);
                }
            }

            // For "samsung", markPendingQuery records nothing, so a purchase query asked for
            // before the store is valid is not run later.
            if (m_manager.isInvalid(store)) {
                if (queryPurchases)
                    m_manager.markPendingQuery(store, refresh);

                m_manager.initialize(store,
                        activity,
                        skuToSell,
                        profileId,
                        base64PublicKey,
                        debugFlag,
                        false);
            } else {
                if (queryPurchases)
                    m_manager.queuePurchaseQuery(store, refresh);
            }
        }

        public void startReferrer(Activity activity, int type, boolean debugFlag) {
            m_manager.startReferrerClient(activity, type, debugFlag);
        }

        /**
         * The arguments are reordered for launchPurchaseFlow, which takes the SKU first and the
         * store third.
         */
        public boolean launchPurchase(String store, int skuType,
                                      String sku,
                                      int openType) {

            return m_manager.launchPurchaseFlow(sku, skuType, store, openType);
        }

        /**
         * Passes true, so a failed first consume attempt is reported through onError.
         */
        public void consumePurchase(Purchase purchase) {
            m_manager.consumePurchase(purchase, true);
        }

        /**
         * Ends the billing connection and then each referrer type; type 1 holds no connection, so
         * its call does nothing.
         */
        public void disconnect() {
            m_manager.disconnectBilling();

            m_manager.endReferrerConnection(0);
            m_manager.endReferrerConnection(2);
            m_manager.endReferrerConnection(1);
        }
    }
}
