package com.example.myapp.DataServices;

import app.util.AppUtils;
import app.util.Logger;
import app.util.StringCipher;

import crypto.prefs.SessionManager;

import app.notifications.NotificationManager2;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.payment.PayManager;
import app.registration3.BasicRegistrationInformation;
import app.report.CounterState;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.IFlirtSocketEventHandler;
import com.example.myapp.DataServices.DataAdapter.ISocketClient;
import com.example.myapp.DataServices.DataAdapter.MyApiClientInterface;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoGetStatusResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoPostStartPlayResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CouponCodeResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.EmptyResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.MatchGameProfileListResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.UserProfileListResponse;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataModel.CatlopProduct;
import com.example.myapp.DataServices.DataModel.CatlopProductList;
import com.example.myapp.DataServices.DataModel.Chat.ConversationResponse;
import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataServiceGlobals.RequestIdentifier;
import com.example.myapp.R;
import com.example.myapp.ViewManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.constants.Identifiers.NotificationIdentifier;
import com.example.myapp.constants.Identifiers.UserListTypeIdentifier;
import com.example.myapp.networking.RequestCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import text.StringUtils;

public class DataService implements IFlirtSocketEventHandler {
    private static final String LOG_TAG = "DataServices";
	SessionManager session;
	protected Context context;
	private ISocketClient socketClient;
	
	private MyApiClientInterface apiClient;
	
	private String googleAuthKey;
	private String cachedString;
	private double[] coordinates;

	private float scale = 0;
	private int pageIndex = 1;


	private final ArrayList pendingCallbacks = new ArrayList();
	
	boolean busy;

    private boolean started = false;

