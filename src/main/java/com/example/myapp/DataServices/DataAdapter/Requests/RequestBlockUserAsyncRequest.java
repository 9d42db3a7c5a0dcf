/*
 * Blocks or unblocks one profile, named by its slug, depending on the flag given at construction,
 * and returns the UserProfile from the server. Failures go to CrashReporter and are thrown as
 * HttpClientErrorException for 400, 401, 404, 409 and 500, or as a plain Exception otherwise. The
 * catch logs and rethrows every exception.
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

public class RequestBlockUserAsyncRequest extends AsyncRequest {
	private static final String TAG = "RequestBlockUserAsyncRequest";
	private final String _slugOfUserToBlock;
	/**
	 * True selects blocking and false selects unblocking; the value is fixed for the life of the
	 * request.
	 */
	private final boolean _blockUser;
	
	public RequestBlockUserAsyncRequest(final String slugOfUserToBlock, boolean blockUser, final RequestCallback callback)
	{
		super(callback);
		_slugOfUserToBlock = slugOfUserToBlock;
		_blockUser = blockUser;
	}
	
	@Override
	protected UserProfile executeRequest() throws Exception {
		try {

			ApiClient.Response response;
			// When true the call goes through blockProfile, otherwise through
			// deleteBlockProfile. The 404 wording below depends on the same flag.
			if (_blockUser)
				response = AppConfigService.getInstance().blockProfile(_slugOfUserToBlock, UserProfile.class);
			else
				response = AppConfigService.getInstance().deleteBlockProfile(_slugOfUserToBlock, UserProfile.class);

			if (response.statusCode != 200 || response.body == null){
				CrashReporter.reportRequestError(response);

				if (response.statusCode == 400)
					throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "");
				else if (response.statusCode == 401)
					throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
				else if (response.statusCode == 404 && _blockUser)
					throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile (slug) does not exist or is deactivated");
				else if (response.statusCode == 404)
					throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile (slug) does not exist, is deactivated or is already unblocked");
				else if (response.statusCode == 409)
					throw new HttpClientErrorException(HttpStatus.CONFLICT, "profile to block is already blocked");
				else if (response.statusCode == 500)
					throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

				throw new Exception(TAG + " response is " + response.statusCode);
			}

			UserProfile result = (UserProfile) response.body;
			// Logs the whole profile through toString, unlike the report request, which logs only
			// the username.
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
