/*
 * Fetches the array of marketing message contents through AppConfigService and returns it, after
 * passing the caller's callback to the AsyncRequest superclass. Success needs both status 200 and
 * a non-null body. Otherwise the response is reported to CrashReporter and turned into an
 * exception, which is logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import java.util.Arrays;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class MarketingMessagesGetAsyncRequest extends AsyncRequest
{
	private static final String TAG = "MarketingMessagesGetAsyncRequest";
	
	public MarketingMessagesGetAsyncRequest(RequestCallback callback)
	{
		super(callback);
	}
	
	@Override
	protected MarketingMessageContent[] executeRequest() throws Exception
	{
		try
		{
		    ApiClient.Response<MarketingMessageContent[]> response =
				AppConfigService.getInstance().fetchMarketingMessages(MarketingMessageContent[].class);

			// A 200 with no body is treated as a failure and falls into the error branch, where no
			// listed code matches, so a plain Exception naming 200 is thrown.
			if (response.statusCode == 200 && response.body != null)
			{
                MarketingMessageContent[] result = response.body;
				Logger.debug(TAG, "Finished executeRequest with result => " + Arrays.toString(result));
				return result;
			}else{
				CrashReporter.reportRequestError(response);
				// Known statuses become an HttpClientErrorException carrying the matching Spring
				// HttpStatus, so the code travels with the exception. For example, 410 yields
				// GONE, while an unlisted code such as 503 yields a plain Exception.
				if(response.statusCode == 400)
					throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, response.toString());
				else if(response.statusCode == 410)
					throw new HttpClientErrorException(HttpStatus.GONE, "profile (api-key) does not exist or is deactivated");
				else if(response.statusCode == 412)
					throw new HttpClientErrorException(HttpStatus.PRECONDITION_FAILED, "project not found");
				else if(response.statusCode == 500)
					throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
				else
					throw new Exception("MarketingMessagesGetAsyncRequest response is " + response.statusCode);
			}

		}
		catch (Exception ex)
		{
			Logger.error(TAG, ex.getMessage(), ex);
			throw ex;
		}
	}

}
