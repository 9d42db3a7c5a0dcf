/*
 * Sends the latitude and longitude of the given location to the server through AppConfigService
 * and returns the UserProfile the server sends back. The callback goes to the AsyncRequest
 * superclass. executeRequest counts only status 200 with a non-null body as success. Any other
 * response is reported to CrashReporter and thrown, and every exception is logged before it is
 * rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import android.location.Location;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

public class LocationPostAsyncRequest extends AsyncRequest
{
	private static final String TAG = "LocationPostAsyncRequest";
	/**
	 * Set once at construction and read only in executeRequest, so a null location fails there as
	 * a logged NullPointerException rather than in the constructor.
	 */
	private final Location _currentLocation;
	
	public LocationPostAsyncRequest(Location lastLocation, RequestCallback callback)
	{
		super(callback);
		_currentLocation = lastLocation;		
	}
	
	@Override
	protected UserProfile executeRequest() throws Exception
	{
		try
		{
		    ApiClient.Response<UserProfile> response =
				    AppConfigService.getInstance().updateProfileLocation(_currentLocation.getLatitude(),
				                                                _currentLocation.
				                                                getLongitude(), UserProfile.class);

			if (response.statusCode == 200 && response.body != null)
			{

				UserProfile result = response.body;
				Logger.debug(TAG, "Finished executeRequest with result => " + result.getUsername());
				return result;
			}else{
				CrashReporter.reportRequestError(response);
				throw new Exception("LocationPostAsyncRequest response is " + response.statusCode);
				}

		}
		catch (Exception ex)
		{
			Logger.error(TAG, ex.getMessage(), ex);
			throw ex;
		}
	}

}
