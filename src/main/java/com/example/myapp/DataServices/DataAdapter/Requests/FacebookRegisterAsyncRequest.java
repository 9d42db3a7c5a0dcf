/*
 * Registers a new profile with Facebook data and returns the parsed AuthenticationResponse. After
 * a 200 with a parsed body, it chooses analytics events by whether the reply holds a non-empty api
 * key. With a key it tracks the Facebook, general and onboarding registration events plus one
 * gender event; without one it tracks only the unvalidated event. The response is returned in both
 * cases. Other statuses are reported to CrashReporter, mapped to HttpClientErrorException for 400,
 * 401, 409 and 500 or to a plain Exception, then logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.AuthenticationResponse;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataTransferObjects.RegistrationRequestDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class FacebookRegisterAsyncRequest extends AsyncRequest
{
	/**
	 * The whole dto is sent to facebookRegister, and its gender is read again afterwards to pick
	 * the analytics event.
	 */
	private final RegistrationRequestDto _requestDto;

	private static final String TAG = "FacebookRegisterAsyncRequest";

	public FacebookRegisterAsyncRequest(RegistrationRequestDto requestDto, RequestCallback callback)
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
			result = AppConfigService.getInstance().facebookRegister(_requestDto, AuthenticationResponse.class);

			if (result.statusCode == 200 && result.body != null)
			{
				// The cast relies on AuthenticationResponse.class having been passed to
				// facebookRegister.
				AuthenticationResponse response = (AuthenticationResponse) result.body;
				// a missing api key means the registration is not validated yet
				if (response.getApiKey() != null && !response.getApiKey().isEmpty())
				{
					AnalyticsService.getInstance().trackEventWithSlug("EVENT_ID_REGISTERED_WITH_FB", null);
					// The slug for this event comes from the server response, not from the request
					// dto.
					AnalyticsService.getInstance().trackEvent("EVENT_ID_REGISTERED", null,
							response.getSlug(), false);

					AnalyticsService.getInstance().trackEventWithSlug("EVENT_ID_ONBOARDING_REGISTERED_WITH_FACEBOOK", null);

					// Gender is compared with the ordinal of FEMALE. Example: a value equal to
					// that ordinal tracks REG_GENDER_FEMALE, and any other number, including one
					// matching no constant, tracks REG_GENDER_MALE.
					if (_requestDto.getGender() == GenderIdentifier.FEMALE.ordinal())
						AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_FEMALE");
					else
						AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_MALE");
				}
				else
					AnalyticsService.getInstance().trackEvent("EVENT_ID_REGISTERED_UNVALIDATED", null,
								response.getSlug(), false);

				Logger.info("NEWEVENTTEST", "facebook reg.");
				Logger.info(TAG, "Finished executeRequest with result => " + response.toString());
				return response;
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

					case 409:
						// 409 covers either the profile or the Facebook id already being
						// connected; both cases share one message.
						throw new HttpClientErrorException(HttpStatus.CONFLICT, "profile or facebook-id is already connected");

					case 500:
						throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

					default:
						throw new Exception("FacebookRegisterAsyncRequest response is " + result.statusCode);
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
