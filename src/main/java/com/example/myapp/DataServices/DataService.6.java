package com.example.myapp.DataServices;

import app.util.AppUtils;
import app.util.Logger;

import crypto.prefs.SessionManager;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.IFlirtSocketEventHandler;
import com.example.myapp.DataServices.DataAdapter.ISocketClient;
import com.example.myapp.DataServices.DataAdapter.MyApiClientInterface;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoGetStatusResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoPostConfirmPlayResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoPostStartPlayResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.ConversationMessagesResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterFavoriteAllResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterFavoriteNewResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterLikeNewResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CurrencyExchangeRateResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.EmptyResponse;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ChatMessageTypeIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.MediaUploadTypeIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataTransferObjects.UserPasswordChangeRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.UserProfileUpdateRequestDto;
import com.example.myapp.ViewManager;
import com.example.myapp.MainActivity;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.networking.RequestCallback;
import app.registration3.AnimationTiming;
import app.report.CurrencyRequestBuilder;
import app.text.StringUtils;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Issues the account's API calls and reacts to socket events. Each request goes out only when
 * checkPendingRequestsList2 accepts its identifier and key, and both callback paths remove that
 * same key again. Drop a removal and later identical calls are blocked.
 */
public class DataService implements IFlirtSocketEventHandler
{

   //#region Fields
   boolean busy;
   private CounterLikeNewResponse counterLikeNew;
   private CounterFavoriteNewResponse counterFavoriteNew;
   private String apiKey;
   private boolean currencyRequestRunning;
   private MyApiClientInterface apiClient;
   private ISocketClient socketClient;
   SessionManager session;
   protected Context context;
   public long lastCreditTime;
   private long lastConnectMillis;
   private long lastActivityTime;
   private String currencyCode;
   private String currencySymbol;
   private BigDecimal amount;
   private CounterFavoriteAllResponse counterFavoriteAll;
   /**
    * Stays Integer.MAX_VALUE until the first successful profile update replaces it with the count
    * of missing bio entries.
    */
   int analyticsState = Integer.MAX_VALUE;
   private boolean broadcastEnabled = false;
   int coinBalance = -1;
   private int casinoTurns = -1;
   /**
    * Null until set elsewhere. confirmCasinoPlay dereferences it when a confirmation result
    * arrives, so it must be set before then.
    */
   private CasinoGetStatusResponse casinoStatus = null;
   private CasinoPostStartPlayResponse casinoStartPlay = null;
   private boolean refreshPending = false;
   private boolean paused = false;
   final ScheduledExecutorService scheduler;
   //#endregion Fields


   //#region ChangePassword
   public void changePassword(final UserPasswordChangeRequestDto request)
   {
      // Unlike the other requests here, this one does not require an auth token in the session.
      if (requestsArePossible() && !this.paused)
      {
         final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.ChangeUserPassword;
         if (checkPendingRequestsList2(identifier, request))
         {
            apiClient.postChangePasswordDirectly(request, new RequestCallback()
            {
               @Override
               protected void onStart()
               {
                  super.onStart();
                  fireRequestStartedNotification(identifier);
               }

               @Override
               protected void onServiceResult(Object result)
               {
                  handleResult((UserProfile) result);
               }

               protected void handleResult(UserProfile result)
               {
                  super.onServiceResult(result);
                  removePendingRequest(identifier, request);
                  if (result != null)
                  {
                     DataCachingManager.getInstance().setCurrentUser(result);
                  }

                  // Fired even when the result is null; the cached user is replaced only for a
                  // non-null result.
                  fireApiRequestFinishedNotification(identifier, "NOTIF_API_Change_Password_Finished", result, null);
               }

               @Override
               protected void onError(Exception ex)
               {
                  super.onError(ex);
                  removePendingRequest(identifier, request);
                  fireApiRequestError(identifier, ex);
               }
            });
         }
      }
   }
   //#endregion ChangePassword

