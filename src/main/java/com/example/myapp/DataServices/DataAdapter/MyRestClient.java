/*
 * Turns calls on the client interface into request objects from the Requests package and supplies
 * two static helpers that assemble HTTP headers. Most interface methods construct a fresh request
 * from their arguments and start it with executeAsync. They keep no reference to that request, so
 * results can reach the caller only through the RequestCallback handed to it. The header helpers
 * use the current MainActivity when one exists and the application context otherwise.
 * getDefaultHeader adds an optional X-API-KEY, a device-type entry and a hand-built user agent.
 * getDefaultExternalApiHeader omits the key and device type and takes its user agent from
 * DeviceInfo.
 */
package com.example.myapp.DataServices.DataAdapter;

import app.util.AppUtils;
import app.util.Logger;

import app.report.CounterState;
import app.report.ProfileRequestOptions;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.android.billingclient.api.Purchase;
import com.example.myapp.DataServices.DataAdapter.Requests.AppPaymentReportAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.AssignPreferenceAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.AuthenticationAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.AutoLoginAndGetOwnProfileAsChainAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.BuyFreeStickerGroupsAsChainAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.BuyStickerGroupAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.ConversationMessagesGetAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.ConversationMessagesMarkAsReadPostAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.ConversationSendMediaPostAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.ConversationSendMessageAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.ConversationSendStickerPostAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.ConversationsGetAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.CouponCodeRedeemAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.CouponCodeValidateAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.CreateBookmarkAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.CreateDailyCreditAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.CreateDeviceNotificationAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.CreateEyecatcherAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.CreateGalleryRequestAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.CreateProfileDebugPostRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.CreateProfileLoginAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.CurrencyExchangeRateExternalGetAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.DeactivateProfileAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.DeleteBookmarkAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.DeleteDeviceNotificationAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.DeleteGalleryAccessAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.DeleteImageAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.DeleteProfileLoginAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.FacebookAuthenticateAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.FacebookConnectAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.FacebookRegisterAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetBookmarkListAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetBookmarkMeListAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetCasinoStateAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetConversationProposalUsersListAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetConversationsAndMarketingMessagesAsChainAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetCreditBalanceAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetEyecatcherAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetFavoriteAllAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetFavoriteNewAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetGalleryAccessUsersListAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetGalleryRequestUsersListAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetInitialAppDataAsChainAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetIpInfoAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetLikeAllAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetLikeListAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetLikeMeListAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetLikeNewAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetMatchListAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetMessageProposalAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetProfileLoginAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetSearchDistanceUsersListAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetSearchPreferencesUsersListAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetServerTimeAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetSettingsProfileAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetStickerAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.GetVisitMeListAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.HandleGalleryRequestAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.HotOrNotGetAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.HotOrNotPostAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.InAppPurchaseValidationPostRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.InstagramUserProfileGetRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.LocationPostAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.MarketingMessagesGetAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.MediaUploadAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.OpenPaymentProcessAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.OtherPaymentMethodsAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.PostCasinoConfirmGameAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.PostCasinoStartPlayAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.PrepareMediaUploadAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.RegisterConfirmAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.RegisterProfileEmailAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.RegistrationPostAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.RemoveAllPreferenceAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.RemoveImageAvatarAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.RemoveImageHiddenAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.ReportUserPostAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.RequestBlockUserAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.RequestBlockedUsersAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.RequestResetPasswordAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.ServerStatusGetAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.SetAdjustTokenAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.SetDeviceAdIDAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.SetImageAvatarAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.SetImageHiddenAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.SetPropertiesAsChainAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.SetPropertyAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.UnlockProfileAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.UpdatePasswordProfileAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.UpdateSettingsAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.UserProfileCreditsGetAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.UserProfileGetAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.UserProfilePutAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.ValidateEmailRequest;
import com.example.myapp.DataServices.DataAdapter.Requests.ValidatePostRequest;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.MediaUploadTypeIdentifier;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.DataTransferObjects.AssignPreferenceRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ConversationSendMediaRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ConversationSendMessageRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ConversationSendStickerRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.FacebookLoginRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.OtherPaymentMethodsRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.RegisterProfileEmailRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.RegistrationRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ReportUserRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.SetPropertyRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.SettingsUpdateRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.UserAuthenticationDto;
import com.example.myapp.DataServices.DataTransferObjects.UserPasswordChangeRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.UserProfileUpdateRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateEmailRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateRegistrationRequestDto;
import com.example.myapp.DataServices.RequestDataContainer.MediaUploadItem;
import com.example.myapp.DataServices.RequestDataContainer.SearchPreferencesRequestContainer;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.networking.RequestCallback;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Locale;

import net.dorredex.lib.DeviceInfo;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpHeaders;

/**
 * The only field is the log tag, so one instance can serve any number of calls. A second call made
 * before an earlier one finishes builds a second request object rather than reusing the first, and
 * nothing here tracks requests that are still running.
 */
public class MyRestClient implements MyApiClientInterface
{
	/**
	 * Log tag read only by the three Facebook methods, which write a debug line before building
	 * their request.
	 */
	private final String TAG = "MyRestClient";

	/**
	 * Builds a new HttpHeaders on every call, so a caller can add its own entries without touching
	 * other requests. Unlike getDefaultHeader, it adds neither X-API-KEY nor device-type, and it
	 * asks for keep-alive and any Accept type.
	 */
	public static HttpHeaders getDefaultExternalApiHeader()
	{
		final HttpHeaders requestHeaders = new HttpHeaders();
		// set replaces any earlier value under the same name, while getDefaultHeader uses add,
		// which appends; on a fresh object both leave a single value.
		requestHeaders.set( "Accept", "*/*" );
		requestHeaders.setAcceptEncoding( ContentCodingType.GZIP );
		requestHeaders.set("Connection", "keep-alive");

		Context context;

		// Picks the activity context when MainActivity has an instance and the application context
		// otherwise, so these headers can still be built when no activity exists.
		if ( MainActivity.getInstance() != null )
		{
			context = MainActivity.getInstance();
		}
		else
		{
			context = MyApplication.getInstance();
		}

		// The whole User-Agent value is whatever DeviceInfo derives from the chosen context; no
		// app version, language or country is appended here, in contrast to the string built in
		// getDefaultHeader.
		final String userAgentAndroid = DeviceInfo.getUserAgent( context );

		// setUserAgent stores the value under User-Agent, replacing any earlier one.
		requestHeaders.setUserAgent( userAgentAndroid );

		return requestHeaders;
	}

