/*
 * Tracks one purchase: its product and provider, the server status and IDs, and a polling loop
 * that asks DataService to validate the payment again until the status settles or the payment is
 * reported. Server replies set the status. For a 307 reply, openRedirectUrlIfNeeded opens the
 * browser page. setWasRedirectUrlOpened starts the loop. loopRequestIfNeeded schedules rblLoop on
 * the secondary executor with a growing delay, and rblLoop calls the validation. Two counters
 * allow at most one pending run. The object is Serializable and JSON-mapped, so it can be cached
 * and put into a Bundle.
 */
package com.example.myapp.DataServices.DataModel;

import app.util.AppUtils;
import app.util.Logger;
import app.payment.PayManager;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.NavigationManager;
import com.example.myapp.constants.Identifiers;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatlopPaymentProcess implements Serializable {
    /**
     * Bundle keys under which openRedirectUrlIfNeeded passes the converted product and the
     * paymentID to the browser page.
     */
    public static final String BUNDLE_KEY = "CATLOP_PAYMENT_PROCESS";
    public static final String ID = "CATLOP_PAYMENT_ID";

    @JsonProperty("abort")
    private boolean abort;
    @JsonProperty("abort_code")
    private int abortCode;
    @JsonProperty("abort_reason")
    private String abortReason;
    private boolean isGooglePayment;

    /**
     * Reset on every setStatus call, so the 307 time window in shouldContinueWithLoop counts from
     * the latest status change.
     */
    @JsonProperty("first_request_time")
    private long firstRequestTime;

    private String googleOrderId;
    @JsonProperty("loop_request")
    private boolean loopRequest;
    @JsonProperty("loop_interval")
    private long loopInterval = 20;

    @JsonProperty("was_url_opened")
    private boolean wasRedirectUrlOpened;

    @JsonProperty("payment_method_error_code")
    private int paymentMethodErrorCode;

    /**
     * The scheduled count rises before a run is queued, and the received count rises when the run
     * finishes. When the two are equal, no run is pending. Both are excluded from JSON, so a
     * restored object starts at 0/0.
     */
    @JsonIgnore
    private int loopReceivedCount;
    @JsonIgnore
    private int loopScheduledCount;

    private String purchaseId;
    private String receiptId;
    private int status;
    @JsonProperty("reported")
    private boolean reported;
    /**
     * The default is the negated last three digits of the current milliseconds, in the range
     * -999..0. For example, a time ending in 437 gives -437. A "paymentID" value from JSON
     * replaces it.
     */
    private int paymentID = (int) -(System.currentTimeMillis() % 1000);
    private String redirectUrl;
    private CatlopProduct product;

    public CatlopPaymentProcess() { }

    public CatlopPaymentProcess(CatlopProduct product) {
        this.product = product;
        init();
    }

    public CatlopPaymentProcess(String provider, String productID) {
        this.product = AppUtils.findCatlopProduct(provider, productID);
        init();
    }

    /**
     * The product and the Google flag come from setIsGooglePayment, which runs init itself.
     */
    public CatlopPaymentProcess(Purchase purchase, String productLocalID) {
        setIsGooglePayment(purchase, productLocalID);
    }

    private void init() {
        if (product != null && "google".equals(product.getProvider())) {
            isGooglePayment = true;
        }
    }

    /**
     * Reporting needs four things: the payment is not yet reported, it has a store product
     * (Google, Samsung or Huawei), and it has either an abort or at least one order, receipt or
     * purchase ID.
     */
    public boolean canReport() {
        return !reported
                && product != null
                && ("google".equals(product.getProvider())
                    || "samsung".equals(product.getProvider())
                    || "huawei".equals(product.getProvider()))
                && (abort || googleOrderId != null || receiptId != null || purchaseId != null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CatlopPaymentProcess that = (CatlopPaymentProcess) o;
        // Equality and hashCode both use only paymentID and product, so the two stay consistent
        // for hash-based collections.
        return paymentID == that.paymentID && Objects.equals(product, that.product);
    }

    @JsonProperty("abort_code")
    public int getAbortCode() {
        return abortCode;
    }

    @JsonProperty("abort_reason")
    public String getAbortReason() {
        return abortReason;
    }

    @JsonProperty("google_order_id")
    public String getGoogleOrderId() {
        return googleOrderId;
    }

    @JsonProperty("paymentID")
    public int getPaymentID() {
        return paymentID;
    }

    @JsonProperty("payment_method_error_code")
    public int getPaymentMethodErrorCode() {
        return paymentMethodErrorCode;
    }

    @JsonProperty("product")
    public CatlopProduct getProduct() {
        return product;
    }

    @JsonProperty("purchase_id")
    public String getPurchaseId() {
        return purchaseId;
    }

    @JsonProperty("receipt_id")
    public String getReceiptId() {
        return receiptId;
    }

    @JsonProperty("url")
    public String getRedirectUrl() {
        return redirectUrl;
    }

    @JsonProperty("status")
    public int getStatus() {
        return status;
    }

    public boolean hasFailedIrreversibly() {
        return status == HttpURLConnection.HTTP_FORBIDDEN
                || status == HttpURLConnection.HTTP_BAD_METHOD
                || status == HttpURLConnection.HTTP_NOT_IMPLEMENTED
                || status == HttpURLConnection.HTTP_BAD_GATEWAY
                || status == HttpURLConnection.HTTP_UNAUTHORIZED
                || status == HttpURLConnection.HTTP_NOT_FOUND
                || status == HttpURLConnection.HTTP_CONFLICT
                || status == HttpURLConnection.HTTP_GONE
                || status == HttpURLConnection.HTTP_PRECON_FAILED;
    }

    /**
     * && binds tighter than ||, so a status of 100 counts only for non-Google payments. 424 has no
     * named constant in HttpURLConnection.
     */
    public boolean hasFailedTemporarily() {
        return status == 100 && ! isGooglePayment
                || status == HttpURLConnection.HTTP_BAD_REQUEST
                || status == HttpURLConnection.HTTP_PAYMENT_REQUIRED
                || status == 424
                || status == HttpURLConnection.HTTP_INTERNAL_ERROR
                || status == HttpURLConnection.HTTP_UNAVAILABLE;
    }

    @Override
    public int hashCode() {
        return Objects.hash(paymentID, product);
    }

    @JsonProperty("abort")
    public boolean isAborted() {
        return abort;
    }

    @JsonProperty("is_google_payment")
    public boolean isGooglePayment() {
        return isGooglePayment;
    }

    @JsonIgnore
    public boolean isHuawei() {
        return product != null && product.getProvider() != null && product.getProvider().equals("huawei");
    }

    /**
     * True only for the listed web and carrier providers. A null product or provider gives false.
     */
    @JsonIgnore
    public boolean isMP() {
        if (product == null || product.getProvider() == null) {
            return false;
        }
        switch (product.getProvider()) {
            case "creditcard":
            case "call2pay":
            case "handypay":
            case "instant":
            case "paypal":
            case "paysafecard":
            case "prepay":
            case "smspay":
            case "sofort":
                return true;
            default: return false;
        }
    }

    @JsonProperty("reported")
    public boolean isReported() {
        return reported;
    }

    @JsonIgnore
    public boolean isSamsung() {
        return product != null && product.getProvider() != null && product.getProvider().equals("samsung");
    }

    public void loopRequestIfNeeded(boolean firstStart) {
        // On the first start, shouldContinue also accepts a 307 status outside the ten-minute
        // window.
        boolean cont = firstStart ? shouldContinue() : shouldContinueWithLoop();
        Log.d("PaymentDebug", "loopRequestIfNeeded. payID: " + paymentID
                + " firstStart? " + firstStart + " loopRequest? " + loopRequest
                + " cont? " + cont
                + " loopReceivedCount: " + loopReceivedCount
                + " loopScheduledCount: " + loopScheduledCount);
        // Equal counters mean no earlier run is still pending, so a call made while a run is
        // pending schedules nothing.
        if (loopRequest && cont && loopReceivedCount == loopScheduledCount) {
            if (loopInterval < 600) {
                loopInterval += isGooglePayment() ? 20 : 8;
            }
            // After 50 scheduled runs that are still pending (307 or 102), with the browser page
            // not showing, a web payment stops looping. This run is still scheduled, but the next
            // call will not schedule another.
            if (isMP()
                    && loopScheduledCount >= 50
                    && (status == 307 || status == 102)
                    && NavigationManager.getInstance().getCurrentPage() != Identifiers.PageIdentifier.Page_Micropayments_Browser) {
                loopRequest = false;
            }
            loopScheduledCount++;
            AppUtils.getSecondaryExecutor().schedule(rblLoop, loopInterval, TimeUnit.SECONDS);
        }
    }

    private final Runnable rblLoop = new Runnable() {
        @Override
        public void run() {
            // The check is made again when the run fires, because the status or reported flag may
            // have changed during the delay. The received counter is bumped only after the
            // validate call returns, whether or not it ran.
            if (shouldContinueWithLoop() && loopReceivedCount < loopScheduledCount) {
                Log.d("PaymentDebug", "loopRequestIfNeeded. continueWithLoop. payID: " + paymentID);
                DataService.getInstance().validatePaymentProcess(CatlopPaymentProcess.this, false, null, true);
            } else {
                Log.d("PaymentDebug", "loopRequestIfNeeded. exit loop. payID: " + paymentID);
            }
            Log.d("PaymentDebug", "loopRequestIfNeeded. continueWithLoop. loopReceivedCount: " + loopReceivedCount
                    + " loopScheduledCount: " + loopScheduledCount);
            loopReceivedCount++;
        }
    };

    public boolean openRedirectUrlIfNeeded() {
        // Returns true only when it navigated. It also turns on looping so that later
        // loopRequestIfNeeded calls can schedule runs.
        if (status == 307 && redirectUrl != null && product != null) {
            loopRequest = true;
            NavigationManager.getInstance().showLoadingSymbolWithDelay(true, true);
            Bundle args = new Bundle();
            args.putString("UrlToLoadKey", redirectUrl);
            args.putSerializable(BUNDLE_KEY, product.getConvertedDAPIProduct());
            args.putSerializable(ID, paymentID);
            NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_Micropayments_Browser, args);
            return true;
        }
        return false;
    }

    @JsonIgnore
    public void setAborted(int paymentMethodErrorCode, int responseCode) {
        abort = true;
        this.paymentMethodErrorCode = paymentMethodErrorCode;
        if (responseCode == PayManager.ERROR_CONSUME_FAILED) {
            this.abortReason = "canceled by user manually";
            this.abortCode = 0;
        } else if (responseCode == PayManager.ERROR_SETUP_FAILED) {
            this.abortReason = "canceled due to the state of app life circle";
            this.abortCode = 4;
        } else if (responseCode == PayManager.ERROR_VERIFY_FAILED) {
            this.abortReason = "canceled due to security reasons";
            this.abortCode = 2;
        } else if (responseCode == PayManager.ERROR_QUERY_FAILED) {
            this.abort = false;
        } else {
            this.abortReason = "canceled due to API error";
            this.abortCode = 3;
        }
    }

    @JsonProperty("google_order_id")
    public void setGoogleOrderId(String orderId) {
        googleOrderId = orderId;
    }

    public void setIsGooglePayment(Purchase purchase, String productLocalID) {
        // The product is always looked up under the "google" provider. If the lookup finds
        // nothing, init leaves the Google flag as it was.
        product = AppUtils.findCatlopProduct("google", productLocalID);
        if (purchase != null) {
            setGoogleOrderId(purchase.getOrderId());
        }
        init();
    }

    @JsonProperty("paymentID")
    public void setPaymentID(int paymentID) {
        this.paymentID = paymentID;
    }

    @JsonProperty("product")
    public void setProduct(CatlopProduct product) {
        this.product = product;
    }

    @JsonProperty("purchase_id")
    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    @JsonProperty("receipt_id")
    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    @JsonProperty("url")
    public void setRedirectUrl(String redirectUrl) {
        if (redirectUrl != null && redirectUrl.startsWith("http:")) {
            Logger.warning("CatlopPaymentProcess", "reflector redirect URL begins with http: " + redirectUrl);
            redirectUrl = redirectUrl.replace("http:", "https:");
        }
        this.redirectUrl = redirectUrl;
    }

    @JsonIgnore
    public boolean setReportedToTrue(boolean archiveOnChange) {
        Logger.debug("PaymentDebug", "setReportedToTrue. status: " + status
                + " paymentID: " + paymentID);
        if (! reported) {
            reported = true;
            if (archiveOnChange) {
                DataCachingManager.getInstance().cachePaymentProcess(this);
            }
            return true;
        }
        return false;
    }

    @JsonProperty("status")
    public void setStatus(int status) {
        this.status = status;
        firstRequestTime = System.currentTimeMillis();
    }

    public void setWasRedirectUrlOpened(boolean wasRedirectUrlOpened) {
        // Starts the loop with the looser first-start check, so a 307 status can begin polling.
        this.wasRedirectUrlOpened = wasRedirectUrlOpened;
        loopRequestIfNeeded(true);
    }

    public boolean shouldContinue() {
        return ! reported && (status == 307 || shouldContinueWithLoop());
    }

    public boolean shouldContinueWithLoop() {
        // && binds tighter than ||. The loop continues on 102, on 100 for Google payments, or on a
        // temporary failure once the browser was opened or the payment is Google. It also
        // continues on 307 within 600000 ms (ten minutes) of the last setStatus.
        return ! reported
                && (status == 102
                    || (status == 100 && isGooglePayment)
                    || (wasRedirectUrlOpened || isGooglePayment) && hasFailedTemporarily()
                    || status == 307
                        && System.currentTimeMillis() - firstRequestTime < 600000L);
    }

    public boolean wasRedirectUrlOpened() {
        return wasRedirectUrlOpened;
    }

    @JsonProperty("is_google_payment")
    public void setIsGooglePayment(boolean isGooglePayment) {
        this.isGooglePayment = isGooglePayment;
    }
}