   //#region UnlockProfile
   public void unlockProfile(final String slug)
   {
      // A null or empty slug is dropped without any notification.
      if (session.getAuthToken() != null
              && requestsArePossible()
              && !paused
              && slug != null && !slug.isEmpty())
      {
         final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.UnlockUserProfile;
         if (checkPendingRequestsList2(identifier, slug))
         {
            // The slug is marked hidden before the server answers, and neither callback path
            // removes it again.
            DataCachingManager.getInstance().addHiddenSlug(slug);
            apiClient.requestUnlockProfile(slug, new RequestCallback()
            {
               @Override
               protected void onStart()
               {
                  super.onStart();
                  fireRequestStartedNotification(identifier);
               }

               @Override
               protected void onServiceResult(Object result)
               {
                  handleResult((UserProfile) result);
               }

               protected void handleResult(UserProfile result)
               {
                  super.onServiceResult(result);
                  removePendingRequest(identifier, slug);


                  if (result != null)
                  {
                     DataCachingManager.getInstance().handleUserUnlockedInCachedLists2(result);
                     // Listeners hear of success only for a non-null result; a null result ends
                     // the request with no notification.
                     fireApiRequestFinishedNotification(identifier, "NOTIF_API_POST_UNLOCK_USER_PROFILE_REQUEST_FINISHED", result, null);
                  }
               }

               @Override
               protected void onError(Exception ex)
               {
                  super.onError(ex);
                  removePendingRequest(identifier, slug);
                  Logger.debug("DataServices", new StringBuilder().append("Finished unlocking profile with error => ").append(ex).toString());
                  // Errors go through sendRequestErrorBroadcast with the slug, not through
                  // fireApiRequestError.
                  sendRequestErrorBroadcast(identifier, ex, slug);
               }
            });
         }
      }
   }
   //#endregion UnlockProfile




   //#region UploadChatMedia

   public void uploadChatMedia(Uri[] uris, UserProfile recipient, String draftConversationId, String clientMessageId)
   {
      prepareMediaUpload(MediaUploadTypeIdentifier.chat_media, uris, false, false, recipient, draftConversationId, clientMessageId);
   }

   //#endregion UploadChatMedia

   //#region UnregisterFcmToken

   public void unregisterFcmToken(final String token22, final boolean mainActivityClose22, final boolean deactivateProfile)
   {
      // If deactivateProfile and mainActivityClose22 are both true, deactivation wins and logout
      // is skipped in every branch below.
      Logger.debug("DataServices", "FirebaseDebug:    unregisterFcmToken");

      if (deactivateProfile)
      {
         // Shown before the guards below, so it stays up even when no request can be made and
         // nothing else happens.
         ViewManager.getInstance().showSplashScreenWithMessage(null);
      }
      final String token2;

      // Token resolution order is the explicit argument, then the session's FCM token, then
      // AnimationTiming.storedFcmToken.
      if (token22 == null && session != null && session.getFcmToken() != null)
      {
         token2 = session.getFcmToken();
      } else if (token22 == null && AnimationTiming.storedFcmToken != null)
      {
         token2 = AnimationTiming.storedFcmToken;
      } else
      {
         token2 = token22;
      }


      // When this guard fails, neither deactivation nor logout happens.
      if (this.session != null && this.session.getAuthToken() != null
              && requestsArePossible()
              && !paused)
      {

         Logger.debug("DataServices", "FirebaseDebug:    unregisterFcmToken - requests are possible");

         final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.UnregisterFcmToken;
         // With no token there is nothing to unregister, so deactivation or logout runs at once
         // without a server call.
         if (token2 == null)
         {
            if (deactivateProfile)
            {
               deactivateProfile(false);
               return;
            }
            if (mainActivityClose22)
            {
               MainActivity.getInstance().completeLogout(false);
               return;
            }
         } else if (checkPendingRequestsList2(identifier, token2))
         {
            apiClient.unregisterDeviceNotification(token2, new RequestCallback()
            {
               @Override
               protected void onStart()
               {
                  super.onStart();
                  Logger.debug("DataServices", "FirebaseDebug:    unregisterFcmToken - server-request started");
                  fireRequestStartedNotification(identifier);
               }

               @Override
               protected void onServiceResult(Object result)
               {
                  handleResult((EmptyResponse) result);
               }

               protected void handleResult(EmptyResponse result)
               {
                  super.onServiceResult(result);
                  removePendingRequest(identifier, token2);
                  Logger.debug("DataServices", "FirebaseDebug:    unregisterFcmToken - server-request finished");
                  // Failure runs the same branches as success, so logout or deactivation never
                  // depends on the server accepting the unregister.
                  if (deactivateProfile)
                  {
                     deactivateProfile(false);
                  } else if (mainActivityClose22)
                  {
                     MainActivity.getInstance().completeLogout(false);
                  }

                  fireApiRequestFinishedNotification(identifier, "NOTIF_Unregister_Device_Finished", null, null);
               }

               @Override
               protected void onError(Exception ex)
               {
                  super.onError(ex);
                  removePendingRequest(identifier, token2);
                  Logger.debug("DataServices", "FirebaseDebug:    unregisterFcmToken - server-request failed - ex = " + ex.toString());

                  if (deactivateProfile)
                  {
                     deactivateProfile(false);
                  } else if (mainActivityClose22)
                  {
                     MainActivity.getInstance().completeLogout(false);
                  }
                  fireApiRequestError(identifier, ex);
               }
            });
         }
      }
   }
   //#endregion UnregisterFcmToken