	/**
	 * Passing null as the key leaves out the X-API-KEY header entirely. Any other value is added
	 * as given. Every other entry is added whether or not a key is present.
	 */
	public static HttpHeaders getDefaultHeader( String apiKeyHeaderValue )
	{
		// Create a new HttpHeaders object.
		final HttpHeaders requestHeaders = new HttpHeaders();

		// Set the gzip data compression content encoding.
		requestHeaders.setAcceptEncoding( ContentCodingType.GZIP );

		// If an API key is provided ...
		if ( apiKeyHeaderValue != null )
		{
			// ... add the API key to the request header.
			requestHeaders.add( "X-API-KEY", apiKeyHeaderValue );
		}

		// Added on both the keyed and the keyless path, so every header set built here carries
		// device-type android.
		requestHeaders.add( "device-type", "android" );

		// Default User Agent
		final String userAgentDefault = "android/" + AppUtils.getFormattedVersionString()
				+ ", x-client:android," + " OS: " + Build.VERSION.RELEASE
				+ ", DEV-MODEL: " + AppUtils.getDeviceName()
				+ ", DISPLAY-LANG: " + Locale.getDefault().getLanguage();

		// User Agent With Origin Country Code
		final Context context = MainActivity.getInstance() != null ? MainActivity.getInstance() : MyApplication.getInstance();
		// The locale is checked before getCountry is called on it, because calling a method on a
		// null locale would throw NullPointerException and no headers would be returned.
		if ( context.getResources().getConfiguration().locale != null )
		{
			// Create a user agent header string and add it to the request header.
			final String userAgentWithOriginCountry = userAgentDefault
					+ ", ORIGIN-COUNTRY: " + context.getResources().getConfiguration().locale.getCountry();

			// Example value: "android/<version>, x-client:android, OS: 14, DEV-MODEL: <device>,
			// DISPLAY-LANG: de, ORIGIN-COUNTRY: AT". DISPLAY-LANG comes from the default locale
			// while ORIGIN-COUNTRY comes from the activity's (or else the application's) configuration locale, so the two need
			// not describe the same locale. A locale without a country leaves nothing after
			// "ORIGIN-COUNTRY: ".
			requestHeaders.add( "User-Agent", userAgentWithOriginCountry );
		}
		else
		{
			// On this path the User-Agent ends after DISPLAY-LANG and has no ORIGIN-COUNTRY entry
			// at all, not even an empty one.
			requestHeaders.add( "User-Agent", userAgentDefault );
		}

		// A new object is returned on each call, so headers added by one request never leak into
		// another.
		return requestHeaders;
	}

	@Override
	public void requestGetCountryInfo( final String countryCode, final RequestCallback requestCallback )
	{
	}

	/**
	 * Forwards the address string unchanged, without a null check. The request object is not
	 * stored, so only requestCallback can report what happened.
	 */
	@Override
	public void requestGetIpInfo( final String ipAddress, final RequestCallback requestCallback )
	{
		final GetIpInfoAsyncRequest request = new GetIpInfoAsyncRequest( ipAddress, requestCallback );
		request.executeAsync();
	}

	@Override
	public void requestGetProduct( final GetProductResultHandler getProductResultHandler )
	{
	}

	/**
	 * Buys one sticker group by its sku. buyFreeStickerGroupsAsChain below takes an array of skus
	 * and gives the whole array to a single chained request instead of one request per sku.
	 */
	@Override
	public void buyStickerGroup( final String sku, final RequestCallback requestCallback )
	{
		final BuyStickerGroupAsyncRequest request = new BuyStickerGroupAsyncRequest( sku, requestCallback );
		request.executeAsync();
	}

	/**
	 * The array is handed over as is, with no check for null or empty. How the chain steps through
	 * the skus is decided by BuyFreeStickerGroupsAsChainAsyncRequest, not here.
	 */
	@Override
	public void buyFreeStickerGroupsAsChain( final String[] skus, final RequestCallback requestCallback )
	{
		final BuyFreeStickerGroupsAsChainAsyncRequest request = new BuyFreeStickerGroupsAsChainAsyncRequest( skus, requestCallback );
		request.executeAsync();
	}

	/**
	 * Takes only the callback; which state is fetched is fixed by GetCasinoStateAsyncRequest.
	 */
	@Override
	public void getCasinoState( final RequestCallback requestCallback )
	{
		final GetCasinoStateAsyncRequest request = new GetCasinoStateAsyncRequest( requestCallback );
		request.executeAsync();
	}

	/**
	 * The tracker token is forwarded unchanged, with no check for null or empty here.
	 */
	@Override
	public void postAdjustTrackerToken( final String adjustTrackerToken, final RequestCallback requestCallback )
	{
		final SetAdjustTokenAsyncRequest request = new SetAdjustTokenAsyncRequest( adjustTrackerToken, requestCallback );
		request.executeAsync();
	}

	/**
	 * gameId is passed through unchanged; no range or sign check is made before the request is
	 * built.
	 */
	@Override
	public void postCasinoPlayConfirmation( final int gameId, final RequestCallback requestCallback )
	{
		// The callback comes before gameId here, the reverse of most constructors in this class.
		final PostCasinoConfirmGameAsyncRequest request = new PostCasinoConfirmGameAsyncRequest( requestCallback, gameId );
		request.executeAsync();
	}

	/**
	 * Has no arguments of its own beyond the callback, while postCasinoPlayConfirmation carries a
	 * gameId.
	 */
	@Override
	public void postCasinoPlayStart( final RequestCallback requestCallback )
	{
		final PostCasinoStartPlayAsyncRequest request = new PostCasinoStartPlayAsyncRequest( requestCallback );
		request.executeAsync();
	}

	/**
	 * The DTO with the password change is handed over as is; this method neither reads nor
	 * validates its fields.
	 */
	@Override
	public void postChangePasswordDirectly( final UserPasswordChangeRequestDto userPasswordChangeRequestDto, final RequestCallback requestCallback )
	{
		final UpdatePasswordProfileAsyncRequest request = new UpdatePasswordProfileAsyncRequest( userPasswordChangeRequestDto, requestCallback );
		request.executeAsync();
	}

