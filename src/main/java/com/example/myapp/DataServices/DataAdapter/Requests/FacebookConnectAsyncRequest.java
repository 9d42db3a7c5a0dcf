/*
 * Links a Facebook login to the current profile by calling createProfileLogin with the fixed type
 * "facebook" and the id and token from a FacebookLoginRequestDto. Any 2xx status counts as
 * success; it records an analytics event and returns null. Other statuses are reported to
 * CrashReporter. They are then mapped to HttpClientErrorException for 400, 401, 403, 404, 409 and
 * 500, or to a plain Exception, and every exception is logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.EmptyResponse;
import com.example.myapp.DataServices.DataTransferObjects.FacebookLoginRequestDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class FacebookConnectAsyncRequest extends AsyncRequest
{
	private final FacebookLoginRequestDto _requestDto;

	private static final String TAG = "FacebookConnectAsyncRequest";

	public FacebookConnectAsyncRequest(FacebookLoginRequestDto requestDto, RequestCallback callback)
	{
		super(callback);

		_requestDto = requestDto;
	}

	@Override
	protected EmptyResponse executeRequest()
			throws Exception
	{
		try
		{
			ApiClient.Response result;
			// The login type string is fixed here; only the id and token vary from one request to
			// the next.
			result = AppConfigService.getInstance().createProfileLogin("facebook", _requestDto.getFacebookId(), 	_requestDto.getAccessToken(), EmptyResponse.class);

			if (result.statusCode >= 200 && result.statusCode < 300)
			{
				// The event is tracked only on success, before the log line and the return. If
				// tracking throws, the catch logs and rethrows it and the whole request fails.
				AnalyticsService.getInstance().trackEventWithSlug("EVENT_ID_PROFILE_LINKED_WITH_FB", null);
				Logger.info(TAG, "Finished executeRequest");
				return null;
			}
			else
			{
				CrashReporter.reportRequestError(result);
				switch (result.statusCode)
				{
					case 400:
						throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));

					case 401:
						throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");

					case 403:
						throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "forbidden by Facebook");

					case 404:
						throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile does not exist");

					case 409:
						// 409 means this login method is already linked. It has its own status so
						// callers can tell it apart from other failures.
						throw new HttpClientErrorException(HttpStatus.CONFLICT, "profile login method already exists");

					case 500:
						throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

					default:
						throw new Exception("FacebookConnectAsyncRequest response is " + result.statusCode);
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