   //#region LogoutFcmToken

   public void logoutFcmToken(boolean deleteStoredToken)
   {
      String storedToken = null;

      // Passing false unregisters the token and then logs out. Passing true only clears the static
      // token state and makes no server call.
      if (!deleteStoredToken)
      {
         if (this.session != null)
         {
            storedToken = this.session.getFcmToken();
         }
         // If both tokens are null, unregisterFcmToken resolves again and, finding none, logs out
         // directly.
         unregisterFcmToken(storedToken == null ? AnimationTiming.storedFcmToken : storedToken, true, false);
         return;
      }
      AnimationTiming.storedFcmToken = null;
      AnimationTiming.tokenRegistered = false;
   }

   //#endregion LogoutFcmToken

   //#region CasinoConfirm

   public void confirmCasinoPlay(final int Times)
   {
      if (session.getAuthToken() != null
              && requestsArePossible()
              && !paused)
      {
         final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.CasinoConfirm;
         if (checkPendingRequestsList2(identifier, Times))
         {
            apiClient.postCasinoPlayConfirmation(Times, new RequestCallback()
            {
               @Override
               protected void onStart()
               {
                  super.onStart();
                  fireRequestStartedNotification(identifier);
               }

               @Override
               protected void onServiceResult(Object result)
               {
                  handleResult((CasinoPostConfirmPlayResponse) result);
               }

               protected void handleResult(CasinoPostConfirmPlayResponse result)
               {
                  // Here the pending entry is removed before the base handler runs, the reverse of
                  // most other callbacks in this class.
                  removePendingRequest(identifier, Times);
                  super.onServiceResult(result);

                  if (result != null)
                  {
                     casinoStartPlay = result;
                     // Requires casinoStatus to be non-null; the field starts as null.
                     casinoStatus.setFree_game(false);
                     resetConnection();

                     fireApiRequestFinishedNotification(identifier, "NOTIF_API_POST_CASINO_PLAY_CONFIRMATION_REQUEST_FINISHED", result, null);
                  }
               }

               @Override
               protected void onError(Exception ex)
               {
                  super.onError(ex);
                  removePendingRequest(identifier, Times);
                  fireApiRequestError(identifier, ex);
               }
            });
         }
      }
   }

   //#endregion CasinoConfirm


