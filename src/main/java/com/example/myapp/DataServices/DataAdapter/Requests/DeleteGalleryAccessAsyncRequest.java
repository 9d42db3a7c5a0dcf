/*
 * Asks the server to remove gallery access for the profile named by a slug and returns the
 * UserProfile parsed from the reply. Only a 200 with a parsed body succeeds, and that profile is
 * logged through its toString. Anything else is reported to CrashReporter and mapped to an
 * HttpClientErrorException for 400, 401, 404 or 500, or to a plain Exception. It is then logged
 * and rethrown.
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

public class DeleteGalleryAccessAsyncRequest extends AsyncRequest
{
	private final String slug;

	private static final String TAG = "DeleteGalleryAsyncRequest";

	public DeleteGalleryAccessAsyncRequest(String slug, RequestCallback callback)
	{
		super(callback);
		this.slug = slug;
	}

	@Override
	protected UserProfile executeRequest()
			throws Exception
	{
		try
		{
			// UserProfile.class is passed so that deleteImageAccess parses the body into the type
			// that the cast below expects.
			ApiClient.Response result = AppConfigService.getInstance().deleteImageAccess(slug, UserProfile.class);

			if (result.statusCode == 200 && result.body != null)
			{
				UserProfile profile = (UserProfile) result.body;
				Logger.info(TAG, "Finished executeRequest with result => " + profile.toString());
				// The instance that was logged is the one returned to the base class.
				return profile;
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
						throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "gallery access not found");

					case 500:
						throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

					default:
						throw new Exception("DeleteGalleryAsyncRequest response is " + result.statusCode);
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
