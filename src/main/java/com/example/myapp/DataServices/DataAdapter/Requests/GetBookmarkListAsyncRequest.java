/*
 * Fetches one page of bookmarked profiles, using the limit and offset given at construction, and
 * returns the parsed UserProfileListResponse. A 200 with a parsed body is logged and returned.
 * Other responses are reported to CrashReporter and mapped to HttpClientErrorException for 400,
 * 401 or 500, or to a plain Exception. They are then logged and rethrown.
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

public class GetBookmarkListAsyncRequest extends AsyncRequest
{
	private static final String TAG = "GetBookmarkListAsyncRequest";
	/**
	 * Limit and offset are passed to getBookmark exactly as given. No range check is made
	 * here.
	 */
	private final int limit;
	private final int offset;

	/**
	 * Here the callback comes first, unlike the other request classes, which take it as the last
	 * argument.
	 */
	public GetBookmarkListAsyncRequest (RequestCallback callback, int limit, int offset)
	{
		super (callback);
		this.limit = limit;
		this.offset = offset;
	}

	@Override
	protected UserProfileListResponse executeRequest()
			throws Exception
	{
		try
		{
			// Limit precedes offset in this call, matching the constructor's order. Swapping the
			// arguments at either place would silently change the page that is fetched.
			ApiClient.Response result = AppConfigService.getInstance().getBookmark(limit, offset, UserProfileListResponse.class);

			if (result.statusCode == 200 && result.body != null)
			{
				UserProfileListResponse r = (UserProfileListResponse) result.body;
				Logger.info(TAG, "Finished executeRequest with result => " + r.toString());
				return r;
			}
			else
			{
				CrashReporter.reportRequestError(result);
				switch (result.statusCode)
				{
					case 400:
						// The server's body, or "null" when none was parsed, becomes the message
						// of the 400 error.
						throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));

					case 401:
						throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");

					case 500:
						throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

					default:
						throw new Exception("GetBookmarkListAsyncRequest response is " + result.statusCode);
				}
			}
		}
		catch (Exception e)
		{
			// The exception is logged and rethrown unchanged, so the base class receives the
			// original type and status.
			Logger.error(TAG, e.getMessage(), e);
			throw e;
		}
	}
}