   //#region GetCurrencyExchangeRate
   public synchronized void updateCurrencyExchangeRate2()
   {
      Currency localCurrency = null;
      String targetCurrency = null;
      String sourceCurrency = null;
      Locale userLocale = null;
      // Runs at most once per missing symbol: a currency code must exist, the symbol must still be
      // null and no exchange-rate request may be running.
      if (this.session.getAuthToken() != null
              && requestsArePossible()
              && !paused
              && this.currencyCode != null
              && this.currencySymbol == null
              && !this.currencyRequestRunning)
      {

         // The fallback locale below is built from the profile country, so both the user and a
         // valid country are required first.
         if (DataCachingManager.getInstance().getCurrentUser() == null || !StringUtils.isValidCountry(DataCachingManager.getInstance().getCurrentUser().getCountry()))
         {
            return;
         }
         userLocale = AppUtils.getPreferredPaymentLocale2();

         try
         {
            Logger.debug("DataServices", "currencyDebug:    updateCurrencyExchangeRate() - userLocale: " + userLocale + " _cachedUserCurrencyCode: " + this.currencyCode);
            try
            {
               // Try : get country code from user's locale
               this.apiKey = userLocale.getISO3Country().toUpperCase(Locale.US);
            } catch (Throwable ex)
            {
               // The user's locale has no valid country.
               // Create a new locale with country code fetched from user profile.

               userLocale = new Locale("", DataCachingManager.getInstance().getCurrentUser().getCountry().replace("UK", "GB"));
               // getISO3Country throws when a locale has no three-letter code. The profile country
               // is tried instead, with "UK" rewritten to "GB" because "UK" is not an ISO 3166
               // country code.
               this.apiKey = userLocale.getISO3Country().toUpperCase(Locale.US);
            }

            // Try : get currency from user's locale
            localCurrency = Currency.getInstance(userLocale);

            // The app's default currency from resources is always the source, and the rate
            // converts from it to the target.
            sourceCurrency = MainActivity.getInstance().getApplicationContext().getString(StyleResourceIds.defaultCurrencyResId);
            targetCurrency = this.currencyCode == null ? localCurrency.getCurrencyCode() : this.currencyCode;

            // Exchange-rates will only be applied if the source and target currencies are different.
            if (!targetCurrency.equals(MainActivity.getInstance().getString(StyleResourceIds.defaultCurrencyResId)))
            {
               final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.CURRENCY_EXCHANGE_RATE;

               final CurrencyRequestBuilder builder = new CurrencyRequestBuilder();
               builder.setSourceCurrency(sourceCurrency);
               builder.setTargetCurrency(targetCurrency);
               if (checkPendingRequestsList2(identifier, builder))
               {
                  // Set before sending and cleared in both handleResult and onError. If it stays
                  // true, the guard above blocks all later rate requests.
                  this.currencyRequestRunning = true;
                  final Currency finalLocalCurrency = localCurrency;
                  final String finalSourceCurrency = sourceCurrency;
                  final String finalTargetCurrency = targetCurrency;
                  apiClient.requestCurrencyExchangeRateForCurrencyExternal(sourceCurrency, targetCurrency, new RequestCallback()
                  {
                     @Override
                     protected void onStart()
                     {
                        super.onStart();
                        Logger.debug("DataServices", "currencyDebug:    updateCurrencyExchangeRate() - onStart");
                        fireRequestStartedNotification(identifier);
                     }

                     @Override
                     protected void onServiceResult(Object result)
                     {
                        handleResult((CurrencyExchangeRateResponse) result);
                     }

                     protected void handleResult(CurrencyExchangeRateResponse result)
                     {
                        super.onServiceResult(result);
                        removePendingRequest(identifier, builder);
                        currencyRequestRunning = false;

                        if (result != null)
                        {
                           Logger.debug("DataServices", "currencyDebug:    updateCurrencyExchangeRate() - onServiceResult() - result: source = " + result.getSourceCurrency() + " ; target = " + result.getTargetCurrency() + " ; rate = " + result.getRate());
                           if (DataCachingManager.getInstance().getCurrentUser() != null)
                           { // Only apply the rate if it matches the requested currencies
                              // A response for another currency pair, or a rate of zero or less,
                              // is ignored. The symbol then stays null, so a later call asks
                              // again.
                              if (result.getSourceCurrency() != null &&
                                      result.getSourceCurrency().equals(finalSourceCurrency) &&
                                      result.getTargetCurrency().equals(finalTargetCurrency) &&
                                      result.getRate() > 0)
                              {
                                 currencyCode = finalTargetCurrency;
                                 currencySymbol = finalLocalCurrency.getSymbol();
                                 amount = BigDecimal.valueOf(result.getRate());
                                 SharedPreferencesManager.getInstance().storeConsentData();
                              }
                           }

                        } else
                        {
                           Logger.debug("DataServices", "currencyDebug:    updateCurrencyExchangeRate() - onServiceResult() - result null!");
                        }
                        // Sent on every result, including null results and rejected rates.
                        sendRequestFinishedBroadcast(identifier);
                     }


                     @Override
                     protected void onError(Exception ex)
                     {
                        super.onError(ex);
                        removePendingRequest(identifier, builder);
                        currencyRequestRunning = false;
                        Logger.debug("DataServices", new StringBuilder().append("currencyDebug:    updateCurrencyExchangeRate() - onError: ").append(ex != null ? ex.getMessage() : null).toString());
                        fireApiRequestError(identifier, ex);
                     }
                  });
               }
            } else
            {
               // When the target is the default currency no rate is fetched; the code and symbol
               // are set directly, which stops further calls.
               this.currencyCode = MainActivity.getInstance().getString(StyleResourceIds.defaultCurrencyResId);

               currencySymbol = localCurrency.getSymbol(userLocale);
            }
         } catch (Throwable ex)
         {
            // Catches any failure in the locale and currency lookups; currency state stays
            // unchanged, so a later call retries.
            CrashReporter.logException(ex, "profile country: " + DataCachingManager.getInstance().getCurrentUser().getCountry());
         }


      }
   }