	public void handleUserLogin(final UserProfile userProfile,
								final String apiKey2, boolean forRegistrationOrLogin) {


		// Nothing happens when apiKey2 is null. Otherwise userProfile must be non-null, because it
		// is dereferenced below.
		if (apiKey2 != null) {

			setApiKey(apiKey2);

			DataCachingManager.getInstance().initializePromoTileEvents();

			final ViewManager vm = ViewManager.getInstance();

			if (vm != null) {
				vm.hideKeyboard();
			}

			boolean mustInitAA = false;
			boolean getIpInfo = false;


			// Users with an anonymous email keep whatever session status they already had.
			if (!userProfile.isEmailAnonymous()) {
				// set session status to fully registered
				SharedPreferencesManager.getInstance().setSessionStatus("SHARED_PREFS_VALUE_SESSION_STATUS_FULL_REGISTERED");
			}

			//EEA and DMA consent logic; server states: 1 = consented, 0 = not consented
			if (userProfile.getProperties() != null) {
				// 0: server undetermined or not consented
				if (userProfile.getProperties().hasMarketingPermission() != 0) {
					//1st check if EEA state known
					if (userProfile.getProperties().isUserInEEA() == 1) {
						AnalyticsService.getInstance().setEeaFlag(true, false);
						mustInitAA = true;
					} else if (userProfile.getProperties().isUserInEEA() == 0) {
						AnalyticsService.getInstance().setEeaFlag(false, false);
						mustInitAA = true;
					} else {
						// The server EEA value is unknown here, so an EEA state already known
						// locally is enough to initialize analytics. Otherwise IP info is
						// requested.
						if (!AnalyticsService.getInstance().isEeaStateKnown()) {
							// EEA state unknown: request the ip info first
							getIpInfo = true;
						} else {
							mustInitAA = true;
						}
					}

					//2nd check if DMA consent state known
					if (userProfile.getProperties().getClientDMAConsentState() == 1) {
						// A server DMA state of 1 or 0 takes precedence over local flags. The
						// analytics permission always comes from the server properties in these
						// two branches.
						AnalyticsService.getInstance().applyPrivacyConsent(true, userProfile.getProperties().hasGoogleAnalyticsPermission(), false, false);
					} else if (userProfile.getProperties().getClientDMAConsentState() == 0) {
						AnalyticsService.getInstance().applyPrivacyConsent(false, userProfile.getProperties().hasGoogleAnalyticsPermission(), false, false);
					} else {
						//check if marketing consent is set locally
						if (AnalyticsService.getInstance().isMarketingConsented()) { //Local
							// The fallback order when the server DMA state is unknown: local
							// marketing consent, then the device tracking flag, then the device
							// marketing flag, and otherwise not consented.
							AnalyticsService.getInstance().setPrivacyConsentInt(true, AnalyticsService.getInstance().isGoogleAnalyticsConsented(), false);
						} else if (SharedPreferencesManager.getInstance().getTrackingConsented() == 1) { //Local
							AnalyticsService.getInstance().setPrivacyConsent(true, false);
						} else if (SharedPreferencesManager.getInstance().getTrackingConsentedMarketing() == 1) {
							AnalyticsService.getInstance().applyPrivacyConsent(true, userProfile.getProperties().hasGoogleAnalyticsPermission(), false, false);
						} else {
							AnalyticsService.getInstance().applyPrivacyConsent(false, userProfile.getProperties().hasGoogleAnalyticsPermission(), false, false);
						}
					}
				} else {
					Logger.log(LOG_TAG, "handleUserLoginReceived. hasMarketingPermission SERVER_UNDETERMINED_OR_NOT_CONSENTED");
					//marketing permission not determined, check local flags

					final boolean determinedUserConsentedDMA = AnalyticsService.getInstance().isMarketingConsentSet();

					// A consent recorded in AnalyticsService is reapplied before any
					// initialization, with its current analytics consent.
					if(determinedUserConsentedDMA) {
						//set local tracking consent state before initializing AA
						if (AnalyticsService.getInstance().isMarketingConsented()) {
							AnalyticsService.getInstance().setPrivacyConsentInt(true, AnalyticsService.getInstance().isGoogleAnalyticsConsented(), false);
							Logger.log(LOG_TAG, "handleUserLoginReceived. determinedUserConsentedDMA. setPrivacyConsent true");
						} else {
							AnalyticsService.getInstance().setPrivacyConsentInt(false, AnalyticsService.getInstance().isGoogleAnalyticsConsented(), false);
							Logger.log(LOG_TAG, "handleUserLoginReceived. determinedUserConsentedDMA. setPrivacyConsent false");
						}

						if (AnalyticsService.getInstance().isEeaStateKnown()) {
							mustInitAA = true;
						} else {
							getIpInfo = true;
						}
						Logger.log(LOG_TAG, "handleUserLoginReceived. determinedUserConsentedDMA. initAdjust? " + mustInitAA + " getIpInfo? " + getIpInfo);
					} else {
						//no consent recorded, check the consent flags stored on the device
						Logger.log(LOG_TAG, "handleUserLoginReceived. NOT determinedUserConsentedDMA");
						// Device states: 1 = consented, 0 = not consented, -2 = undetermined.
						final int userConsentedDMAonDevice = SharedPreferencesManager.getInstance().getTrackingConsented();
						final int userConsentedDMAonDeviceMarketing = SharedPreferencesManager.getInstance().getTrackingConsentedMarketing();
						final int userConsentedDMAonDeviceAnalytics = SharedPreferencesManager.getInstance().getTrackingConsentedAnalytics();


						// device states: 1 = consented, 0 = not consented, -2 = undetermined
						if (userConsentedDMAonDevice == -2
								&& userConsentedDMAonDeviceMarketing == -2
								&& userConsentedDMAonDeviceAnalytics == -2
						) {
							// When all three device flags are undetermined, no consent is applied
							// and analytics is not initialized here. IP info is requested only if
							// the EEA state is still unknown.
							getIpInfo = !AnalyticsService.getInstance().isEeaStateKnown();
							Logger.log(LOG_TAG, "handleUserLoginReceived. userConsentedDMAonDevice CLIENT_UNDETERMINED. initAdjust? false getIpInfo? " + getIpInfo);
						} else {
							//set local tracking consent state before initializing AA
							if (userConsentedDMAonDevice == 1) {
								// An overall device flag of 1 wins. Otherwise the separate
								// marketing and analytics flags are used if either is set. The
								// overall 0 is reached only when both separate flags are -2.
								AnalyticsService.getInstance().setPrivacyConsent(true, false);
								Logger.log(LOG_TAG, "handleUserLoginReceived. userConsentedDMAonDevice. setPrivacyConsent true");
							} else if (userConsentedDMAonDeviceMarketing != -2
									|| userConsentedDMAonDeviceAnalytics != -2) {
								// Any value other than 1 counts as not consented. For example,
								// marketing 0 and analytics -2 give false for both.
								boolean marketingConsented = userConsentedDMAonDeviceMarketing == 1;
								boolean analyticsConsented = userConsentedDMAonDeviceAnalytics == 1;
								AnalyticsService.getInstance().setPrivacyConsentInt(marketingConsented, analyticsConsented, false);
								Logger.log(LOG_TAG, "handleUserLoginReceived. userConsentedDMAonDevice. setPrivacyConsent. userConsentedMarketing? " + marketingConsented + " userConsentedAnalytics? " + analyticsConsented);
							} else if (userConsentedDMAonDevice == 0) {
								AnalyticsService.getInstance().setPrivacyConsent(false, false);
								Logger.log(LOG_TAG, "handleUserLoginReceived. userConsentedDMAonDevice. setPrivacyConsent false");
							}

							if (AnalyticsService.getInstance().isEeaStateKnown()) {
								mustInitAA = true;
							} else {
								getIpInfo = true;
							}
							Logger.log(LOG_TAG, "handleUserLoginReceived. NOT userConsentedDMAonDevice. initAdjust? " + mustInitAA + " getIpInfo? " + getIpInfo);
						}
					}
				}
			} else {
				//no user properties in the profile: request the ip info if the EEA state is unknown
				if (AnalyticsService.getInstance().isEeaStateKnown()) {
					// Without user properties, no consent is applied and analytics is never
					// initialized here.
					mustInitAA = false;
					getIpInfo = false;
				} else {
					mustInitAA = false;
					getIpInfo = true;
				}
			}

			// Asking for IP info wins over every earlier decision: mustInitAA is cleared below, so
			// on this path analytics is never initialized by this method, even if a branch above
			// set the flag.
			if (getIpInfo) {
				if(forRegistrationOrLogin) {
					BasicRegistrationInformation.registrationCooldownFlag = true;
				}

				if(!AnalyticsService.getInstance().isEeaStateKnown()) {
					//determine the EEA state from the network country
					int countryRiskFlagFromNetwork = AppUtils.getCountryRiskFlag(AppUtils.getCountryCodeFromNetwork(true));
					// A risk flag of 1 saves the user as inside the EEA and 0 as outside. Any
					// other value leaves the EEA state unknown, and the IP request below remains
					// the only source.
					if (countryRiskFlagFromNetwork == 1) {
						AnalyticsService.getInstance().setEeaFlagSaved(true, false, false);
					} else if (countryRiskFlagFromNetwork == 0) {
						AnalyticsService.getInstance().setEeaFlagSaved(false, false, false);
					}
				}

				DataService.getInstance().fetchIpInfo("request_ip",
						true, forRegistrationOrLogin, false);
				mustInitAA = false;
			} else {
				// The consent sheet is considered only when no IP lookup is pending and marketing
				// consent is not set locally.
				if (!AnalyticsService.getInstance().isMarketingConsented()) {
					AnalyticsService.getInstance().maybeShowConsentSheet(true);
				}
			}

			if (mustInitAA) {
				AnalyticsService.getInstance().initialize(false);
			}

			// scheduleInit is skipped only when both getIpInfo and forRegistrationOrLogin are
			// true. For example, a plain login that needs IP info still schedules it, but a
			// registration waiting on IP info does not.
			if (!getIpInfo || !forRegistrationOrLogin) {
				AnalyticsService.getInstance().scheduleInit();
			}


			//continue cached payment processes that have a redirect url
			DataCachingManager.getInstance().restorePaymentProcesses();
			if (DataCachingManager.getInstance().getPaymentProcesses().size() > 0) {
				// Only entries with a redirect URL whose shouldContinue() is true are reopened.
				// Each is opened without a notification and with checkStatus true, so it gets one
				// delayed retry if requests are not possible yet.
				for (Map.Entry<String, CatlopPaymentProcess> catlopPaymentProcess : DataCachingManager.getInstance().getPaymentProcesses().entrySet()) {
					if (catlopPaymentProcess.getValue() != null && catlopPaymentProcess.getValue().getRedirectUrl() != null) {
						Logger.log(LOG_TAG, "PaymentDebug:  a cached catlop payment process redirect url exists: " + catlopPaymentProcess.getValue().getRedirectUrl());
						int status = catlopPaymentProcess.getValue().getStatus();
						if (catlopPaymentProcess.getValue().shouldContinue()) {
							Logger.log(LOG_TAG, "PaymentDebug:  cached catlop payment process status: " + status);
							openPaymentProcess(catlopPaymentProcess.getValue(), false,
									null, true);
						}
					}
				}
			}
		}
	}

