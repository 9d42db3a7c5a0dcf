/*
 * Asks the server to start a password reset for a username or email address. Success needs a 200
 * with a non-empty raw body. Anything else is reported to CrashReporter and thrown, as
 * HttpClientErrorException for 400, 404 and 500 or as a plain Exception otherwise, and the catch
 * logs and rethrows it.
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

public class RequestResetPasswordAsyncRequest extends AsyncRequest {
	private static final String TAG = "RequestResetPasswordAsyncRequest";
	private final String _usernameOrEmail;

	public RequestResetPasswordAsyncRequest(final String usernameOrEmail, final RequestCallback callback)
	{
		super(callback);
		_usernameOrEmail = usernameOrEmail;
	}

	@Override
	protected EmptyResponse executeRequest() throws Exception {
		try {
			ApiClient.Response response;

			response = AppConfigService.getInstance().requestResetPassword(_usernameOrEmail, EmptyResponse.class);

			// Success is judged on the raw bytes alone and the parsed body is never looked at; a
			// 200 with zero bytes fails with the generic Exception.
			if (response.statusCode != 200 || response.rawBody == null || response.rawBody.length <= 0){
				CrashReporter.reportRequestError(response);

				if (response.statusCode == 400)
					throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "parameter problem or email does not exist");
				else if (response.statusCode == 404)
					throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "username does not exist");
				else if (response.statusCode == 500)
					throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

				throw new Exception(TAG + " response is " + response.statusCode);
			}

			Logger.info(TAG, "Finished executeRequest with result => " + response.statusCode);
			// Returns null, not an EmptyResponse; only the absence of an exception marks success.
			return null;
		}
		catch (Exception e)
		{
			Logger.error(TAG, e.getMessage(), e);
			throw e;
		}
	}
}