	/**
	 * Both message ids are ints, so swapping them would still compile. Marking a conversation read
	 * up to message 42 after an earlier mark at 37 must pass 42 as lastReadMessageId and 37 as
	 * previousReadLastReadMessageId.
	 */
	@Override
	public void postConversationMessagesMarkAsRead( final String conversationId, final int lastReadMessageId, final int previousReadLastReadMessageId, final RequestCallback requestCallback )
	{
		final ConversationMessagesMarkAsReadPostAsyncRequest request = new ConversationMessagesMarkAsReadPostAsyncRequest( conversationId, lastReadMessageId, previousReadLastReadMessageId, requestCallback );
		request.executeAsync();
	}

	/**
	 * One of three send methods that differ only in DTO and request class. Media, message and
	 * sticker each map one DTO type to one request type.
	 */
	@Override
	public void postConversationSendMedia( final ConversationSendMediaRequestDto conversationSendMediaRequestDto, final RequestCallback requestCallback )
	{
		final ConversationSendMediaPostAsyncRequest request = new ConversationSendMediaPostAsyncRequest( conversationSendMediaRequestDto, requestCallback );
		request.executeAsync();
	}

	/**
	 * Plain text messages use ConversationSendMessageAsyncRequest. Unlike the media and sticker
	 * classes, its name has no Post in it.
	 */
	@Override
	public void postConversationSendMessage( final ConversationSendMessageRequestDto conversationSendMessageRequestDto, final RequestCallback requestCallback )
	{
		final ConversationSendMessageAsyncRequest request = new ConversationSendMessageAsyncRequest( conversationSendMessageRequestDto, requestCallback );
		request.executeAsync();
	}

	/**
	 * Stickers follow the same shape: one DTO in, one request started, nothing returned.
	 */
	@Override
	public void postConversationSendSticker( final ConversationSendStickerRequestDto conversationSendStickerRequestDto, final RequestCallback requestCallback )
	{
		final ConversationSendStickerPostAsyncRequest request = new ConversationSendStickerPostAsyncRequest( conversationSendStickerRequestDto, requestCallback );
		request.executeAsync();
	}

	/**
	 * Redeeming and validating take the same couponCode string but use separate request classes.
	 * Nothing in this class makes validation happen before redemption.
	 */
	@Override
	public void postCouponCodeRedeeming( final String couponCode, final RequestCallback requestCallback )
	{
		final CouponCodeRedeemAsyncRequest request = new CouponCodeRedeemAsyncRequest( couponCode, requestCallback );
		request.executeAsync();
	}

	/**
	 * Validation is a separate request; its outcome is not consulted by postCouponCodeRedeeming.
	 */
	@Override
	public void postCouponCodeValidating( final String couponCode, final RequestCallback requestCallback )
	{
		final CouponCodeValidateAsyncRequest request = new CouponCodeValidateAsyncRequest( couponCode, requestCallback );
		request.executeAsync();
	}

	/**
	 * The advertising id string is forwarded unchanged to SetDeviceAdIDAsyncRequest.
	 */
	@Override
	public void postDevAdID( final String devAdID, final RequestCallback requestCallback )
	{
		final SetDeviceAdIDAsyncRequest request = new SetDeviceAdIDAsyncRequest( devAdID, requestCallback );
		request.executeAsync();
	}

	/**
	 * The debug line is written before the request is constructed, so it appears in the log even
	 * if construction throws.
	 */
	@Override
	public void postFacebookAuthentication( final FacebookLoginRequestDto facebookAuthentication, final RequestCallback requestCallback )
	{
		Logger.debug( TAG, "facebookDebug:    postFacebookAuthentication()" );

		final FacebookAuthenticateAsyncRequest request = new FacebookAuthenticateAsyncRequest( facebookAuthentication, requestCallback );
		request.executeAsync();
	}

	/**
	 * Takes the same FacebookLoginRequestDto type as postFacebookAuthentication; only the request
	 * class differs, connect instead of authenticate.
	 */
	@Override
	public void postFacebookConnection( final FacebookLoginRequestDto facebookAuthentication, final RequestCallback requestCallback )
	{
		Logger.debug( TAG, "facebookDebug:    postFacebookConnection()" );

		final FacebookConnectAsyncRequest request = new FacebookConnectAsyncRequest( facebookAuthentication, requestCallback );
		request.executeAsync();
	}

	/**
	 * Takes the same RegistrationRequestDto type as postRegistration but carries no
	 * RequestIdentifier and goes to FacebookRegisterAsyncRequest.
	 */
	@Override
	public void postFacebookRegistration( final RegistrationRequestDto registrationRequestDto, final RequestCallback requestCallback )
	{
		Logger.debug( TAG, "facebookDebug:    postFacebookRegistration()" );

		final FacebookRegisterAsyncRequest request = new FacebookRegisterAsyncRequest( registrationRequestDto, requestCallback );
		request.executeAsync();
	}

	/**
	 * Callers pass the swipe direction, not the rating. The request receives its negation, so a
	 * right swipe (leftSwiped false) sends true and a left swipe sends false.
	 */
	@Override
	public void postHotOrNotUserRating( final String userId, final boolean leftSwiped, final RequestCallback requestCallback )
	{
		final HotOrNotPostAsyncRequest request;

		request = new HotOrNotPostAsyncRequest( userId, !leftSwiped, requestCallback );

		request.executeAsync();
	}

	/**
	 * The whole Location object is handed to the request; which of its fields are sent is decided
	 * there.
	 */
	@Override
	public void postLocation( final Location location, final RequestCallback requestCallback )
	{
		final LocationPostAsyncRequest request = new LocationPostAsyncRequest( location, requestCallback );
		request.executeAsync();
	}

	/**
	 * Unlike the Facebook registration path, this path takes a RequestIdentifier chosen by the
	 * caller ahead of the DTO.
	 */
	@Override
	public void postRegistration( final DataServiceGlobals.RequestIdentifier requestIdentifier, final RegistrationRequestDto registrationRequestDto, final RequestCallback requestCallback )
	{
		// requestIdentifier is passed on unchanged as the first constructor argument.
		final RegistrationPostAsyncRequest registrationAsyncRequest = new RegistrationPostAsyncRequest( requestIdentifier, registrationRequestDto, requestCallback );
		registrationAsyncRequest.executeAsync();
	}

	/**
	 * The DTO with the changed profile values is handed over unchanged; this method does not
	 * compare it with any profile held elsewhere.
	 */
	@Override
	public void putChangedUserProfile( final UserProfileUpdateRequestDto changedUserProfileUpdateRequestDto, final RequestCallback requestCallback )
	{
		final UserProfilePutAsyncRequest request = new UserProfilePutAsyncRequest( changedUserProfileUpdateRequestDto, requestCallback );
		request.executeAsync();
	}

