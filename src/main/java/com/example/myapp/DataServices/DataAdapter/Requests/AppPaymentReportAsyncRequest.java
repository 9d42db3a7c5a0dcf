/*
 * Reports one payment process to the server and updates that process from the reply. The body
 * depends on the process state: an aborted process sends a JSON summary of its product, provider
 * and abort details, a Google payment sends the original purchase JSON found through MainActivity,
 * and a Samsung payment sends the id string MainActivity returns. Any other case has no body and
 * fails before a request is made. Statuses up to 204 take over a server payment id, set the
 * reported flag for a purchased Google purchase or a Samsung product, and refresh the process
 * through DataService. Any other status is reported to CrashReporter and thrown, and a 403 also
 * consumes a purchase that is still purchased.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.payment.PayManager;

import app.util.Logger;

import com.android.billingclient.api.Purchase;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.EmptyResponse;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class AppPaymentReportAsyncRequest extends AsyncRequest<EmptyResponse> {
    private static final String TAG = "AppPaymentReportAsyncRequest";

    /**
     * The process is shared with the caller and changed here, since its payment id and reported
     * flag are set on success or on 403.
     */
    private final CatlopPaymentProcess paymentProcess;

    public AppPaymentReportAsyncRequest(CatlopPaymentProcess paymentProcess, RequestCallback requestCallback) {
        super(requestCallback);

        this.paymentProcess = paymentProcess;
    }

    @Override
    protected EmptyResponse executeRequest() throws Exception {
        try {
            String postData;

            // Declared outside the branches so the response handling can check its state; it stays
            // null for aborted and Samsung processes.
            Purchase purchase = null;

            // first compose the final post data
            if (this.paymentProcess.isAborted()) {
                // An aborted process carries no receipt, so the body lists the product, provider
                // and abort details instead.
                ObjectNode postDataJson = new ObjectMapper().createObjectNode();
                postDataJson.put("package_name", MyApplication.getInstance().getPackageName());
                postDataJson.put("product_id", this.paymentProcess.getProduct().getProductOrProductId());
                postDataJson.put("payment_method", this.paymentProcess.getProduct().getProvider());
                postDataJson.put("abort_reason", this.paymentProcess.getAbortReason());
                postDataJson.put("abort_code", this.paymentProcess.getAbortCode());
                postDataJson.put("payment_method_error_code", this.paymentProcess.getPaymentMethodErrorCode());

                postData = postDataJson.toString();
            } else if (this.paymentProcess.isGooglePayment()) {
                // If no Purchase matches this process the body stays null and the request fails
                // below.
                purchase = MainActivity.getInstance().getPurchaseForProcess(this.paymentProcess);

                if (purchase != null) {
                    postData = purchase.getOriginalJson();
                } else {
                    postData = null;
                }
            } else if (this.paymentProcess.isSamsung()) {
                // For Samsung the id string returned for the samsung provider is sent as the whole
                // body.
                String encryptedPurchaseIdentifier = MainActivity.getInstance().getPurchaseIdForProcess("samsung", this.paymentProcess);

                postData = encryptedPurchaseIdentifier;
            } else {
                postData = null;
            }

            // Every path that produced no body ends here, before any network call; the catch logs
            // this exception and rethrows it.
            if (postData == null) {
                throw new Exception("AppPaymentReportAsyncRequest receipt is null");
            }

            // Asks for a JsonNode so the reply can be searched for a paymentID without a fixed
            // response class.
            final ApiClient.Response response = AppConfigService.getInstance().requestPaymentProcess(this.paymentProcess, postData, JsonNode.class);

            // Any code at or below 204 counts as success, so 200, 201 and 204 all take this path.
            if (response.statusCode <= 204) {
                this.paymentProcess.isReported();

                // take over the payment id assigned by the server
                if (response.data instanceof JsonNode) {
                    final JsonNode responseJson = (JsonNode)response.data;

                    // findPath returns the first paymentID field anywhere in the tree; a missing
                    // field gives a MissingNode whose asInt is 0, which the check below ignores.
                    final int paymentID = responseJson.findPath("paymentID").asInt();
                    if (paymentID > 0 && this.paymentProcess.getPaymentID() !=  paymentID) {
                        this.paymentProcess.setPaymentID(paymentID);
                    }
                }

                // Only a PURCHASED Google purchase or a product with provider samsung sets the
                // flag; a pending Google purchase, for example, stays unflagged.
                if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    this.paymentProcess.setReportedToTrue(true);
                } else if (this.paymentProcess.getProduct() != null && "samsung".equals(this.paymentProcess.getProduct().getProvider())) {
                    this.paymentProcess.setReportedToTrue(true);
                }

                // The refresh is skipped unless a positive payment id is known, either kept on the
                // process or just taken from the reply.
                if (this.paymentProcess.getPaymentID() > 0) {
                    DataService.getInstance().refreshPaymentProcess(this.paymentProcess, false, null, true);
                }

                Logger.debug(TAG, "PaymentDebug finished executeRequest");

                // EmptyResponse carries nothing, so success returns null.
                return null;
            } else {
                // Each non-success reply is reported before its status is mapped to an exception.
                CrashReporter.reportRequestError(response);

                switch (response.statusCode) {
                    case 403:
                        // the purchase token was already reported: mark the process as reported and consume the purchase
                        this.paymentProcess.isReported();
                        // On 403 the flag is set whatever the purchase state, and the exception
                        // below is still thrown after the purchase is consumed, so the caller sees
                        // a failure.
                        this.paymentProcess.setReportedToTrue(true);
                        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (this.paymentProcess.getPaymentID() > 0) {
                                DataService.getInstance().refreshPaymentProcess(this.paymentProcess, false, null, true);
                            }

                            PayManager.getFacade(MainActivity.getInstance()).consumePurchase(purchase);
                        }

                        throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "process failed; purchaseToken may already used");
                    case 404:
                        throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "process not found");
                    case 405:
                        throw new HttpClientErrorException(HttpStatus.METHOD_NOT_ALLOWED, "process not allowed; productID not available");
                    case 412:
                        throw new HttpClientErrorException(HttpStatus.PRECONDITION_FAILED, "project not found");
                    case 400:
                        // Uses the server's body text as the message when there is one.
                        String message = response.data != null ? response.data.toString() : "parameter error";
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, message);
                    case 410:
                        throw new HttpClientErrorException(HttpStatus.GONE, "process not found");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        // Any unlisted status, for example 401 or 409, becomes a plain Exception
                        // naming the code.
                        throw new Exception("AppPaymentReportAsyncRequest response is " + response.statusCode);
                }
            }
        } catch (Exception e) {
            // Logs every failure, including the ones thrown above, and rethrows it unchanged.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }
}
