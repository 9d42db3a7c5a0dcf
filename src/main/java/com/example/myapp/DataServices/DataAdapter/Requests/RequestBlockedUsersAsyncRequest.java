/*
 * Fetches one page of blocked profiles from the server using a limit and an offset, and returns it
 * as a UserProfileListResponse. Non-200 or bodiless responses are reported to CrashReporter and
 * thrown as HttpClientErrorException for 400, 401 and 500, or as a plain Exception for other
 * codes; the catch logs and rethrows them.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.UserProfileListResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class RequestBlockedUsersAsyncRequest extends AsyncRequest {
	String TAG = "RequestBlockedUsersAsyncRequest";
	private final int _limit;
	private final int _offset;
	
	public RequestBlockedUsersAsyncRequest(final int limit, final int offset, final RequestCallback callback)
	{
		super(callback);
		_offset = offset;
		_limit = limit;
	}
	
	@Override
	protected UserProfileListResponse executeRequest() throws Exception {
		try {

			// Both values pass through unchecked in limit, offset order. A request built with 20
			// and 40 sends exactly those numbers, and negative values are not rejected here.
			ApiClient.Response response = AppConfigService.getInstance().getBlockProfile(_limit, _offset, UserProfileListResponse.class);

			if (response.statusCode != 200 || response.body == null){
				CrashReporter.reportRequestError(response);

				// String.valueOf turns a null body into the text "null", so a 400 without a body
				// carries that word as its message.
				if (response.statusCode == 400)
					throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(response.body));
				else if (response.statusCode == 401)
					throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
				else if (response.statusCode == 500)
					throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

				throw new Exception(TAG + " response is " + response.statusCode);
			}

			UserProfileListResponse result = (UserProfileListResponse) response.body;
			Logger.info(TAG, "Finished executeRequest with result => " + result.toString());
			return result;
		}
		catch (Exception e)
		{
			Logger.error(TAG, e.getMessage(), e);
			throw e;
		}
	}
}