	/**
	 * Settings writes mirror putChangedUserProfile with their own DTO and request class; reading
	 * settings goes through requestGetSettingsProfile.
	 */
	@Override
	public void putSettings( final SettingsUpdateRequestDto settingsUpdateRequestDto, final RequestCallback requestCallback )
	{
		final UpdateSettingsAsyncRequest request = new UpdateSettingsAsyncRequest( settingsUpdateRequestDto, requestCallback );
		request.executeAsync();
	}

	/**
	 * Registers a device token; unregisterDeviceNotification near the end of the class passes a
	 * token of the same type to DeleteDeviceNotificationAsyncRequest.
	 */
	@Override
	public void registerDeviceNotification( final String deviceToken, final RequestCallback requestCallback )
	{
		final CreateDeviceNotificationAsyncRequest createDeviceNotificationAsyncRequest = new CreateDeviceNotificationAsyncRequest( deviceToken, requestCallback );
		createDeviceNotificationAsyncRequest.executeAsync();
	}

	/**
	 * The payment process object is forwarded whole; requestOpenPaymentProcess takes the same
	 * CatlopPaymentProcess type.
	 */
	@Override
	public void requestAppPaymentReport( final CatlopPaymentProcess catlopPaymentProcess, final RequestCallback requestCallback )
	{
		final AppPaymentReportAsyncRequest request = new AppPaymentReportAsyncRequest( catlopPaymentProcess, requestCallback );
		request.executeAsync();
	}

	/**
	 * Assigns one preference described by its DTO; requestRemoveAllPreference takes no DTO and
	 * goes through its own request class.
	 */
	@Override
	public void requestAssignPreference( final AssignPreferenceRequestDto assignPreferenceRequestDto, final RequestCallback requestCallback )
	{
		final AssignPreferenceAsyncRequest request = new AssignPreferenceAsyncRequest( assignPreferenceRequestDto, requestCallback );
		request.executeAsync();
	}

	/**
	 * A single chained request covers both the automatic login and fetching the own profile, so
	 * the caller receives one callback instead of coordinating two requests.
	 */
	@Override
	public void requestAutoLoginAndGetOwnProfileAsChain( final RequestCallback requestCallback )
	{
		final AutoLoginAndGetOwnProfileAsChainAsyncRequest asyncRequest = new AutoLoginAndGetOwnProfileAsChainAsyncRequest( requestCallback );
		asyncRequest.executeAsync();
	}

	/**
	 * Unpacks the CounterState before building the request, so a null counterState throws
	 * NullPointerException here and no request is created. A state with count 40 and limit 20
	 * passes 40 and then 20.
	 */
	@Override
	public void requestBalanceReportForUserProfile( final CounterState counterState, final RequestCallback requestCallback )
	{
		final UserProfileCreditsGetAsyncRequest userProfileCreditsGetAsyncRequest = new UserProfileCreditsGetAsyncRequest( counterState.getCount(), counterState.getLimit(), requestCallback );
		userProfileCreditsGetAsyncRequest.executeAsync();
	}

	/**
	 * One request class serves both directions. The block flag is forwarded unchanged, true to
	 * block and false otherwise.
	 */
	@Override
	public void requestBlockUser( final String targetUserId, final boolean block, final RequestCallback requestCallback )
	{
		final RequestBlockUserAsyncRequest request = new RequestBlockUserAsyncRequest( targetUserId, block, requestCallback );

		request.executeAsync();
	}

	/**
	 * Uses the same count-then-limit unpacking as the balance report, with the callback last.
	 */
	@Override
	public void requestBlockedUsersForUser( final CounterState counterState, final RequestCallback requestCallback )
	{
		final RequestBlockedUsersAsyncRequest request = new RequestBlockedUsersAsyncRequest( counterState.getCount(), counterState.getLimit(), requestCallback );

		request.executeAsync();
	}

	/**
	 * Here the callback comes first, then count and limit, the reverse of the blocked-users
	 * request above. All three ints and the callback are positional, so the order must match this
	 * constructor.
	 */
	@Override
	public void requestBookmarkList( final CounterState counterState, final RequestCallback requestCallback )
	{
		final GetBookmarkListAsyncRequest getBookmarkListAsyncRequest = new GetBookmarkListAsyncRequest( requestCallback, counterState.getCount(), counterState.getLimit() );

		getBookmarkListAsyncRequest.executeAsync();
	}

	/**
	 * Adds counterState.isEnabled() as a fourth argument after count and limit, which the plain
	 * bookmark list does not pass.
	 */
	@Override
	public void requestBookmarkMeList( final CounterState counterState, final RequestCallback requestCallback )
	{
		final GetBookmarkMeListAsyncRequest getBookmarkMeListAsyncRequest = new GetBookmarkMeListAsyncRequest( requestCallback, counterState.getCount(), counterState.getLimit(), counterState.isEnabled() );

		getBookmarkMeListAsyncRequest.executeAsync();
	}

	/**
	 * count is an int and lastMessageId a long, so the two cannot be swapped without a compile
	 * error. Both are passed unchanged after the target user id.
	 */
	@Override
	public void requestConversationMessages( final String targetUserId, final int count, final long lastMessageId, final RequestCallback requestCallback )
	{
		final ConversationMessagesGetAsyncRequest request = new ConversationMessagesGetAsyncRequest( targetUserId, count, lastMessageId, requestCallback );
		request.executeAsync();
	}

	/**
	 * Receives the whole CounterState rather than unpacked values, so this method never
	 * dereferences it; reading count and limit is left to the request.
	 */
	@Override
	public void requestConversationProposalUsersList( final CounterState counterState, final RequestCallback requestCallback )
	{
		final GetConversationProposalUsersListAsyncRequest request = new GetConversationProposalUsersListAsyncRequest( counterState, requestCallback );
		request.executeAsync();
	}

	/**
	 * Conversations use callback-first order with count and limit, like the bookmark list.
	 */
	@Override
	public void requestConversations( final CounterState counterState, final RequestCallback requestCallback )
	{
		final ConversationsGetAsyncRequest request = new ConversationsGetAsyncRequest( requestCallback, counterState.getCount(), counterState.getLimit() );
		request.executeAsync();
	}