	public void fetchMarketingMessages(final Intent intent) {
		Logger.log(LOG_TAG, "marketingPushNotifDebug:    requestMarketingMessages()");
		// The request is skipped silently without a session, a token, request capability, or while
		// paused.
		if (session != null && session.getToken() != null && requestsArePossible() && !paused) {
			final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.MARKETING_MESSAGES;
			if (this.checkPendingRequestsList2(identifier, null)) {
				Logger.log(LOG_TAG, "marketingPushNotifDebug:    requestMarketingMessages() - request can start");
				this.apiClient.requestMarketingMessages(new RequestCallback() {
					@Override
					protected void onStart() {
						super.onStart();
						Logger.log(LOG_TAG, "marketingPushNotifDebug:    requestMarketingMessages() - onStart");
						DataService.this.fireRequestStartedNotification(identifier);
						// Set when the request starts rather than when it succeeds, so a failed
						// request still counts as the last request.
						MarketingMessageWorker.lastRequestTime = System.currentTimeMillis();
					}

					// This typed overload does not override anything; onServiceResult casts and
					// delegates here. A null or empty result still clears the pending entry, but
					// it sends no broadcast and no finished notification.
					protected void handleResult(MarketingMessageContent[] result) {
						super.onServiceResult(result);
						Logger.log(LOG_TAG, "marketingPushNotifDebug:    requestMarketingMessages() - onServiceResult");
						DataService.this.removePendingRequest(identifier, null);
						if (result!=null && result.length > 0) {
							DataCachingManager.getInstance().cacheMarketingMessages(result);
							MarketingMessageContent nextMarketingMessage = DataCachingManager.getInstance().getNextMarketingMessage();
							if (nextMarketingMessage != null) {
	                                // A marketing message is cached as a conversation only when a
	                                // next message is available.
	                                DataCachingManager.getInstance().cacheConversationResponse(new ConversationResponse(MyApplication.getInstance().getString(R.string.MARKETING_MESSAGE_POS_INFO_BUBBLE),
									new MessageStructure(nextMarketingMessage)), true, true);
							}
							DataCachingManager.getInstance().setMarketingNotDirty();
							if (intent!=null) {
								// The caller's intent is broadcast only after the messages are
								// cached and marked not dirty.
								LocalBroadcastManager.getInstance(DataService.this.context).sendBroadcast(intent);
							}
							DataService.this.fireApiRequestFinishedNotification(identifier, "NOTIF_API_GET_CHAT_MARKETING_MESSAGES_LIST_REQUEST_FINISHED", result, null);
						}
					}

					@Override
					protected void onServiceResult(Object result) {
						handleResult((MarketingMessageContent[]) result);
					}

					@Override
					protected void onError(Exception exception) {
						super.onError(exception);
						Logger.log(LOG_TAG, "marketingPushNotifDebug:    requestMarketingMessages() - onError - exception = " + exception);
						DataService.this.removePendingRequest(identifier, null);
						DataService.this.fireApiRequestError(identifier, exception);
					}
				});
			} else {
				Logger.log(LOG_TAG, "marketingPushNotifDebug:    requestMarketingMessages() - request is already pending");
			}
		}
	}

