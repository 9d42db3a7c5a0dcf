/*
 * Declares the client-side contract for the app's backend calls, with one method per server
 * operation. Every method is void. All of them except requestGetProduct take a RequestCallback,
 * which is where their outcome has to arrive. Inputs are plain ids and strings, primitive flags
 * and counts, or request DTOs and containers built by the caller. Many list calls take a
 * CounterState, while the distance search and hot-or-not lists take raw limit and offset ints
 * instead. Several signatures put same-typed parameters next to each other, so argument order is
 * checked only by the caller.
 */
package com.example.myapp.DataServices.DataAdapter;

import app.report.CounterState;
import app.report.ProfileRequestOptions;

import android.location.Location;

import com.android.billingclient.api.Purchase;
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
import com.example.myapp.networking.RequestCallback;
import com.fasterxml.jackson.databind.node.ObjectNode;

public interface MyApiClientInterface {
    /**
     * Takes an array of sticker group ids, where buyStickerGroup below takes a single id.
     */
    void buyFreeStickerGroupsAsChain(String[] stickerGroupIDs, RequestCallback requestCallback);

    void buyStickerGroup(String stickerGroupID, RequestCallback requestCallback);

    void getCasinoState(RequestCallback requestCallback);

    void postAdjustTrackerToken(String adjustTrackerToken, RequestCallback requestCallback);

    /**
     * Takes an int game id, while postCasinoPlayStart below takes no arguments besides the
     * callback.
     */
    void postCasinoPlayConfirmation(int gameId, RequestCallback requestCallback);

    void postCasinoPlayStart(RequestCallback requestCallback);

    void postChangePasswordDirectly(UserPasswordChangeRequestDto userPasswordChangeRequestDto, RequestCallback requestCallback);

    /**
     * The profile id is followed by two int message ids, the last read one and the highest one;
     * swapping them compiles silently.
     */
    void postConversationMessagesMarkAsRead(String profileID, int lastReadMessageID, int highestMessageID, RequestCallback requestCallback);

    void postConversationSendMedia(ConversationSendMediaRequestDto conversationSendMediaRequestDto, RequestCallback requestCallback);

    void postConversationSendMessage(ConversationSendMessageRequestDto conversationSendMessageRequestDto, RequestCallback requestCallback);

    void postConversationSendSticker(ConversationSendStickerRequestDto conversationSendStickerRequestDto, RequestCallback requestCallback);

    void postCouponCodeRedeeming(String couponCode, RequestCallback requestCallback);

    void postCouponCodeValidating(String couponCode, RequestCallback requestCallback);

    void postDevAdID(String devAdID, RequestCallback requestCallback);

    /**
     * The Facebook authentication and connection calls take the same FacebookLoginRequestDto,
     * while Facebook registration takes a RegistrationRequestDto.
     */
    void postFacebookAuthentication(FacebookLoginRequestDto facebookLoginRequestDto, RequestCallback requestCallback);

    void postFacebookConnection(FacebookLoginRequestDto facebookLoginRequestDto, RequestCallback requestCallback);

    void postFacebookRegistration(RegistrationRequestDto registrationRequestDto, RequestCallback requestCallback);

    /**
     * leftSwiped is a positional boolean after the target user id, so passing the opposite value
     * compiles without warning.
     */
    void postHotOrNotUserRating(String targetUserID, boolean leftSwiped, RequestCallback requestCallback);

    void postLocation(Location location, RequestCallback requestCallback);

    /**
     * The only method here that takes a DataServiceGlobals.RequestIdentifier, placed before the
     * registration DTO.
     */
    void postRegistration(DataServiceGlobals.RequestIdentifier requestIdentifier, RegistrationRequestDto registrationRequestDto, RequestCallback requestCallback);

    void putChangedUserProfile(UserProfileUpdateRequestDto userProfileUpdateRequestDto, RequestCallback requestCallback);

    void putSettings(SettingsUpdateRequestDto settingsUpdateRequestDto, RequestCallback requestCallback);

    /**
     * Takes the same kind of device id string as unregisterDeviceNotification at the end of this
     * interface.
     */
    void registerDeviceNotification(String deviceOneSignalId, RequestCallback requestCallback);

    /**
     * Receives the CatlopPaymentProcess object itself rather than a DTO;
     * AppPaymentReportAsyncRequest in this package takes the same type and changes its payment id
     * and reported flag.
     */
    void requestAppPaymentReport(CatlopPaymentProcess paymentProcess, RequestCallback requestCallback);