	/**
	 * Conversations and marketing messages arrive through one chained request;
	 * requestMarketingMessages fetches the latter alone.
	 */
	@Override
	public void requestConversationsAndMarketingMessagesAsChainRequest( final int conversationsListLimit, final RequestCallback requestCallback )
	{
		// conversationsListLimit is passed through unchanged to the chained request.
		final GetConversationsAndMarketingMessagesAsChainAsyncRequest request = new GetConversationsAndMarketingMessagesAsChainAsyncRequest( conversationsListLimit, requestCallback );

		request.executeAsync();
	}

	/**
	 * Takes only the callback; the balance comes back through it, since the method returns
	 * nothing.
	 */
	@Override
	public void requestCounterCreditBalance( final RequestCallback requestCallback )
	{
		final GetCreditBalanceAsyncRequest request = new GetCreditBalanceAsyncRequest( requestCallback );

		request.executeAsync();
	}

	/**
	 * The four counter methods for favorites and likes, all and new, each take only the callback
	 * and differ just in request class.
	 */
	@Override
	public void requestCounterFavoriteAll( final RequestCallback requestCallback )
	{
		final GetFavoriteAllAsyncRequest request = new GetFavoriteAllAsyncRequest( requestCallback );
		request.executeAsync();
	}

	@Override
	public void requestCounterFavoriteNew( final RequestCallback requestCallback )
	{
		final GetFavoriteNewAsyncRequest request = new GetFavoriteNewAsyncRequest( requestCallback );

		request.executeAsync();
	}

	/**
	 * Like counters follow the same pattern as the favorite counters, with all and new in separate
	 * requests.
	 */
	@Override
	public void requestCounterLikeAll( final RequestCallback requestCallback )
	{
		final GetLikeAllAsyncRequest request = new GetLikeAllAsyncRequest( requestCallback );

		request.executeAsync();
	}

	@Override
	public void requestCounterLikeNew( final RequestCallback requestCallback )
	{
		final GetLikeNewAsyncRequest request = new GetLikeNewAsyncRequest( requestCallback );

		request.executeAsync();
	}

	/**
	 * Creation takes userId, while requestDeleteBookmark takes targetUserId; both are plain
	 * strings passed unchanged.
	 */
	@Override
	public void requestCreateBookmark( final String userId, final RequestCallback requestCallback )
	{
		final CreateBookmarkAsyncRequest request = new CreateBookmarkAsyncRequest( userId, requestCallback );
		request.executeAsync();
	}

	/**
	 * Takes only the callback; whether a daily credit is due is not decided in this method.
	 */
	@Override
	public void requestCreateDailyCredit( final RequestCallback requestCallback )
	{
		final CreateDailyCreditAsyncRequest dailyCreditAsyncRequest = new CreateDailyCreditAsyncRequest( requestCallback );
		dailyCreditAsyncRequest.executeAsync();
	}

	/**
	 * Creating and reading the eyecatcher use separate request classes; requestGetEyecatcher is
	 * the read side.
	 */
	@Override
	public void requestCreateEyecatcher( final RequestCallback requestCallback )
	{
		final CreateEyecatcherAsyncRequest createEyecatcherAsyncRequest = new CreateEyecatcherAsyncRequest( requestCallback );

		createEyecatcherAsyncRequest.executeAsync();
	}

	/**
	 * Asks for gallery access to one user's gallery by id. Answering such requests goes through
	 * requestHandleGalleryRequest, and withdrawing access through requestDeleteGalleryAccess.
	 */
	@Override
	public void requestCreateGalleryRequest( final String userId, final RequestCallback requestCallback )
	{
		final CreateGalleryRequestAsyncRequest request = new CreateGalleryRequestAsyncRequest( userId, requestCallback );
		request.executeAsync();
	}

	/**
	 * Sends a Jackson ObjectNode built by the caller instead of a typed DTO, so its field set is
	 * not fixed at compile time.
	 */
	@Override
	public void requestCreateProfileDebug( final ObjectNode objectNodeRequest, final RequestCallback requestCallback )
	{
		final CreateProfileDebugPostRequest request = new CreateProfileDebugPostRequest( objectNodeRequest, requestCallback );

		request.executeAsync();
	}

	/**
	 * Create, get and delete of a profile login all take a UserAuthenticationDto and differ only
	 * in request class.
	 */
	@Override
	public void requestCreateProfileLogin( final UserAuthenticationDto userAuthenticationDto, final RequestCallback requestCallback )
	{
		final CreateProfileLoginAsyncRequest request = new CreateProfileLoginAsyncRequest( userAuthenticationDto, requestCallback );

		request.executeAsync();
	}

	/**
	 * The callback comes first, then source and target currency ids. Both ids are strings, so
	 * swapping them would compile and request the opposite conversion.
	 */
	@Override
	public void requestCurrencyExchangeRateForCurrencyExternal( final String sourceCurrencyId, final String targetCurrencyId, final RequestCallback requestCallback )
	{
		final CurrencyExchangeRateExternalGetAsyncRequest currencyExchangeRateGetAsyncTask = new CurrencyExchangeRateExternalGetAsyncRequest( requestCallback, sourceCurrencyId, targetCurrencyId );
		currencyExchangeRateGetAsyncTask.executeAsync();
	}

	/**
	 * Takes only the callback; which profile is affected is not chosen in this method.
	 */
	@Override
	public void requestDeactivateProfile( final RequestCallback requestCallback )
	{
		final DeactivateProfileAsyncRequest request = new DeactivateProfileAsyncRequest( requestCallback );

		request.executeAsync();
	}

	/**
	 * Deletion uses targetUserId where creation uses userId; the value is forwarded unchanged
	 * either way.
	 */
	@Override
	public void requestDeleteBookmark( final String targetUserId, final RequestCallback requestCallback )
	{
		final DeleteBookmarkAsyncRequest request = new DeleteBookmarkAsyncRequest( targetUserId, requestCallback );

		request.executeAsync();
	}

	/**
	 * Removes gallery access for the given user; the string id is forwarded without checks.
	 */
	@Override
	public void requestDeleteGalleryAccess( final String targetUserId, final RequestCallback requestCallback )
	{
		final DeleteGalleryAccessAsyncRequest request = new DeleteGalleryAccessAsyncRequest( targetUserId, requestCallback );
		request.executeAsync();
	}

	/**
	 * Deletes by int imageId, the same id type the avatar and hidden-image methods use.
	 */
	@Override
	public void requestDeleteImage( final int imageId, final RequestCallback requestCallback )
	{
		final DeleteImageAsyncRequest request = new DeleteImageAsyncRequest( imageId, requestCallback );
		request.executeAsync();
	}

