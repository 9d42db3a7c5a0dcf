/*
 * Logs a user in with a Facebook id and access token and returns the AuthenticationResponse parsed
 * by AppConfigService. Both values come from the FacebookLoginRequestDto given at construction. A
 * 200 with a parsed body has its toString logged and is then returned. Other responses are
 * reported to CrashReporter and mapped to HttpClientErrorException for 400, 401, 403 and 500, or
 * to a plain Exception. The catch logs and rethrows them.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.AuthenticationResponse;
import com.example.myapp.DataServices.DataTransferObjects.FacebookLoginRequestDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class FacebookAuthenticateAsyncRequest extends AsyncRequest
{
	/**
	 * This dto is read on each executeRequest for the Facebook id and access token, so it must be
	 * non-null when the request runs.
	 */
	private final FacebookLoginRequestDto _requestDto;

	private static final String TAG = "FacebookAuthenticateAsyncRequest";

	public FacebookAuthenticateAsyncRequest(FacebookLoginRequestDto requestDto, RequestCallback callback)
	{
		super(callback);

		_requestDto = requestDto;
	}

	@Override
	protected AuthenticationResponse executeRequest()
			throws Exception
	{
		try
		{
			ApiClient.Response result;
			// AuthenticationResponse.class tells facebookAuthenticate what to parse the body into.
			// result.body holds that type only when parsing succeeded.
			result = AppConfigService.getInstance().facebookAuthenticate(_requestDto.getFacebookId(), _requestDto.getAccessToken(), AuthenticationResponse.class);

			// Only status 200 with a parsed body counts as success. The cast relies on the
			// response class passed to facebookAuthenticate.
			if (result.statusCode == 200 && result.body != null)
			{
				Logger.info(TAG, "Finished executeRequest with result => " + result.body.toString());
				return (AuthenticationResponse) result.body;
			}
			else
			{
				CrashReporter.reportRequestError(result);
				switch (result.statusCode)
				{
					case 400:
						// The message is the body text, or "null" when nothing was parsed.
						throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));

					case 401:
						// 401 and 403 carry separate fixed messages. Callers can tell them apart
						// by the exception's status code.
						throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile is deactivated");

					case 403:
						throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "profile does not exist or is deactivated");

					case 500:
						throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

					default:
						throw new Exception("FacebookAuthenticateAsyncRequest response is " + result.statusCode);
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