    void requestAssignPreference(AssignPreferenceRequestDto assignPreferenceRequestDto, RequestCallback requestCallback);

    void requestAutoLoginAndGetOwnProfileAsChain(RequestCallback requestCallback);

    /**
     * The list and counter requests from here on take a CounterState instead of explicit limit and
     * offset values.
     */
    void requestBalanceReportForUserProfile(CounterState counterState, RequestCallback requestCallback);

    void requestBlockUser(String profileID, boolean block, RequestCallback requestCallback);

    void requestBlockedUsersForUser(CounterState counterState, RequestCallback requestCallback);

    void requestBookmarkList(CounterState counterState, RequestCallback requestCallback);

    void requestBookmarkMeList(CounterState counterState, RequestCallback requestCallback);

    /**
     * lastMessageID is an int and messageTimestamp a long, so the compiler rejects a long in the
     * int slot but accepts an int in the long slot.
     */
    void requestConversationMessages(String profileID, int lastMessageID, long messageTimestamp, RequestCallback requestCallback);

    void requestConversationProposalUsersList(CounterState counterState, RequestCallback requestCallback);

    void requestConversations(CounterState counterState, RequestCallback requestCallback);

    /**
     * Takes only a limit, with no offset and no CounterState.
     */
    void requestConversationsAndMarketingMessagesAsChainRequest(int limit, RequestCallback requestCallback);

    void requestCounterCreditBalance(RequestCallback requestCallback);

    void requestCounterFavoriteAll(RequestCallback requestCallback);

    void requestCounterFavoriteNew(RequestCallback requestCallback);

    void requestCounterLikeAll(RequestCallback requestCallback);

    void requestCounterLikeNew(RequestCallback requestCallback);

    void requestCreateBookmark(String profileId, RequestCallback requestCallback);

    void requestCreateDailyCredit(RequestCallback requestCallback);

    void requestCreateEyecatcher(RequestCallback requestCallback);

    void requestCreateGalleryRequest(String profileId, RequestCallback requestCallback);

    /**
     * Takes a raw Jackson ObjectNode instead of a DTO, so the fields it carries are not checked at
     * compile time.
     */
    void requestCreateProfileDebug(ObjectNode testProfileJson, RequestCallback requestCallback);

    /**
     * Creating, deleting and getting a profile login all take the same UserAuthenticationDto that
     * requestUserLogin uses.
     */
    void requestCreateProfileLogin(UserAuthenticationDto userAuthenticationDto, RequestCallback requestCallback);

    /**
     * from and to are both Strings in this order; reversing them compiles silently.
     */
    void requestCurrencyExchangeRateForCurrencyExternal(String from, String to, RequestCallback requestCallback);

    void requestDeactivateProfile(RequestCallback requestCallback);

    void requestDeleteBookmark(String profileId, RequestCallback requestCallback);

    void requestDeleteGalleryAccess(String profileId, RequestCallback requestCallback);

    void requestDeleteImage(int imageId, RequestCallback requestCallback);

    void requestDeleteProfileLogin(UserAuthenticationDto userAuthenticationDto, RequestCallback requestCallback);

    void requestGetCountryInfo(String countryCode, RequestCallback requestCallback);

    void requestGetEyecatcher(RequestCallback requestCallback);

    void requestGetGalleryAccessUsersList(CounterState counterState, RequestCallback requestCallback);

    void requestGetGalleryRequestUsersList(CounterState counterState, RequestCallback requestCallback);

    /**
     * requestCompleteDataset is the only input besides the callback.
     */
    void requestGetInitialAppDataAsChain(boolean requestCompleteDataset, RequestCallback requestCallback);

    void requestGetIpInfo(String ipAddress, RequestCallback requestCallback);

    void requestGetMessageProposal(String profileID, RequestCallback requestCallback);

    /**
     * The only method without a RequestCallback; its result goes to a GetProductResultHandler,
     * which is not imported and so resolves in this package.
     */
    void requestGetProduct(GetProductResultHandler getProductResultHandler);

    void requestGetProfileLogin(UserAuthenticationDto userAuthenticationDto, RequestCallback requestCallback);

    /**
     * Limit and offset are both ints, limit first. Because the types are equal, reversing them compiles
     * silently.
     */
    void requestGetSearchDistanceUsersList(int limit, int offset, RequestCallback requestCallback);

    /**
     * Search preference filters come wrapped in a container rather than as separate parameters.
     */
    void requestGetSearchPreferencesUsersList(SearchPreferencesRequestContainer searchPreferencesRequestContainer, RequestCallback requestCallback);