	/**
	 * The parameter is not final here, unlike most in this class, but it is only read, never
	 * reassigned.
	 */
	@Override
	public void requestDeleteProfileLogin( UserAuthenticationDto usersAuthenticationDto, final RequestCallback requestCallback )
	{
		final DeleteProfileLoginAsyncRequest request = new DeleteProfileLoginAsyncRequest( usersAuthenticationDto, requestCallback );

		request.executeAsync();
	}

	/**
	 * The read side of the eyecatcher pair; creation goes through requestCreateEyecatcher.
	 */
	@Override
	public void requestGetEyecatcher( final RequestCallback requestCallback )
	{
		final GetEyecatcherAsyncRequest getEyecatcherAsyncRequest = new GetEyecatcherAsyncRequest( requestCallback );

		getEyecatcherAsyncRequest.executeAsync();
	}

	/**
	 * Both gallery user lists pass the whole CounterState to their request instead of unpacking it
	 * here.
	 */
	@Override
	public void requestGetGalleryAccessUsersList( final CounterState counterState, final RequestCallback requestCallback )
	{
		final GetGalleryAccessUsersListAsyncRequest request = new GetGalleryAccessUsersListAsyncRequest( counterState, requestCallback );
		request.executeAsync();
	}

	/**
	 * Same shape as the gallery access list, with a different request class.
	 */
	@Override
	public void requestGetGalleryRequestUsersList( final CounterState counterState, final RequestCallback requestCallback )
	{
		final GetGalleryRequestUsersListAsyncRequest request = new GetGalleryRequestUsersListAsyncRequest( counterState, requestCallback );
		request.executeAsync();
	}

	/**
	 * One call starts the whole chained load; its steps and their order are defined in
	 * GetInitialAppDataAsChainAsyncRequest.
	 */
	@Override
	public void requestGetInitialAppDataAsChain( final boolean requestCompleteDataset, final RequestCallback requestCallback )
	{
		// requestCompleteDataset is passed through unchanged to the chained request.
		final GetInitialAppDataAsChainAsyncRequest getInitialAppDataAsChainAsyncRequest = new GetInitialAppDataAsChainAsyncRequest( requestCompleteDataset, requestCallback );

		getInitialAppDataAsChainAsyncRequest.executeAsync();
	}

	/**
	 * Asks for a message proposal for one target user; the id string is forwarded unchanged.
	 */
	@Override
	public void requestGetMessageProposal( final String targetUserId, final RequestCallback requestCallback )
	{
		final GetMessageProposalAsyncRequest request = new GetMessageProposalAsyncRequest( targetUserId, requestCallback );
		request.executeAsync();
	}

	/**
	 * Reads a profile login with the same DTO type used to create or delete one.
	 */
	@Override
	public void requestGetProfileLogin( final UserAuthenticationDto userAuthenticationDto, final RequestCallback requestCallback )
	{
		final GetProfileLoginAsyncRequest request = new GetProfileLoginAsyncRequest( userAuthenticationDto, requestCallback );

		request.executeAsync();
	}

	@Override
	public void requestGetSearchDistanceUsersList( final int limit, final int offset, final RequestCallback requestCallback )
	{
		// limit comes before offset. Both are ints, so swapping them would
		// compile.
		final GetSearchDistanceUsersListAsyncRequest getSearchDistanceUsersListAsyncRequest = new GetSearchDistanceUsersListAsyncRequest( limit, offset, requestCallback );
		getSearchDistanceUsersListAsyncRequest.executeAsync();
	}

	/**
	 * All search criteria arrive bundled in one container object, which is passed on as is.
	 */
	@Override
	public void requestGetSearchPreferencesUsersList( final SearchPreferencesRequestContainer searchPreferencesRequestContainer, final RequestCallback requestCallback )
	{
		final GetSearchPreferencesUsersListAsyncRequest request = new GetSearchPreferencesUsersListAsyncRequest( searchPreferencesRequestContainer, requestCallback );
		request.executeAsync();
	}

	@Override
	public void requestGetServerTime( final RequestCallback requestCallback, final boolean checkServerError )
	{
		// The callback comes first and checkServerError second, the reverse of most methods here.
		GetServerTimeAsyncRequest getServerTimeAsyncRequest = new GetServerTimeAsyncRequest( requestCallback, checkServerError );

		getServerTimeAsyncRequest.executeAsync();
	}

	/**
	 * Reads the settings that putSettings writes; only the callback is needed.
	 */
	@Override
	public void requestGetSettingsProfile( final RequestCallback requestCallback )
	{
		final GetSettingsProfileAsyncRequest settingsProfileAsyncRequest = new GetSettingsProfileAsyncRequest( requestCallback );

		settingsProfileAsyncRequest.executeAsync();
	}

	/**
	 * The visitor list puts count, limit and isEnabled first and the callback last, while the
	 * like-me and match lists put the callback first.
	 */
	@Override
	public void requestGetVisitMeList( final CounterState counterState, final RequestCallback requestCallback )
	{
		final GetVisitMeListAsyncRequest getVisitMeListAsyncRequest = new GetVisitMeListAsyncRequest( counterState.getCount(), counterState.getLimit(), counterState.isEnabled(), requestCallback );
		getVisitMeListAsyncRequest.executeAsync();
	}

	/**
	 * requesterId names the user who asked for access, and isAccepted is forwarded unchanged to
	 * accept or decline in one request class.
	 */
	@Override
	public void requestHandleGalleryRequest( final String requesterId, final boolean isAccepted, final RequestCallback requestCallback )
	{
		final HandleGalleryRequestAsyncRequest request = new HandleGalleryRequestAsyncRequest( requesterId, isAccepted, requestCallback );
		request.executeAsync();
	}

	@Override
	public void requestHotOrNotUserList( final int limit, final int offset, final RequestCallback requestCallback )
	{
		// limit comes before offset. Both are ints, so swapping them would compile.
		final HotOrNotGetAsyncRequest request = new HotOrNotGetAsyncRequest( limit, offset, requestCallback );

		request.executeAsync();
	}

	/**
	 * The user id is an int here, while most other methods take user ids as strings. The Play
	 * Billing Purchase object is forwarded whole.
	 */
	@Override
	public void requestInAppPurchaseValidation( final int userId, final Purchase purchase, final RequestCallback requestCallback )
	{
		final InAppPurchaseValidationPostRequest request = new InAppPurchaseValidationPostRequest( userId, purchase, requestCallback );

		request.executeAsync();
	}

