/*
 * Sends the state of a CatlopPaymentProcess to the server through AppConfigService and folds the
 * reply back into that same object, which is also the value returned. The status code drives the
 * flow. A changed status is written onto the process and may refresh user data and fire analytics,
 * and the isMP flow may show a notification. Codes of 400 and above stop looping and are thrown. A
 * JSON body can bring a new paymentID, a redirect URL or an is_new flag for an isGooglePayment
 * purchase. The local flag updatePaymentProcess records whether anything changed and decides
 * whether the process is cached.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.ProductListElementGetResponse;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.MainActivity;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

import app.text.StringUtils;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import app.notifications.NotificationManager2;
import app.payment.PayManager;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class OpenPaymentProcessAsyncRequest extends AsyncRequest
{
    private static final String TAG = "OpenPaymentProcessAsyncRequest";
    /**
     * When true, the isMP notification block runs even if the status did not change.
     */
    private boolean displayNotification;

    public OpenPaymentProcessAsyncRequest(CatlopPaymentProcess paymentprocess, RequestCallback callback, boolean displayNotification)
	{
		super(callback);
		this.paymentProcess = paymentprocess;
        this.displayNotification = displayNotification;
    }
	
	/**
	 * Mutated in place (status, paymentID, redirect URL, reported flag) and returned, so any
	 * holder of this object sees the updates.
	 */
	private final CatlopPaymentProcess paymentProcess;

	/**
	 * Writes the process to DataCachingManager only when this run changed something, so unchanged
	 * replies cause no cache write.
	 */
	private void cacheCatlopPaymentProcess(boolean updatePaymentProcess)
	{
		if (updatePaymentProcess)
		{
			DataCachingManager.getInstance().cachePaymentProcess(paymentProcess);
		}
	}

	@Override
	protected CatlopPaymentProcess executeRequest() throws Exception
	{
		try
		{ 
		    
			ApiClient.Response<JsonNode> response = AppConfigService.getInstance().buildPaymentRequest(paymentProcess, JsonNode.class);

			// Starts false and is set wherever the process changes; it is read by the cache call
			// in the error branch or by the one at the end.
			boolean updatePaymentProcess = false;

			// Captured before any update so a repeat of the same status is ignored. For example,
			// old 102 and new 102 skip the update, while old 102 and new 200 apply it.
			int oldStatus = paymentProcess.getStatus();

			Log.d(TAG, "PaymentDebug: " +
												   " old status: " + oldStatus + " new status: " + response.statusCode);
			//only update product data when there is a status >= 100
			if (response.statusCode >= 100 && oldStatus != response.statusCode)
			{				
			    // On a 200 with a JSON body and a known product, user data is refreshed. When the
			    // product has no provider and the process is isMP, purchase events are tracked
			    // first with the converted product.
			    if(response.body instanceof JsonNode && response.statusCode == 200 && paymentProcess.getProduct() != null)
			    {
			        if(StringUtils.isEmpty(paymentProcess.getProduct().getProvider()) && paymentProcess.isMP())
                    {
                        ProductListElementGetResponse credits = paymentProcess.getProduct().getConvertedDAPIProduct();
                        AnalyticsService.getInstance().trackEventWithResponse("EVENT_ID_PURCHASE_MP", credits);
                        AnalyticsService.getInstance().trackEventWithResponse("EVENT_ID_PURCHASE_OVERALL", credits);
                    }
			        DataService.getInstance().refreshUserData();
			    }
				paymentProcess.setStatus(response.statusCode);
				updatePaymentProcess = true;
			}
			
			// Notifications are considered only for isMP processes, and only when the caller asked
			// for them or the status just changed.
			if (paymentProcess.isMP() && (displayNotification || updatePaymentProcess))
			{
	            //show notification if payment status changed or if payment process failed
	            if (response.statusCode >= 402)
	            {
	                NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, NotificationManager2.getInstance().getStore().buildFailureNotification());
	            }
	            else
	            {
	                // Below 402, the 102 status notification also requires displayNotification, so
	                // a status change alone does not show it. A 401 with a JSON body shows the
	                // notice notification instead.
	                if (displayNotification && response.statusCode == 102 && response.body instanceof JsonNode)
	                {
	                    NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, NotificationManager2.getInstance().getStore().buildStatusNotification());
	                }
	                else
	                {
	                    if (response.statusCode == 401 && response.body instanceof JsonNode)
	                    {
	                        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, NotificationManager2.getInstance().getStore().buildNoticeNotification());
	                    }
	                }
	            }
			}

			// Error path: looping is turned off, the process may be cached, the response is
			// reported, and the status is thrown, so the JSON handling below never runs for codes
			// of 400 or more.
			if (response.statusCode >= 400)
			{
			    paymentProcess.loopRequestIfNeeded(false);// stop loop on error
			    if (response.statusCode == 401)
				{
					// A true result from setReportedToTrue(false) counts as a change, so a 401
					// gets the process cached even when its status was already 401.
					if (paymentProcess.setReportedToTrue(false))//status 401 = payment canceled or aborted -> stop loop and do not report
					{
						updatePaymentProcess = true;
					}
				}
				// Caching has to come before the throw, since nothing after it runs; otherwise a
				// status change to an error code would not reach the cache.
				cacheCatlopPaymentProcess(updatePaymentProcess);

				CrashReporter.reportRequestError(response);
				// Each listed code maps to an HttpClientErrorException with the matching Spring
				// HttpStatus; an unlisted code such as 418 or 503 becomes a plain Exception naming
				// it.
				if(response.statusCode == 400)
					throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "");
				else if(response.statusCode == 401)
					throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "payment aborted");
				else if(response.statusCode == 402)
					throw new HttpClientErrorException(HttpStatus.PAYMENT_REQUIRED, "failed temporary");
				else if(response.statusCode == 403)
					throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "failed permanently)");
				else if(response.statusCode == 404)
					throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "pay process not found");
				else if(response.statusCode == 405)
					throw new HttpClientErrorException(HttpStatus.METHOD_NOT_ALLOWED, "pay process not allowed");
				else if(response.statusCode == 409)
					throw new HttpClientErrorException(HttpStatus.CONFLICT, "pay process not possible");
				else if(response.statusCode == 410)
					throw new HttpClientErrorException(HttpStatus.GONE, "user profile deactive or not found");
				else if(response.statusCode == 412)
					throw new HttpClientErrorException(HttpStatus.PRECONDITION_FAILED, "project not found");
				else if(response.statusCode == 424)
					throw new HttpClientErrorException(HttpStatus.FAILED_DEPENDENCY, "mobile user not associated, needs identification");
				else if(response.statusCode == 500)
					throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
				else
					throw new Exception("OpenPaymentProcessAsyncRequest response is " + response.statusCode);
			}

			if (response.body instanceof JsonNode)
            {
                JsonNode jsonNode = response.body;
                // A missing or non-numeric paymentID reads as 0, which skips the whole paymentID
                // block.
                int paymentID = jsonNode.path("paymentID").asInt(0);

                Log.d(TAG, "PaymentDebug: " + " old paymentID: " + paymentProcess.getPaymentID() + " new paymentID: " + paymentID);

                if (paymentID > 0)
                {
                    // A new paymentID is stored and counts as a change. Below status 200 it is
                    // also reported through DataService when canReport allows. With an unchanged
                    // paymentID, a 200 on an isGooglePayment process instead consumes the matching
                    // Purchase, but only when acknowledgesPurchasesLocally is true.
                    if (paymentProcess.getPaymentID() != paymentID)
                    {
                        paymentProcess.setPaymentID(paymentID);

                        if (response.statusCode < 200 && paymentProcess.canReport())
                        {
                            //only report payments if there is new paymentID and status < 200
                            DataService.getInstance().reportPaymentProcess(paymentProcess, true);
                        }

                        updatePaymentProcess = true;
                    }
                    else if(response.statusCode == 200 && paymentProcess.isGooglePayment())
                    {
                        Purchase purchase = MainActivity.getInstance().getPurchaseForProcess(paymentProcess);
                        if (purchase != null && AppConfigService.getInstance().acknowledgesPurchasesLocally())
                        {
                            PayManager.getFacade(MainActivity.getInstance()).consumePurchase(purchase);
                        }
                    }
                }

                // For isGooglePayment processes, the flow needs an is_new flag in the body, local
                // acknowledgement off and a product without a provider. It then tracks purchase
                // events, shows the success notification with the product's credits and refreshes
                // user data. A missing Purchase is logged to CrashReporter instead.
                if (paymentProcess.isGooglePayment())
                {
                    if (jsonNode.path("is_new").asBoolean() && !AppConfigService.getInstance().acknowledgesPurchasesLocally()
                            && paymentProcess.getProduct() != null
                            && StringUtils.isEmpty(paymentProcess.getProduct().getProvider()))
                    {
                        Purchase purchase = MainActivity.getInstance().getPurchaseForProcess(paymentProcess);
                        if(purchase != null)
                        {
                            Logger.debug(TAG, "PaymentDebug: " + " sending events for is_new purchase");
                            ProductListElementGetResponse credits = paymentProcess.getProduct().getConvertedDAPIProduct();
                            if(credits != null)
                            {
                                AnalyticsService.getInstance().trackEventWithResponse("EVENT_ID_PURCHASE", credits);
                                AnalyticsService.getInstance().trackEventWithResponse("EVENT_ID_PURCHASE_OVERALL", credits);
                                HashMap<String, String> paid = NotificationManager2.getInstance().getStore().buildPaymentSuccessNotification(credits.getCredits());
                                NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, paid);

                                DataService.getInstance().refreshUserData();
                            }
                        }
                        else
                        {
                            CrashReporter.logException(new Throwable("purchase was null when is_new was true in payment process"), "purchase was null when is_new was true in payment process");
                        }
                    }
                }
                else if (paymentProcess.isMP())
                {
                    // asText(null) yields null when "url" is absent, which StringUtils.isNotEmpty
                    // rejects.
                    String redirectUrl = jsonNode.path("url").asText(null);

                    Log.d(TAG, "PaymentDebug: " +
                            " old redirect url: " + paymentProcess.getRedirectUrl() + " new redirect url: " + redirectUrl);

                    if (StringUtils.isNotEmpty(redirectUrl) && !redirectUrl.equals(paymentProcess.getRedirectUrl()))
                    {
                        // Read before the setter overwrites it: only a previously null redirect
                        // URL triggers openRedirectUrlIfNeeded, so a later different URL is stored
                        // and cached but not opened.
                        boolean redirectUrlBefore = (paymentProcess.getRedirectUrl() == null);
                        paymentProcess.setRedirectUrl(redirectUrl);

                        updatePaymentProcess = true;

                        //open the redirect url only when it is set for the first time
                        if (redirectUrlBefore)
                        {
                            paymentProcess.openRedirectUrlIfNeeded();
                        }
                    }
                }
			}
            else
            {
                // A reply below 400 without a JSON body is treated as an error and thrown before
                // any caching.
                throw new Exception("response is not a JsonNode");
            }

			// On the success path, looping is turned off and the process is cached only if this
			// run changed it.
			paymentProcess.loopRequestIfNeeded(false);
			cacheCatlopPaymentProcess(updatePaymentProcess);
		}
		catch (Exception ex)
		{
			Logger.error(TAG, ex.getMessage(), ex);
			throw ex;
		}
		
		return paymentProcess;
	}

}