    /**
     * The callback comes first and the checkServerError flag second, the reverse of most methods
     * here.
     */
    void requestGetServerTime(RequestCallback requestCallback, boolean checkServerError);

    void requestGetSettingsProfile(RequestCallback requestCallback);

    void requestGetVisitMeList(CounterState counterState, RequestCallback requestCallback);

    /**
     * accept is a positional boolean after the profile id; the same method serves both answers to
     * a gallery request.
     */
    void requestHandleGalleryRequest(String profileID, boolean accept, RequestCallback requestCallback);

    /**
     * Limit and offset are both ints in this order. A swap compiles silently.
     */
    void requestHotOrNotUserList(int limit, int offset, RequestCallback requestCallback);

    /**
     * paymentType is a plain int, and the Purchase comes from the Google Play Billing library.
     */
    void requestInAppPurchaseValidation(int paymentType, Purchase purchase, RequestCallback requestCallback);

    void requestInstagramUserProfile(RequestCallback requestCallback);

    void requestLikeList(CounterState counterState, RequestCallback requestCallback);

    void requestLikeMeList(CounterState counterState, RequestCallback requestCallback);

    void requestMarketingMessages(RequestCallback requestCallback);

    void requestMatchList(CounterState counterState, RequestCallback requestCallback);

    /**
     * One upload URL applies to every item in the array.
     */
    void requestMediaUpload(MediaUploadItem[] mediaUploadItems, String mediaUploadUrl, RequestCallback requestCallback);

    void requestValmeLio(OtherPaymentMethodsRequestDto otherPaymentMethodsRequestDto, RequestCallback requestCallback);

    /**
     * reopen is a positional boolean between the payment process and the callback.
     */
    void requestOpenPaymentProcess(CatlopPaymentProcess paymentProcess, boolean reopen, RequestCallback requestCallback);

    /**
     * Takes only the upload type and the number of files, with no items and no URL.
     */
    void requestPrepareMediaUpload(MediaUploadTypeIdentifier mediaUploadTypeIdentifier, int amountOfFilesToUpload, RequestCallback requestCallback);

    void requestRegisterConfirm(String confirmationCode, RequestCallback requestCallback);

    void requestRegisterProfileEmail(RegisterProfileEmailRequestDto registerProfileEmailRequestDto, RequestCallback requestCallback);

    void requestRemoveAllPreference(RequestCallback requestCallback);

    void requestRemoveImageAvatar(RequestCallback requestCallback);

    void requestRemoveImageHidden(int imageId, RequestCallback requestCallback);

    void requestReportUserOrContent(String profileID, ReportUserRequestDto reportUserRequestDto, RequestCallback requestCallback);

    void requestResetPassword(String email, RequestCallback requestCallback);

    void requestServerState(RequestCallback requestCallback);

    void requestSetImageAvatar(int imageId, RequestCallback requestCallback);

    void requestSetImageHidden(int imageId, RequestCallback requestCallback);

    /**
     * Three booleans follow each other in this order; any permutation compiles silently.
     */
    void requestSetPropertiesAsChainAsyncRequest(boolean consentedMarketing, boolean consentedAnalytics, boolean isUserInEEA, RequestCallback requestCallback);

    void requestSetProperty(SetPropertyRequestDto setPropertyRequestDto, RequestCallback requestCallback);

    /**
     * Like requestGetServerTime, the callback comes before the boolean flag.
     */
    void requestStickerGroups(RequestCallback requestCallback, boolean autoBuyFreeGroups);

    void requestUnlockProfile(String profileId, RequestCallback requestCallback);

    void requestUserLogin(UserAuthenticationDto userAuthenticationDto, RequestCallback requestCallback);

    /**
     * Overload with ProfileRequestOptions; the one below takes only the profile id and the
     * callback.
     */
    void requestUserProfile(String profileId, ProfileRequestOptions options, RequestCallback requestCallback);

    void requestUserProfile(String profileId, RequestCallback requestCallback);

    void requestValidateData(ValidateRegistrationRequestDto validateRegistrationRequestDto, RequestCallback requestCallback);

    /**
     * displayFormError is a positional boolean between the DTO and the callback.
     */
    void requestValidateEmailData(ValidateEmailRequestDto validateEmailRequestDto, boolean displayFormError, RequestCallback requestCallback);

    void unregisterDeviceNotification(String deviceOneSignalId, RequestCallback requestCallback);
}