   //#endregion GetCurrencyExchangeRate


   //#region CasinoStart

   public void startCasinoPlay()
   {
      if (session.getAuthToken() != null
              && requestsArePossible()
              && !paused)
      {
         final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.CasinoStart;
         // The key is null, so only one start request can be pending at a time.
         if (checkPendingRequestsList2(identifier, null))
         {
            apiClient.postCasinoPlayStart(new RequestCallback()
            {
               @Override
               protected void onStart()
               {
                  super.onStart();
                  fireRequestStartedNotification(identifier);
               }

               @Override
               protected void onServiceResult(Object result)
               {
                  handleResult((CasinoPostStartPlayResponse) result);
               }

               protected void handleResult(CasinoPostStartPlayResponse result)
               {
                  removePendingRequest(identifier, null);
                  super.onServiceResult(result);

                  if (result != null)
                  {
                     casinoStartPlay = result;
                     // The local balance is reduced by the returned cost without asking the server
                     // for a new balance.
                     coinBalance -= result.getCost();

                     fireApiRequestFinishedNotification(identifier, "NOTIF_API_POST_CASINO_START_PLAY_REQUEST_FINISHED", result, null);
                  }
               }

               @Override
               protected void onError(Exception ex)
               {
                  removePendingRequest(identifier, null);
                  super.onError(ex);
                  fireApiRequestError(identifier, ex);
               }
            });
         }
      }
   }

   //#endregion CasinoStart

   //#region ProfileImage

   public void uploadProfileImage(Uri[] uris, boolean deleteProfileImage, boolean useAsAvatar)
   {
      prepareMediaUpload(MediaUploadTypeIdentifier.profile_image, uris, deleteProfileImage, useAsAvatar, null, null, null);
   }

   //#endregion ProfileImage

   //#region UpdateUserProfile

