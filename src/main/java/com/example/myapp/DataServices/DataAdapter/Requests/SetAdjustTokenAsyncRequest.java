/*
 * Sends the tracker token given at construction to the server and returns the GenericResponse it
 * sends back. A non-200 status or a missing body is reported to CrashReporter and thrown, as
 * HttpClientErrorException for 400, 401 and 500 or as a plain Exception for other codes. The catch
 * then logs and rethrows it.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.GenericResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class SetAdjustTokenAsyncRequest extends AsyncRequest {
	private static final String TAG = "SetAdjustTokenAsyncRequest";
	private final String _adjustTrackerToken;
	
	public SetAdjustTokenAsyncRequest(final String adjustTrackerToken, final RequestCallback callback)
	{
		super(callback);
		_adjustTrackerToken = adjustTrackerToken;
	}
	
	@Override
	protected GenericResponse executeRequest() throws Exception {
		try {
			ApiClient.Response response = AppConfigService.getInstance().setAdjustToken(_adjustTrackerToken, GenericResponse.class);

			// A 200 with a null body also fails here and, matching no branch, ends as the generic
			// Exception naming status 200.
			if (response.statusCode != 200 || response.body == null){
				CrashReporter.reportRequestError(response);

				if (response.statusCode == 400)
					throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "");
				else if (response.statusCode == 401)
					throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
				else if (response.statusCode == 500)
					throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

				throw new Exception(TAG + " response is " + response.statusCode);
			}

			// Cast to the same class that was passed to setAdjustToken above; the result's
			// toString is what gets logged.
			GenericResponse result = (GenericResponse) response.body;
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
