/*
 * Reports one profile, named by its slug, to the server with the reason id and text message from
 * the request DTO, and returns the UserProfile the server sends back. A non-200 status or a
 * missing body is passed to CrashReporter and then thrown: HttpClientErrorException for 400, 401,
 * 404 and 500, and a plain Exception for any other status. Every exception, including one raised
 * by the call itself, is logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataTransferObjects.ReportUserRequestDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class ReportUserPostAsyncRequest extends AsyncRequest {
	private static final String TAG = "ReportUserPostAsyncRequest";
	private final ReportUserRequestDto _requestDto;
	private final String _slugToReport;
	
	public ReportUserPostAsyncRequest(final String slugToReport, final ReportUserRequestDto requestDto, final RequestCallback callback)
	{
		super(callback);
		_requestDto = requestDto;
		_slugToReport = slugToReport;
	}
	
	@Override
	protected UserProfile executeRequest() throws Exception {
		try {
			// The DTO is read only here, so a null requestDto fails at this point with a
			// NullPointerException that the catch logs and rethrows.
			ApiClient.Response response = AppConfigService.getInstance().reportProfile(_slugToReport, _requestDto.getReasonId(), _requestDto.getTextMessage(), UserProfile.class);

			// A 200 with a null body also enters this block; no status branch matches it, so it
			// ends in the generic Exception reading "... response is 200".
			if (response.statusCode != 200 || response.body == null){
				CrashReporter.reportRequestError(response);

				// Only 400 carries the server's body text as its message, or an empty string when
				// there is no body.
				if (response.statusCode == 400)
					throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, response.body != null ? response.body.toString() : "");
				else if (response.statusCode == 401)
					throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
				else if (response.statusCode == 404)
					throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile (slug) does not exist or is deactivated");
				else if (response.statusCode == 500)
					throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

				throw new Exception(TAG + " response is " + response.statusCode);
			}

			UserProfile result = (UserProfile) response.body;
			Logger.info(TAG, "Finished executeRequest with result => " + result.getUsername());
			return result;
		}
		catch (Exception e)
		{
			Logger.error(TAG, e.getMessage(), e);
			throw e;
		}
	}
}