   public void updateUserProfile(final UserProfileUpdateRequestDto userProfileUpdateRequest)
   {
      if (session.getAuthToken() != null
              && requestsArePossible()
              && !paused)
      {
         final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.UpdateUserProfile;
         if (checkPendingRequestsList2(identifier, userProfileUpdateRequest))
         {
            apiClient.putChangedUserProfile(userProfileUpdateRequest, new RequestCallback()
            {
               @Override
               protected void onStart()
               {
                  super.onStart();
                  fireRequestStartedNotification(identifier);
               }

               @Override
               protected void onServiceResult(Object result)
               {
                  handleResult((UserProfile) result);
               }

               protected void handleResult(UserProfile result)
               {
                  super.onServiceResult(result);
                  removePendingRequest(identifier, userProfileUpdateRequest);

                  // Results for any profile other than the current user are dropped without a
                  // finished or error notification.
                  if (result != null
                          && result.getSlug() != null && !result.getSlug().isEmpty()
                          && DataCachingManager.getInstance().getCurrentUser() != null
                          && DataCachingManager.getInstance().isCurrentUserSlug(result.getSlug()))
                  {
                     // Detects a birthday change in either direction, treating null on one side as
                     // a change. It must run before setCurrentUser, which replaces the old value.
                     if ((result.getBirthday() != null && !result.getBirthday().equals(DataCachingManager.getInstance().getCurrentUser().getBirthday()))
                             || (DataCachingManager.getInstance().getCurrentUser().getBirthday() != null
                             && !DataCachingManager.getInstance().getCurrentUser().getBirthday().equals(result.getBirthday())))
                     {
                        SharedPreferencesManager.getInstance().setBirthDateChanged(System.currentTimeMillis(), false);
                     }

                     DataCachingManager.getInstance().setCurrentUser(result);

                     // Cached lists may depend on profile fields, so both are cleared after the
                     // update.
                     DataCachingManager.getInstance().clearRadarList(true);
                     DataCachingManager.getInstance().clearMatchGameList(true);

                     // Receives the count from before this update; the recount on the next line
                     // must come after it.
                     AnalyticsService.getInstance().onBioUpdated(result, analyticsState);
                     analyticsState = AnalyticsService.getInstance().countMissingBioEntries(DataCachingManager.getInstance().getCurrentUser());

                     fireApiRequestFinishedNotification(identifier, "NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED", null, null);
                  }
               }

               @Override
               protected void onError(Exception ex)
               {
                  super.onError(ex);
                  removePendingRequest(identifier, userProfileUpdateRequest);
                  fireApiRequestError(identifier, ex);
               }
            });
         }
      }
   }

   //#endregion UpdateUserProfile

   //#region UpdateLocation


   public void sendCurrentLocation2(final Location currentUserLocation)
   {
      boolean requestsOrPostsArePossible = requestsArePossible() && !paused;

      // currentUserLocation must not be null; it is dereferenced here before any check.
      Logger.debug("DataServices", "userLocationDebug:    sendCurrentLocation(location = " + currentUserLocation.toString() + ") requestsOrPostsArePossible? " + requestsOrPostsArePossible);
      if (this.session.getAuthToken() != null
              && requestsOrPostsArePossible)
      {
         Logger.debug("DataServices", "userLocationDebug1:    sendCurrentLocation() - requestsOrPostsArePossible and Update is not in progress yet");
         long serverTimeMillis = this.getServerTime();
         // Posts only if getServerTime() returned 0 or more than 120000 ms have passed since it.
         // Example: server time 1000000 and synced time 1150000 give a delta of 150000, so the
         // post proceeds.
         long timeDelta = AppConfigService.getInstance().getSyncedTimeMillis(true) - serverTimeMillis;

         if (serverTimeMillis == 0 || timeDelta > 2 * 60000) //120 seconds
         {
            // Starts at Float.MAX_VALUE so the 1000 m test passes when no location has been
            // submitted yet.
            float distance = Float.MAX_VALUE;
            double[] lastSubmittedUserLocation = getCoordinates();
            if (lastSubmittedUserLocation != null)
            {
               // The stored coordinates are read as latitude at index 0 and longitude at index 1.
               Location lastSubmittedLocation = new Location("gps");
               lastSubmittedLocation.setLatitude(lastSubmittedUserLocation[0]);
               lastSubmittedLocation.setLongitude(lastSubmittedUserLocation[1]);
               // Location.distanceTo returns metres, so the check below needs more than 1 km of
               // movement.
               distance = currentUserLocation.distanceTo(lastSubmittedLocation);
               Logger.debug("DataServices", "userLocationDebug1:    sendCurrentLocation() - App has values of last submitted User-Location: lastSubmittedLocation: " + lastSubmittedLocation.toString() + " ;  currentUserLocation: " + currentUserLocation.toString() + " ;  distance between = " + distance + " m");
            }
            // Distance between points must be higher than 1 km
            if (distance > 1000)
            {
               final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.UpdateLocation;
               if (checkPendingRequestsList2(identifier, currentUserLocation))
               {
                  apiClient.postLocation(currentUserLocation, new RequestCallback()
                  {
                     @Override
                     protected void onStart()
                     {
                        super.onStart();
                        Logger.debug("DataServices", "userLocationDebug1:    sendCurrentLocation() - postLocation() - onStart()");
                        fireRequestStartedNotification(identifier);
                     }

                     @Override
                     protected void onServiceResult(Object result)
                     {
                        handleResult((UserProfile) result);
                     }

                     protected void handleResult(UserProfile result)
                     {
                        super.onServiceResult(result);
                        removePendingRequest(identifier, currentUserLocation);
                        Logger.debug("DataServices", "userLocationDebug1:    sendCurrentLocation() - postLocation() - onServiceResult()");
                        if (result != null)
                        {
                           // The reference point for the distance check is stored only after the
                           // server accepts the post. A failed post leaves the old point in place.
                           setCoordinates(currentUserLocation.getLatitude(), currentUserLocation.getLongitude());
                           lastActivityTime = AppConfigService.getInstance().getSyncedTimeMillis(true);
                           SharedPreferencesManager.getInstance().storeLastLocationUpdateData();

                           DataCachingManager.getInstance().markListNeedsRefresh(Identifiers.UserListTypeIdentifier.RADAR);
                        }

                        fireApiRequestFinishedNotification(identifier, "NOTIF_Update_Location_Finished", result, null);
                     }

                     @Override
                     protected void onError(Exception ex)
                     {
                        super.onError(ex);
                        removePendingRequest(identifier, currentUserLocation);
                        Logger.debug("DataServices", "userLocationDebug1:    sendCurrentLocation() - postLocation() - onError()");
                        fireApiRequestError(identifier, ex);
                     }
                  });
               }
            }
         }
      }
   }