	/**
	 * Takes only the callback; which profile is fetched is fixed by
	 * InstagramUserProfileGetRequest.
	 */
	@Override
	public void requestInstagramUserProfile( final RequestCallback requestCallback )
	{
		InstagramUserProfileGetRequest request = new InstagramUserProfileGetRequest( requestCallback );

		request.executeAsync();
	}

	/**
	 * The like list passes callback, count and limit, without the isEnabled flag that the like-me
	 * list adds.
	 */
	@Override
	public void requestLikeList( final CounterState counterState, final RequestCallback requestCallback )
	{
		final GetLikeListAsyncRequest getLikeListAsyncRequest = new GetLikeListAsyncRequest( requestCallback, counterState.getCount(), counterState.getLimit() );
		getLikeListAsyncRequest.executeAsync();
	}

	/**
	 * Same argument order as the match and bookmark-me lists: callback, count, limit, isEnabled.
	 */
	@Override
	public void requestLikeMeList( final CounterState counterState, final RequestCallback requestCallback )
	{
		final GetLikeMeListAsyncRequest getLikeMeListAsyncRequest = new GetLikeMeListAsyncRequest( requestCallback, counterState.getCount(), counterState.getLimit(), counterState.isEnabled() );
		getLikeMeListAsyncRequest.executeAsync();
	}

	/**
	 * Fetches marketing messages alone, outside the chain that combines them with conversations.
	 */
	@Override
	public void requestMarketingMessages( final RequestCallback requestCallback )
	{
		final MarketingMessagesGetAsyncRequest request = new MarketingMessagesGetAsyncRequest( requestCallback );

		request.executeAsync();
	}

	/**
	 * Unpacks count, limit and isEnabled from the CounterState, so a null state throws before any
	 * request exists.
	 */
	@Override
	public void requestMatchList( final CounterState counterState, final RequestCallback requestCallback )
	{
		final GetMatchListAsyncRequest getMatchListAsyncRequest = new GetMatchListAsyncRequest( requestCallback, counterState.getCount(), counterState.getLimit(), counterState.isEnabled() );

		getMatchListAsyncRequest.executeAsync();
	}

	/**
	 * Every item goes to the one caller-supplied pre-signed URL through a single request, not one
	 * request per item.
	 */
	@Override
	public void requestMediaUpload( final MediaUploadItem[] mediaUploadItems, final String presignedObjectUrl, final RequestCallback requestCallback )
	{
		final MediaUploadAsyncRequest request = new MediaUploadAsyncRequest( mediaUploadItems, presignedObjectUrl, requestCallback );

		request.executeAsync();
	}

	/**
	 * The request built here is OtherPaymentMethodsAsyncRequest, fed the DTO unchanged.
	 */
	@Override
	public void requestValmeLio( final OtherPaymentMethodsRequestDto otherPaymentMethodsRequestDto, final RequestCallback requestCallback )
	{
		OtherPaymentMethodsAsyncRequest request = new OtherPaymentMethodsAsyncRequest( otherPaymentMethodsRequestDto, requestCallback );

		request.executeAsync();
	}

	/**
	 * The request constructor's order differs from this method's. The callback moves to the middle
	 * and getPaymentMethods goes last.
	 */
	@Override
	public void requestOpenPaymentProcess( final CatlopPaymentProcess catlopPaymentProcess, final boolean getPaymentMethods, final RequestCallback requestCallback )
	{
		final OpenPaymentProcessAsyncRequest request = new OpenPaymentProcessAsyncRequest( catlopPaymentProcess, requestCallback, getPaymentMethods );
		request.executeAsync();
	}

	/**
	 * The upload type and image count are passed unchanged; imageCount is not checked for zero or
	 * negative values here.
	 */
	@Override
	public void requestPrepareMediaUpload( MediaUploadTypeIdentifier mediaUploadTypeIdentifier, int imageCount, final RequestCallback requestCallback )
	{
		PrepareMediaUploadAsyncRequest request = new PrepareMediaUploadAsyncRequest( mediaUploadTypeIdentifier, imageCount, requestCallback );

		request.executeAsync();
	}

	/**
	 * The confirmation code string is forwarded as received, without trimming or checks.
	 */
	@Override
	public void requestRegisterConfirm( final String confirmationCode, final RequestCallback requestCallback )
	{
		final RegisterConfirmAsyncRequest request = new RegisterConfirmAsyncRequest( confirmationCode, requestCallback );
		request.executeAsync();
	}

	/**
	 * The callback parameter is named callback rather than requestCallback, but it has the same
	 * type and role.
	 */
	@Override
	public void requestRegisterProfileEmail( final RegisterProfileEmailRequestDto changeEmailAddressDto, final RequestCallback callback )
	{
		final RegisterProfileEmailAsyncRequest request = new RegisterProfileEmailAsyncRequest( changeEmailAddressDto, callback );

		request.executeAsync();
	}

	/**
	 * Takes only the callback, in contrast to requestAssignPreference, which needs a DTO.
	 */
	@Override
	public void requestRemoveAllPreference( final RequestCallback requestCallback )
	{
		final RemoveAllPreferenceAsyncRequest asyncRequest = new RemoveAllPreferenceAsyncRequest( requestCallback );

		asyncRequest.executeAsync();
	}

	/**
	 * Needs no image id, unlike requestSetImageAvatar, which names the image to use.
	 */
	@Override
	public void requestRemoveImageAvatar( final RequestCallback callback )
	{
		final RemoveImageAvatarAsyncRequest asyncRequest = new RemoveImageAvatarAsyncRequest( callback );

		asyncRequest.executeAsync();
	}

	/**
	 * Removing and setting the hidden state both address one image by its int id.
	 */
	@Override
	public void requestRemoveImageHidden( final int imageId, final RequestCallback callback )
	{
		final RemoveImageHiddenAsyncRequest asyncRequest = new RemoveImageHiddenAsyncRequest( imageId, callback );

		asyncRequest.executeAsync();
	}

	/**
	 * The target user id is passed separately from the report DTO, ahead of it in the argument
	 * list.
	 */
	@Override
	public void requestReportUserOrContent( final String targetUserId, final ReportUserRequestDto reportUserRequestDto, final RequestCallback callback )
	{
		final ReportUserPostAsyncRequest asyncRequest = new ReportUserPostAsyncRequest( targetUserId, reportUserRequestDto, callback );

		asyncRequest.executeAsync();
	}