	public void requestShutdown() {
		initialized = true;
	}

	public boolean hasLocation() {
		// A zero in either coordinate counts as no location. For example, {52.5, 0} returns false,
		// as does an array with fewer than two elements.
		return coordinates != null && coordinates.length >= 2
				&& coordinates[0] != 0 && coordinates[1] != 0;
	}

	boolean initialized = false;

	final ScheduledExecutorService scheduler;

	/**
	 * Unlike fetchMarketingMessages, this dereferences session without a null check.
	 */
	public void fetchHotOrNotUserList(final int POST_COUNT, final int POST_LIMIT) {
		//fire Request
		if (session.getToken() != null && requestsArePossible() && !paused) {

			final DataServiceGlobals.RequestIdentifier identifier = RequestIdentifier.HotOrNotUserList;
			final CounterState counter = new CounterState();
			counter.setCount(POST_COUNT);
			counter.setLimit(POST_LIMIT);
			// The same counter object is the pending key and is passed back on removal, both on
			// success and on error.
			if (this.checkPendingRequestsList2(identifier, counter)) {
				this.apiClient.requestHotOrNotUserList(POST_COUNT, POST_LIMIT, new RequestCallback() {
					protected void handleResult(MatchGameProfileListResponse result) {
						super.onServiceResult(result);
						DataService.this.removePendingRequest(identifier, counter);
						DataCachingManager.getInstance().cacheMatchGameProfiles(result);
						DataCachingManager.getInstance().markListLoaded(UserListTypeIdentifier.MATCH_GAME);
						DataService.this.fireApiRequestFinishedNotification(identifier, "NOTIF_API_GET_MATCH_GAME_PROFILES_LIST_REQUEST_FINISHED", result, POST_LIMIT);
					}

					@Override
					protected void onServiceResult(Object result) {
						handleResult((MatchGameProfileListResponse) result);
					}

					@Override
					protected void onError(Exception exception) {
						super.onError(exception);
						DataService.this.removePendingRequest(identifier, counter);
						DataService.this.fireApiRequestError(identifier, exception);
					}

					@Override
					protected void onStart() {
						super.onStart();
						DataService.this.fireRequestStartedNotification(identifier);
					}
				});
			}
		}
	}

