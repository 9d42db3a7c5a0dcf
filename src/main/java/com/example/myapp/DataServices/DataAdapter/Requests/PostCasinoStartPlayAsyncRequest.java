/*
 * Starts a casino play through AppConfigService.banditPlay and returns the
 * CasinoPostStartPlayResponse, after passing the caller's callback to the AsyncRequest superclass.
 * Only status 200 with a body succeeds. Every other response is reported to CrashReporter and
 * thrown, and all exceptions are logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoPostStartPlayResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class PostCasinoStartPlayAsyncRequest extends AsyncRequest
{
	private static final String TAG = "PostCasinoStartPlayAsyncRequest";
	
	public PostCasinoStartPlayAsyncRequest(RequestCallback callback)
	{
		super(callback);
	}
	
	@Override
	protected CasinoPostStartPlayResponse executeRequest() throws Exception
	{
		try
		{
		    ApiClient.Response<CasinoPostStartPlayResponse> response =
				    AppConfigService.getInstance().banditPlay(CasinoPostStartPlayResponse.class);

			if (response.statusCode == 200 && response.body != null)
			{
                CasinoPostStartPlayResponse result = response.body;
				Logger.debug(TAG, "Finished executeRequest with result => " + result.toString());
				return result;
			}else{
				CrashReporter.reportRequestError(response);
				// 401, 402 and 500 map to an HttpClientErrorException with the matching Spring
				// HttpStatus. A 200 with no body, or any other code such as 404, becomes a plain
				// Exception naming the status.
				if(response.statusCode == 401)
					throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
				else if(response.statusCode == 402)
					throw new HttpClientErrorException(HttpStatus.PAYMENT_REQUIRED, "gamesettings not found");
				else if(response.statusCode == 500)
					throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
				else
					throw new Exception("PostCasinoStartPlayAsyncRequest response is " + response.statusCode);
			}

		}
		catch (Exception ex)
		{
			Logger.error(TAG, ex.getMessage(), ex);
			throw ex;
		}
	}

}
