/*
 * Removes one login method from the profile, named by the type and identifier held in a
 * UserAuthenticationDto. Any status from 200 to 299 counts as success without any check on the
 * body, and null is returned. Failures are reported first. 400, 404, 410 and 500 are then mapped
 * to HttpClientErrorException and the rest to a plain Exception, and all are logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.EmptyResponse;
import com.example.myapp.DataServices.DataTransferObjects.UserAuthenticationDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class DeleteProfileLoginAsyncRequest extends AsyncRequest
{
	/**
	 * Only getType and getIdentifier are read from it. A null dto makes executeRequest throw a
	 * NullPointerException, which the catch logs and rethrows.
	 */
	private final UserAuthenticationDto _requestDto;

	private static final String TAG = "FacebookConnectAsyncRequest";

	public DeleteProfileLoginAsyncRequest(UserAuthenticationDto requestDto, RequestCallback callback)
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
			result = AppConfigService.getInstance().deleteProfileLogin(_requestDto.getType(), _requestDto.getIdentifier(), 	EmptyResponse.class);

			// Range check: 200, 204 and 299 pass. A status below 200, or 300 and above, goes to
			// the error switch.
			if (result.statusCode >= 200 && result.statusCode < 300)
			{
				Logger.info(TAG, "Finished executeRequest");
				return null;
			}
			else
			{
				CrashReporter.reportRequestError(result);
				switch (result.statusCode)
				{
					case 400:
						// This 400 message is fixed text; the response body is not included.
						throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "parameter error");

					case 404:
						throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile does not exist");

					case 410:
						throw new HttpClientErrorException(HttpStatus.GONE, "profile is deactivated");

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