	/**
	 * The email string is forwarded unchanged; its format is not checked here.
	 */
	@Override
	public void requestResetPassword( final String email, final RequestCallback callback )
	{
		final RequestResetPasswordAsyncRequest asyncRequest = new RequestResetPasswordAsyncRequest( email, callback );

		asyncRequest.executeAsync();
	}

	/**
	 * Server state and server time use separate requests; only requestGetServerTime takes a
	 * checkServerError flag.
	 */
	@Override
	public void requestServerState( final RequestCallback requestCallback )
	{
		ServerStatusGetAsyncRequest serverStatusGetAsyncRequest = new ServerStatusGetAsyncRequest( requestCallback );
		serverStatusGetAsyncRequest.executeAsync();
	}

	/**
	 * Sets the avatar by image id; requestRemoveImageAvatar clears it without an id.
	 */
	@Override
	public void requestSetImageAvatar( final int imageId, final RequestCallback callback )
	{
		final SetImageAvatarAsyncRequest asyncRequest = new SetImageAvatarAsyncRequest( imageId, callback );

		asyncRequest.executeAsync();
	}

	/**
	 * Sets the hidden state on one image; requestRemoveImageHidden takes the same int id.
	 */
	@Override
	public void requestSetImageHidden( final int imageId, final RequestCallback callback )
	{
		final SetImageHiddenAsyncRequest asyncRequest = new SetImageHiddenAsyncRequest( imageId, callback );

		asyncRequest.executeAsync();
	}

	@Override
	public void requestSetPropertiesAsChainAsyncRequest( boolean consentedMarketing, boolean consentedAnalytics, boolean isUserInEEA, RequestCallback requestCallback )
	{
		// The three flags go in the fixed order marketing, analytics, EEA. They are all
		// booleans, so a reordering would compile silently.
		final SetPropertiesAsChainAsyncRequest setPropertiesAsChainAsyncRequest = new SetPropertiesAsChainAsyncRequest( consentedMarketing, consentedAnalytics, isUserInEEA, requestCallback );
		setPropertiesAsChainAsyncRequest.executeAsync();
	}

	/**
	 * Sets one property from its DTO, while requestSetPropertiesAsChainAsyncRequest sends several
	 * consent flags through a chained request.
	 */
	@Override
	public void requestSetProperty( final SetPropertyRequestDto setPropertyRequestDto, final RequestCallback requestCallback )
	{
		final SetPropertyAsyncRequest setPropertyAsyncRequest = new SetPropertyAsyncRequest( setPropertyRequestDto, requestCallback );
		setPropertyAsyncRequest.executeAsync();
	}

	@Override
	public void requestStickerGroups( final RequestCallback requestCallback, final boolean autoBuyFreeGroups )
	{
		// The callback comes first and autoBuyFreeGroups second.
		final GetStickerAsyncRequest request = new GetStickerAsyncRequest( requestCallback, autoBuyFreeGroups );
		request.executeAsync();
	}

	/**
	 * Unlocks one target user's profile; the id string is forwarded unchanged.
	 */
	@Override
	public void requestUnlockProfile( final String targetUserId, final RequestCallback requestCallback )
	{
		final UnlockProfileAsyncRequest request = new UnlockProfileAsyncRequest( targetUserId, requestCallback );
		request.executeAsync();
	}

	/**
	 * Uses the same UserAuthenticationDto type as the profile-login methods but goes to
	 * AuthenticationAsyncRequest, a separate class.
	 */
	@Override
	public void requestUserLogin( final UserAuthenticationDto userAuthenticationDto, final RequestCallback requestCallback )
	{
		// build auth request.
		final AuthenticationAsyncRequest authenticationAsyncRequest = new AuthenticationAsyncRequest( userAuthenticationDto, requestCallback );
		// start async task.
		authenticationAsyncRequest.executeAsync();
	}

	/**
	 * Unpacks the options into a filter and a forced flag, so a null profileRequestOptions throws
	 * NullPointerException before any request exists. The request receives filter, targetUserId,
	 * forced and then the callback.
	 */
	@Override
	public void requestUserProfile( final String targetUserId, final ProfileRequestOptions profileRequestOptions, final RequestCallback requestCallback )
	{
		// build profile request.
		final UserProfileGetAsyncRequest userProfileGetRequest = new UserProfileGetAsyncRequest( profileRequestOptions.getFilter(), targetUserId, profileRequestOptions.isForced(), requestCallback );
		// start async task.
		userProfileGetRequest.executeAsync();
	}

	/**
	 * Validates registration data through ValidatePostRequest; email-only validation uses
	 * requestValidateEmailData with an extra flag.
	 */
	@Override
	public void requestValidateData( final ValidateRegistrationRequestDto validateRegistrationRequestDto, final RequestCallback callback )
	{
		final ValidatePostRequest request = new ValidatePostRequest( validateRegistrationRequestDto, callback );
		request.executeAsync();
	}

	@Override
	public void requestValidateEmailData( final ValidateEmailRequestDto validateEmailRequestDto, boolean displayFormError, final RequestCallback requestCallback )
	{
		// displayFormError is passed through unchanged alongside the DTO.
		final ValidateEmailRequest request = new ValidateEmailRequest( validateEmailRequestDto, displayFormError, requestCallback );
		request.executeAsync();
	}

	/**
	 * Undoes registerDeviceNotification with a token of the same type, using the delete request.
	 */
	@Override
	public void unregisterDeviceNotification( final String deviceToken, final RequestCallback requestCallback )
	{
		final DeleteDeviceNotificationAsyncRequest deleteDeviceNotificationAsyncRequest = new DeleteDeviceNotificationAsyncRequest( deviceToken, requestCallback );

		deleteDeviceNotificationAsyncRequest.executeAsync();
	}

	/**
	 * Works like the options overload with no filter and forced false. It gives the same request
	 * arguments as options whose getFilter() returns null and isForced() returns false.
	 */
	@Override
	public void requestUserProfile( String targetUserId, RequestCallback requestCallback )
	{
		// build profile request.
		final UserProfileGetAsyncRequest userProfileGetRequest = new UserProfileGetAsyncRequest( null, targetUserId, false, requestCallback );
		// start async task.
		userProfileGetRequest.executeAsync();
	}
}