   //#endregion UpdateLocation

   //#region loadMessages

   public synchronized void loadMessages(String slug2, boolean refresh2)
   {
      requestProfileDetails2(slug2, refresh2, null);
   }

   /**
    * profile must not be null. Without a cached conversation the messages are always loaded. With
    * two or more cached messages they are reloaded only if one is a gallery request response. With
    * zero or one cached message nothing is loaded.
    */
   public synchronized void loadMessagesForProfile(UserProfile profile, boolean refresh2)
   {
          ConversationMessagesResponse cachedMessagesForProfile = DataCachingManager.getInstance().getConversationMessagesResponseBySlug(profile.getSlug());
          if (cachedMessagesForProfile == null)
          {
             loadMessages(profile.getSlug(), refresh2);
          } else if (cachedMessagesForProfile.getMessagesList() != null && cachedMessagesForProfile.getMessagesList().size() >= 2)
          {
             ArrayList<MessageStructure> messagesList = cachedMessagesForProfile.getMessagesList();

             for (int i = 0; i < messagesList.size(); i++)
             {
                ChatMessageTypeIdentifier type = ChatMessageTypeIdentifier.fromInt(messagesList.get(i).getType());
                if (type == ChatMessageTypeIdentifier.GALLERY_REQUEST_RESPONSE)
                {
                   loadMessages(profile.getSlug(), refresh2);
                   return;
                }
             }
          }
   }

   //#endregion loadMessages

   //#region SocketConnect


   @Override
   public void onSocketConnect()
   {
      Logger.debug("DataServices", "socketDebug:    onSocketConnect()");

      // Unlike a reconnect, a fresh connect also schedules a refresh and the daily credit.
      this.lastConnectMillis = AppConfigService.getInstance().getSyncedTimeMillis(true);
      this.scheduleDelayedRefresh(true);
      this.scheduleDailyCredit(false);

   }

   @Override
   public void onSocketReconnect()
   {
      Logger.debug("DataServices", "socketDebug:    onSocketReconnect()");

      // A reconnect only records the time and schedules nothing.
      this.lastConnectMillis = AppConfigService.getInstance().getSyncedTimeMillis(true);

   }

   //#endregion SocketConnect

   //#region SocketDisconnect


   @Override
   public void onSocketDisconnect()
   {
      Logger.debug("DataServices", "socketDebug:    onSocketDisconnect()");

      this.lastCreditTime = AppConfigService.getInstance().getSyncedTimeMillis(true);
   }

   //#endregion SocketDisconnect

   public void refreshStartupState()
   {
      // The list is cleared first so it is rebuilt only from the new response.
      DataCachingManager.getInstance().clearGalleryAccessList(true);
      requestGalleryAccessList(30, 0);
   }

}
