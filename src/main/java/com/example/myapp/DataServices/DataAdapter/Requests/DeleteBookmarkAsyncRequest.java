/*
 * Removes one bookmark, identified by a slug, through AppConfigService and returns the profile the
 * server sends back, parsed as a UserProfile. A 200 with a parsed body is the only success. Any
 * other response goes to CrashReporter and becomes an HttpClientErrorException for 400, 401, 404
 * or 500, or a plain Exception naming the status. Either kind is logged and rethrown to the base
 * class.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class DeleteBookmarkAsyncRequest extends AsyncRequest
{
	/**
	 * The slug is passed to deleteBookmark unchanged; no null or empty check is made here.
	 */
	private final String _slugToRemoveFromBookmarks;

	private static final String TAG = "DeleteBookmarkAsyncRequest";

	public DeleteBookmarkAsyncRequest(String slugToRemoveFromBookmarks, RequestCallback callback)
	{
		super(callback);

		_slugToRemoveFromBookmarks = slugToRemoveFromBookmarks;
	}

	@Override
	protected UserProfile executeRequest()
			throws Exception
	{
		try
		{
			ApiClient.Response result = AppConfigService.getInstance().deleteBookmark(_slugToRemoveFromBookmarks, UserProfile.class);

			// The test is on the parsed body, not the raw bytes. A 200 whose body did not parse
			// into a UserProfile therefore ends in the default branch.
			if (result.statusCode == 200 && result.body != null)
			{
				Logger.info(TAG, "Finished executeRequest with result => " + result.statusCode);
				return (UserProfile) result.body;
			}
			else
			{
				CrashReporter.reportRequestError(result);
				switch (result.statusCode)
				{
					case 400:
						// String.valueOf turns a null body into the text "null" instead of
						// failing, so the message is always a string.
						throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));

					case 401:
						throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");

					case 404:
						throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile (slug) does not exist or is deactivated or bookmark was not found");

					case 500:
						throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

					default:
						throw new Exception("DeleteBookmarkAsyncRequest response is " + result.statusCode);
				}
			}
		}
		catch (Exception e)
		{
			Logger.error(TAG, e.getMessage(), e);
			throw e;
		}
	}
}
