/*
 * Sends a profile deactivation call through the shared AppConfigService singleton and turns its
 * HTTP outcome into a null result or a thrown exception. The AsyncRequest base class receives
 * either one. Success is status 200 with a non-empty raw body. Every other outcome is first
 * reported to CrashReporter. It is then mapped to an HttpClientErrorException for 400, 401 or 500,
 * or to a plain Exception carrying the status code.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.EmptyResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class DeactivateProfileAsyncRequest extends AsyncRequest
{
	private static final String TAG = "DeactivateProfileAsyncRequest";

	public DeactivateProfileAsyncRequest(RequestCallback callback)
	{
		super(callback);
	}

	@Override
	protected EmptyResponse executeRequest()
			throws Exception
	{
		try
		{
			ApiClient.Response result = AppConfigService.getInstance().deactivateProfile(EmptyResponse.class);

			// A 200 with a null or zero-length raw body fails this test. 200 has no case below, so
			// it reaches the default branch and throws a plain Exception whose message ends in
			// 200.
			if (result.statusCode == 200 && result.rawBody != null && (result.rawBody.length > 0))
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

					case 500:
						throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

					default:
						throw new Exception("DeactivateProfileAsyncRequest response is " + result.statusCode);
				}
			}
		}
		catch (Exception e)
		{
			// Every exception is logged with its stack trace and rethrown unchanged, including
			// those built in the switch above. Callers therefore see the same type and message.
			Logger.error(TAG, e.getMessage(), e);
			throw e;
		}
	}
}
