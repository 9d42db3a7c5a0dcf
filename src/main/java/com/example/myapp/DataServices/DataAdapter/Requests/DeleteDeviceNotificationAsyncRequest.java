/*
 * Unregisters the device's push token with the server and clears the app's local copies of it.
 * executeRequest calls deleteDeviceNotification first and then always runs deleteFcmTokenFromCache
 * once that call returns. The static fields on AnimationTiming and the session token are therefore
 * reset whatever status came back. The cache is left as it is only if the server call itself
 * throws. Status handling then reports the failure, maps it to an HttpClientErrorException or a
 * plain Exception, logs it and rethrows it.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.registration3.AnimationTiming;
import app.util.Logger;

import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.EmptyResponse;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import com.example.myapp.Analytics.CrashReporter;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class DeleteDeviceNotificationAsyncRequest extends AsyncRequest
{
	/**
	 * This token is sent to the server. It can differ from the cached AnimationTiming.fcmToken,
	 * which is cleared regardless of this value.
	 */
	private final String _fcmToken;

	private static final String TAG = "DeleteDeviceNotificationAsyncRequest";

	public DeleteDeviceNotificationAsyncRequest(String fcmToken, RequestCallback callback)
	{
		super(callback);

		_fcmToken = fcmToken;
	}

	/**
	 * Resets static state that other code reads: the cached token becomes null and the registered
	 * flag false. The session is fetched and null-checked first because there may be no session.
	 * The lookup is repeated for the setter call.
	 */
	private void deleteFcmTokenFromCache()
	{
		Logger.info(TAG, "FirebaseDebug:    unregged fcm token: " + AnimationTiming.fcmToken);

		AnimationTiming.fcmToken = null;
		AnimationTiming.tokenRegistered = false;
		if (DataService.getInstance().getSession() != null)
		{
			DataService.getInstance().getSession().setFcmToken(null);
		}
	}

	@Override
	protected EmptyResponse executeRequest()
			throws Exception
	{
		try
		{
			ApiClient.Response result = AppConfigService.getInstance().deleteDeviceNotification(_fcmToken, EmptyResponse.class);
			deleteFcmTokenFromCache();  // delete token anyway

			// Success needs status 200 with a non-empty raw body, or status 204. The method then
			// returns null.
			if (result.statusCode == 204 || (result.statusCode == 200 && result.rawBody != null && (result.rawBody.length > 0)))
			{
				Logger.info(TAG, "Finished executeRequest with result => " + result.statusCode);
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

					case 404:
						// A 404 is still treated as a failure, even though the local token has
						// already been cleared above.
						throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "token not found");

					case 500:
						throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

					default:
						throw new Exception("DeleteDeviceNotificationAsyncRequest response is " + result.statusCode);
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