	public void requestReload() {
		reloadRequested = true;
	}

	private boolean reloadRequested = false;

	public boolean isDisabled() {
		return paused;
	}

	public void fetchMatchesForUserProfile(final int POST_COUNT, final int POST_LIMIT,
										   final boolean refresh_counter, final Runnable runnable) {
		Logger.log(LOG_TAG, "CounterDebug:     requestMatchesForUserProfile()");

		if (this.session.getToken() != null && requestsArePossible() && !paused) {
			final RequestIdentifier identifier = RequestIdentifier.MATCHES_PROFILES_LIST;
			final CounterState counter = new CounterState();
			counter.setCount(POST_COUNT);
			counter.setLimit(POST_LIMIT);
			counter.setEnabled(refresh_counter);

			// Unlike the hot-or-not request, the pending key here is null rather than the counter.
			if (this.checkPendingRequestsList2(identifier, null)) {
				this.apiClient.requestMatchList(counter, new RequestCallback() {
					@Override
					protected void onStart() {
						Logger.log(LOG_TAG, "CounterDebug:     requestMatchesForUserProfile() - onStart()");
						super.onStart();
						DataService.this.fireRequestStartedNotification(identifier);
					}

					protected void handleResult(UserProfileListResponse result) {
						super.onServiceResult(result);
						DataService.this.removePendingRequest(identifier, null);
						Logger.log(LOG_TAG, "CounterDebug:     requestMatchesForUserProfile() - onServiceResult()");
						if (refresh_counter) {
							Logger.log(LOG_TAG, "CounterDebug:     requestMatchesForUserProfile() - onServiceResult() - requesting counterNew");
							DataService.this.requestCounterLikeNew();
						}
						// The runnable runs on the main looper 4000 ms after any successful
						// response, even when the result is null. It never runs on error.
						if (runnable != null) {
							Handler handler = new Handler(Looper.getMainLooper());
							handler.postDelayed(runnable, 4000);
						}
						// A POST_LIMIT of 0 marks the first page: the match list is cleared before
						// caching and is then marked loaded. Other offsets are cached without
						// clearing. Nothing is cached or announced when POST_COUNT is 0 or the
						// list is null.
						if (POST_COUNT > 0 && result != null && result.getList() != null) {
							if (POST_LIMIT == 0) {
								DataCachingManager.getInstance().clearMatchesList(false);
							}
							DataCachingManager.getInstance().cacheProfilesByListType(result.getList(),
									UserListTypeIdentifier.MATCHES);
							if (POST_LIMIT == 0) {
								DataCachingManager.getInstance().markListLoaded(UserListTypeIdentifier.MATCHES);
							}
							DataService.this.fireApiRequestFinishedNotification(identifier, "NOTIF_API_GET_MATCHES_PROFILES_LIST_REQUEST_FINISHED", result, POST_LIMIT);
						}
					}

					@Override
					protected void onServiceResult(Object result) {
						handleResult((UserProfileListResponse) result);
					}

					@Override
					protected void onError(Exception exception) {
						super.onError(exception);
						DataService.this.removePendingRequest(identifier, null);
						Logger.log(LOG_TAG, "CounterDebug:     requestMatchesForUserProfile() - onError(Exception = " + exception + ")");
						DataService.this.fireApiRequestError(identifier, exception);
					}
				});
			}
		}
	}

