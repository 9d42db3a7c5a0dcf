/*
 * Confirms a game by its ID through AppConfigService.banditConfirm and returns the server's
 * CasinoPostConfirmPlayResponse. On status 200 with a body, the result's status field is set and a
 * casino-played analytics event is tracked before returning. Otherwise the response goes to
 * CrashReporter and is thrown, and every exception is logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoPostConfirmPlayResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class PostCasinoConfirmGameAsyncRequest extends AsyncRequest
{
	private static final String TAG = "PostCasinoConfirmGameAsyncRequest";
	/**
	 * Passed unchanged to the confirm call with no check here; a 404 reply is thrown as NOT_FOUND
	 * with "gameID not found".
	 */
	private final int _gameID;
	
	public PostCasinoConfirmGameAsyncRequest(RequestCallback callback, int gameID)
	{
		super(callback);
		_gameID = gameID;		
	}
	
	@Override
	protected CasinoPostConfirmPlayResponse executeRequest() throws Exception
	{
		try
		{
		    ApiClient.Response<CasinoPostConfirmPlayResponse> response = AppConfigService.getInstance().banditConfirm(_gameID, CasinoPostConfirmPlayResponse.class);
			if (response.statusCode == 200 && response.body != null)
			{
                CasinoPostConfirmPlayResponse result = response.body;
                result.setStatus(HttpStatus.NOT_FOUND.value());
				Logger.debug(TAG, "Finished executeRequest with result => " + result.toString());
                // Tracked only after a successful confirm, so failed confirms never produce the
                // event.
                AnalyticsService.getInstance().trackEventById("EVENT_ID_CASINO_PLAYED");
                return result;
			}else{
				CrashReporter.reportRequestError(response);
				if(response.statusCode == 401)
					throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
				else if(response.statusCode == 404)
					throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "gameID not found");
				else if(response.statusCode == 500)
					throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
				else
					throw new Exception("PostCasinoConfirmGameAsyncRequest response is " + response.statusCode);
			}

		}
		catch (Exception ex)
		{
			Logger.error(TAG, ex.getMessage(), ex);
			throw ex;
		}
	}

}
