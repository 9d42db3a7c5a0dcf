/*
 * Deletes one image by numeric id through AppConfigService and returns null on success, so the
 * base class receives no payload. It accepts a 204 as well as a 200 with a non-empty raw body.
 * Besides 400, 401 and 500, it separates 403, for an image owned by another profile, from 404, for
 * an image that is not found. Any other status throws a plain Exception naming the code.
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

public class DeleteImageAsyncRequest extends AsyncRequest
{
	/**
	 * The id is passed to deleteImage as it is. There is no range check, so a zero or negative id
	 * reaches the server.
	 */
	private final int _imageId;

	private static final String TAG = "DeleteImageAsyncRequest";

	public DeleteImageAsyncRequest(int imageId, RequestCallback callback)
	{
		super(callback);

		_imageId = imageId;
	}

	@Override
	protected EmptyResponse executeRequest()
			throws Exception
	{
		try
		{
			ApiClient.Response result = AppConfigService.getInstance().deleteImage(_imageId, EmptyResponse.class);

			// Success needs status 200 with a non-empty raw body, or status 204. Any other combination is
			// reported and thrown.
			if ((result.statusCode == 200 && result.rawBody != null && (result.rawBody.length > 0)) || result.statusCode == 204)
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

					case 403:
						throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "image does not belong to calling profile (api-key)");

					case 404:
						throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "image not found");

					case 500:
						throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

					default:
						// Example: a 200 with an empty raw body is neither accepted above nor
						// listed as a case. It lands here and throws an Exception whose message
						// ends in 200.
						throw new Exception("DeleteImageAsyncRequest response is " + result.statusCode);
				}
			}
		}
		catch (Exception e)
		{
			// The exception is logged with its stack trace and rethrown unchanged, so
			// HttpClientErrorException status codes reach the base class intact.
			Logger.error(TAG, e.getMessage(), e);
			throw e;
		}
	}
}