    private boolean broadcastEnabled = false;
    public void setBroadcastEnabled(final boolean isEnabled) {
        this.broadcastEnabled = isEnabled;
    }

	public boolean isShutdownRequested() {
		return initialized;
	}

	private CasinoGetStatusResponse casinoStatus = null;

	public int setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
		return pageIndex;
	}

	public boolean isReloadRequested() {
		return reloadRequested;
	}

	public void openPaymentProcess(CatlopPaymentProcess catlopPaymentProcess,
								   boolean fireNotification, String initiatedByProduct, boolean checkStatus) {
		if (requestsArePossible() && !paused) {
			Logger.log(LOG_TAG, "PaymentDebug:    requestOpenPaymentProcess");
			final RequestIdentifier identifier = RequestIdentifier.OpenPaymentProcess;
			long timeStamp = System.currentTimeMillis();
			// A duplicate open for a Google product shows message 8 instead of sending a second
			// request.
			if (this.checkPendingRequestsList2(identifier, catlopPaymentProcess)) {
				this.apiClient.requestOpenPaymentProcess(catlopPaymentProcess, fireNotification,
						new OpenPaymentProcessRequest(this, identifier, catlopPaymentProcess, initiatedByProduct, timeStamp, checkStatus, fireNotification));
			} else if (catlopPaymentProcess != null && catlopPaymentProcess.getProduct() != null) {
				if ("google".equals(catlopPaymentProcess.getProduct().getProvider())) {
					MainActivity.getInstance().showMessage(catlopPaymentProcess.getProduct().getProduct(), 8);
				}
			}
		} else {
			// This branch runs when requests are not possible or the service is paused.
			if (initiatedByProduct != null) {
				MainActivity.getInstance().showMessage(catlopPaymentProcess.getProduct().getProduct(), 8);
			} else if (!paused && checkStatus) {
				// retry once after five seconds
				scheduler.schedule(() -> {
					// The retry passes checkStatus false, so it can never schedule another retry.
					// At most one extra attempt follows each call.
					DataService.this.openPaymentProcess(catlopPaymentProcess, fireNotification, initiatedByProduct, false);
				}, 5, TimeUnit.SECONDS);
			}
		}
	}

	private CasinoPostStartPlayResponse casinoStartPlay = null;

	private CouponCodeResponse couponCode = null;

	private boolean paused = false;
	private long lastActivityTime;

	public void setPaused2(boolean started) {
		this.started = started;
	}

	public void startGoogleBilling(boolean initial, boolean isUpdate) {
		if (MyApplication.getInstance().isGmsAvailable() &&
				MainActivity.getInstance() != null && !MainActivity.getInstance().isFinishing()) {
			if (DataCachingManager.getInstance().getCurrentUser() != null) {

				//collect the Google product ids from the product list
				if (this.pendingCallbacks.size() <= 0) {
					CatlopProductList catlopProducts = AppConfigService.getInstance().getProductList();
					if (catlopProducts != null) {
						ArrayList<CatlopProduct> catlopGoogleProducts = catlopProducts.getGoogleProducts();
						if (catlopGoogleProducts != null && !catlopGoogleProducts.isEmpty() &&
								catlopGoogleProducts.get(0) != null &&
								catlopGoogleProducts.get(0).getProductId() > 0 &&
								catlopGoogleProducts.get(0).getContingent() > 0) {
							for (CatlopProduct catlopGoogleProduct : catlopGoogleProducts) {
								if (catlopGoogleProduct != null &&
										StringUtils.isNotEmpty(catlopGoogleProduct.getProduct()) &&
										!this.pendingCallbacks.contains(catlopGoogleProduct.getProduct())) {
									this.pendingCallbacks.add(catlopGoogleProduct.getProduct());
								}
							}
						} else {
							CrashReporter.logMessage("CATLOP product list empty or invalid");
						}
					} else {
						CrashReporter.logMessage("CATLOP product list null");
					}
				}

				// Payment is started only if at least one product name was collected.
				if (this.pendingCallbacks.size() > 0) {
					// Decrypted lazily on first use and kept in the field for later calls.
					if (this.googleAuthKey == null) {
						this.googleAuthKey = StringCipher.decrypt("YrjErlNWvudLJkr8GktkNAUDb71birDuiJkAdmvy2SUdbbCirHP+NMzd+/kkaK6B0VbfGHyYeLcM3U88Eyj62AF46hMg87BelMywYVDVvwt/xk6I4wnLI1fkUFGhaalYJmjz+fvhDIWLKUTJ5V+kNkMdW1JC8xIEvvvzrj0WswZd+cQ4Rdbwd4d6BW1oMOJOI/tNe+IjgDChBu4Fo5EKAanfiw23duKRbOryMEIipeB0/ixgHE2Wk/W9vzckbIc3XhP0tVkSDc9LpbJ421KFmWqEMOeVEkKN+4XZF3NizkSXyT3lvguRMtsA/vdWWCsFUTbJVUBF+qaULUSMyRoEBKyvErQTnao0ReCNKuY60tNbiZrsDxEBXta7PQJp4ncRpvQXFMIWQo1C3kSD6zPohSTp9XlvIPEqW4VXFalIW8JY8f6TDoukc/bYat7bW74LLtTqCbXLcEl5asfrafq+W/z8eiZtVvmUelix/qmHuF5N9/Fcjo6y/HhIBW983SHOcGyshyhg5VmE/OGGQpD1fmFfy9OkRj47Z2OsR58IFPMkKEqt0x3dBOwDq25VY4WU");
					}

					PayManager.forActivity(MainActivity.getInstance())
							.startPayment("google",
									MainActivity.getInstance(),
									this.pendingCallbacks,
									DataCachingManager.getInstance().getCurrentUserSlug(),
									this.googleAuthKey,
									initial, isUpdate,
									0,
									false);
				}
			}
		}
	}


    public void reconnect() {
        // Re-fetches the profile with the current session token, so the session must be non-null.
        fetchRequestUserProfileUsingApiKey2(session.getToken(), null, false, null, false);
    }

    public void unblockUser(final String slug) {
        if (requestsArePossible() && !paused) {
            final RequestIdentifier identifier = RequestIdentifier.UnblockingUser;
            if (this.checkPendingRequestsList2(identifier, slug)) {
                this.apiClient.requestBlockUser(slug, false, new RequestCallback() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        DataService.this.fireRequestStartedNotification(identifier);
                    }

                    protected void handleResult(UserProfile result) {
                        super.onServiceResult(result);
                        // The pending entry is cleared before notifying and updating the caches,
                        // both here and in onError.
                        DataService.this.removePendingRequest(identifier, slug);
                        HashMap notificationData =
                                NotificationManager2.getInstance().getStore().buildNotificationData(result);
                        NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified,
                                notificationData);
                        DataService.this.requestCounterLikeNew();
                        DataCachingManager.getInstance().handleUserUnblockedInCachedLists(result);
                        // FALSE is passed with the slug in the notification shared by block and
                        // unblock.
                        DataService.this.fireApiRequestFinishedNotification(identifier, "NOTIF_API_Block_Or_Unblock_User_Finished", slug, Boolean.FALSE);
                    }

                    @Override
                    protected void onServiceResult(Object result) {
                        handleResult((UserProfile) result);
                    }

                    @Override
                    protected void onError(Exception exception) {
                        super.onError(exception);
                        DataService.this.removePendingRequest(identifier, slug);
                        DataService.this.fireApiRequestError(identifier, exception);
                    }
                });
            }
        }
    }

	public void markChatMessagesAsRead(final String slug, int firstMessageId, int lastMessageId) {
		if (session.getToken() != null && requestsArePossible()
				&& !paused) {
			// A null or empty slug skips the request without any notification.
			if (slug != null && !slug.isEmpty()) {
				final RequestIdentifier identifier = RequestIdentifier.ChatMessageMarkAsRead;
				if (this.checkPendingRequestsList2(identifier, slug)) {
					this.apiClient.postConversationMessagesMarkAsRead(slug, firstMessageId, lastMessageId, new RequestCallback() {
						protected void handleResult(EmptyResponse result) {
							super.onServiceResult(result);
							Logger.log(LOG_TAG, "messagesMarkAsReadDebug:     markConversationMessagesAsRead(slug = " + slug + ") - onServiceResult");
							DataService.this.removePendingRequest(identifier, slug);
								Logger.log(LOG_TAG, "messagesMarkAsReadDebug:     markConversationMessagesAsRead(slug = " + slug + ") - onServiceResult - result != null");
							DataService.this.requestCounterLikeNew();
							DataCachingManager.getInstance().removePendingSlug(slug);
							// The finished notification fires only when markConversationAsReadByMe
							// reports true.
							if (DataCachingManager.getInstance().markConversationAsReadByMe(slug)) {
								Logger.log(LOG_TAG, "messagesMarkAsReadDebug:     markConversationMessagesAsRead(slug = " + slug + ") - onServiceResult - firing BroadCast");
								DataService.this.fireApiRequestFinishedNotification(identifier, "NOTIF_API_POST_MARK_AS_READ_CHAT_CONVERSATION_MESSAGES_REQUEST_FINISHED", slug, null);
							}
						}

						@Override
						protected void onServiceResult(Object result) {
							handleResult((EmptyResponse) result);
						}

						@Override
						protected void onError(Exception exception) {
							super.onError(exception);
							Logger.log(LOG_TAG, "ChatErrorDebug:     markConversationMessagesAsRead(slug = " + slug + ") - onError - exception = " + exception.getMessage() + " ; cause = " + exception.getCause());
							DataService.this.removePendingRequest(identifier, slug);
							DataService.this.fireApiRequestError(identifier, exception);
						}

						@Override
						protected void onStart() {
							super.onStart();
							Logger.log(LOG_TAG, "messagesMarkAsReadDebug:     markConversationMessagesAsRead(slug = " + slug + ") - onStart");
							DataService.this.fireRequestStartedNotification(identifier);
						}
					});
				}
			}
		}
	}

}
