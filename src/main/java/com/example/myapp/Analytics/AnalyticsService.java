/*
 * Sends the app's analytics events to Firebase Analytics, Adjust and the Facebook SDK, gated by
 * the EEA and consent state the instance holds. obtainInstance keeps one process-wide instance,
 * and initialize runs its setup on a single-thread scheduled executor. That setup parses the event
 * configuration, hands consent to Firebase, starts Adjust once EEA or marketing consent is known,
 * starts Facebook, and then replays events queued while needsInit was true. processEvent looks up
 * an EventDefinition, keeps per-user or per-install counters in the events SharedPreferences to
 * cap or chain events, and sends to each tracker the definition enables. The consent setters
 * update the shared -2/0/1 ints, persist them, pass them to the SDKs and the server, and may rerun
 * initialize.
 */
package com.example.myapp.Analytics;

import referrer.ReferrerInfo;

import app.registration3.BasicRegistrationInformation;
import app.util.AppUtils;
import app.util.Logger;
import app.util.StringCipher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.example.myapp.DataServices.DataAdapter.Responses.ProductListElementGetResponse;
import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.BodyIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.RelationshipIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileProperties;
import com.example.myapp.DataServices.DataTransferObjects.SettingsUpdateRequestDto;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.StringResources;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AnalyticsService {
	/**
	 * Volatile so that the unlocked null check in obtainInstance sees an instance fully built by
	 * another thread before it skips the synchronized block.
	 */
	private static volatile AnalyticsService instance;
	/**
	 * Events SharedPreferences that hold the per-event counters; each user of it loads it lazily,
	 * because the initialize pass may not have run yet.
	 */
	private SharedPreferences prefs;
	private int eeaState = -2; // -2 = unknown, 0 = not in EEA, 1 = in EEA
	private int marketingConsent = -2; // -2 = unknown, 0 = not consented, 1 = consented
	/**
	 * Google Analytics consent in the same -2/0/1 encoding as marketingConsent; initialize takes a
	 * stored 1 when it is still -2, and scheduleInit turns -2 into 0 after its delay.
	 */
	private int googleAnalyticsConsent = -2;
	private FirebaseAnalytics firebaseAnalytics;
	/**
	 * Filled asynchronously by adidReadListener after Adjust starts; null until then.
	 */
	private String adid; //adjust
	/**
	 * Latest attribution from either Adjust listener; checkPendingTrackerToken reads its
	 * trackerToken.
	 */
	private AdjustAttribution attribution;
	/**
	 * Runs initialize's work off the caller's thread; recreated when missing or shut down, and
	 * shut down and nulled once every tracker is up.
	 */
	private ScheduledExecutorService executor;
	private String appToken;
	/**
	 * Parsed once from the StringCipher result; while it is null, needsInit stays true and every
	 * allowed event is queued.
	 */
	private EventConfiguration eventConfiguration;
	/**
	 * Written by setGclidFlag and scheduleInit; scheduleInit also treats -2 here as one of the
	 * states still unknown.
	 */
	private int gclidFlag = -2; // -2 - undefined, 0 - not gclid, 1 - gclid
	/**
	 * Kept or replaced by setPublisherRef, which compares an incoming referrer with the stored
	 * one.
	 */
	private ReferrerInfo publisherRef; // install referrer info
	/**
	 * Set at the end of a non-deferred initialize pass; together with reinitRequested it drives
	 * needsInit and whether obtainInstance reruns initialize.
	 */
	private boolean initDone;
	/**
	 * Set by obtainInstance when it finds the instance not done; once true, needsInit no longer
	 * waits for initDone and obtainInstance stops rerunning initialize.
	 */
	private boolean reinitRequested;
	/**
	 * Guards Adjust.initSdk so it runs at most once; applyPrivacyConsent pushes DMA sharing to
	 * Adjust only while this is true.
	 */
	private boolean adjustInitialized;
	/**
	 * True once the first consent was handed to Firebase; setConsentPending can clear it, which
	 * keeps isFirebaseUninitialized true so initialize keeps scheduling passes and keeps its
	 * executor.
	 */
	private boolean firebaseConsentSet;
	/**
	 * Last status passed to Firebase, so setFirebaseConsent calls setConsent only when the status
	 * changes.
	 */
	private FirebaseAnalytics.ConsentStatus firebaseConsentStatus;
	/**
	 * Events that arrived while needsInit was true; created lazily, then replayed, cleared and set
	 * to null by flushPendingEvents.
	 */
	private ArrayList<QueuedEvent> pendingEvents;
	/**
	 * Registered at most once, so each realtime update activates the remote config a single time.
	 */
	private ConfigUpdateListener remoteConfigListener;
	/**
	 * Static and overwritten by every isZeroId call, so it reflects the last uid that was checked.
	 */
	public static boolean zeroId;
	/**
	 * Boxed Long message ids whose campaign_shown event was already processed; static, so the set
	 * is shared by all instances and lasts for the process.
	 */
	public static final HashSet shownMessageIds = new HashSet();
	/**
	 * Rebuilt on every applyDmaConsent call and handed straight to Adjust.trackThirdPartySharing.
	 */
	private AdjustThirdPartySharing thirdPartySharing;
	
	/**
	 * Small named ints used in the comparisons below; zeroCount is written as -0, which for an int
	 * is the same value as 0.
	 */
	public abstract static class Constants{
		static public int zero = 0;
		static public int zeroCount = -0;
		static public int one = 1;
		static public int two = 2;
		static public int nine = 9;
	}
	/** Values of the checkout_scroll_behavior setting (see BasicRegistrationInformation.getCheckoutScrollBehavior). */
	public abstract static class CheckoutScrollBehavior {
		/** Scrolls smoothly to the featured package instead of jumping there first. */
		static public long SMOOTH = 1;
		/** Jumps to the featured package; the default once the checkout was viewed often enough. */
		static public long FEATURED = 2;
	}
	/** Origin codes handed to MainActivity.requestPostNotificationPermission (0 and 9 are chat triggers). */
	public abstract static class PermissionPromptOrigin {
		/** The prompt shown some time after the app was resumed. */
		static public int DELAYED = 1;
	}
	public abstract static class ConsentResolver {
		/**
		 * Returns 1 whenever eeaFlag is 1, and otherwise -1 when consented and 0 when not; for
		 * example (0, true) gives -1, (1, false) gives 1 and (-2, false) gives 0.
		 */
		public static int resolveConsentState(int eeaFlag, boolean consented) {
			if (eeaFlag == AnalyticsService.Constants.one) {
				return AnalyticsService.Constants.one;
			}
			return consented ? -1 : AnalyticsService.Constants.zero;
		}
	}

	/**
	 * Arguments of one trackEvent call saved while needsInit is true, so that flushPendingEvents
	 * can replay them in arrival order.
	 */
	private static class QueuedEvent {
		public String eventToken;
		public ProductListElementGetResponse productResponse;
		public String slug;
		public boolean shouldSave;
	}
	
	/**
	 * Starts initialize at once; with deferFirebase true the pass only loads the event
	 * configuration.
	 */
	public AnalyticsService(boolean deferFirebase) {
		initialize(deferFirebase);
	}
	
	/**
	 * Schedules a pass only while some part is not ready (configuration, Firebase instance,
	 * initDone or reinitRequested, Adjust, first Firebase consent, Facebook); otherwise it does
	 * nothing. It returns at once, and the fields are written later on the executor thread, with
	 * zero delay.
	 */
	public void initialize(boolean deferFirebase) {
		if (needsInit() || isAdjustUninitialized() || isFirebaseUninitialized() || !FacebookSdk.isInitialized()) {
			// init firebase and adjust on the background executor

			if (executor == null || executor.isShutdown() || executor.isTerminated()) {
				executor = Executors.newSingleThreadScheduledExecutor();
			}
			executor.schedule(new Runnable() {
				@Override
				public void run() {
					try {
						// Parsed only once; unknown JSON properties are ignored, so extra fields
						// in the configuration do not make parsing fail.
						if (eventConfiguration == null) {
							ObjectMapper mapper = new ObjectMapper();
							mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
							eventConfiguration = mapper.readValue(StringCipher.decrypt(""), EventConfiguration.class);
							Logger.info("AnalyticsService", "eventConfiguration entries: " + eventConfiguration.getEventDefinitions().size());
						}
					} catch (Throwable tEventConfig) {
						CrashReporter.report(tEventConfig);
					}

					// the rest only runs when "defer" is false
					if (!deferFirebase) {
						// Restores the persisted EEA flag without saving it again; setIsUserInEEA
						// ignores -2, so a stored unknown leaves eeaState as it is.
						int savedEea = SharedPreferencesManager.getInstance().getEea();
						setIsUserInEEA(savedEea, false, false);
						try {
							if (firebaseAnalytics == null) {
								firebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.getInstance());
								// Collection stays off until the first consent is handed over at
								// the next step; it is switched on only after setFirebaseConsent.
								firebaseAnalytics.setAnalyticsCollectionEnabled(false);

								if (!firebaseConsentSet) {
									firebaseConsentSet = true;

									// Only a stored analytics consent of 1 is taken over; anything
									// else leaves -2, which the next line counts as not consented.
									if (googleAnalyticsConsent == -2) {
										if (SharedPreferencesManager.getInstance().getTrackingConsentedAnalytics() == 1) {
											googleAnalyticsConsent = 1;
										}
									}
									boolean firebaseConsented = googleAnalyticsConsent == 1;
									// EEA comes from eeaState when known, else true when the
									// cached user's country or the network country maps to EEA
									// flag 1; an EEA user without analytics consent then gets
									// DENIED.
									setFirebaseConsent(isEeaStateKnown() ? isUserInEea() : (DataCachingManager.getInstance().getCurrentUser() != null && AppUtils.getEeaFlagForCountry(DataCachingManager.getInstance().getCurrentUser().getCountry()) == 1) || (AppUtils.getEeaFlagForCountry(AppUtils.getNetworkCountryCode(true)) == 1), firebaseConsented);

									firebaseAnalytics.setAnalyticsCollectionEnabled(true);
								}
							}
						} catch (Throwable t) {
							CrashReporter.report(t);
						}
						try {
							// Adjust starts only when eeaState is 0 or marketing consent is
							// already 0 or 1; an EEA or unknown user without an answer waits for a
							// later pass, such as one from applyPrivacyConsent or from
							// scheduleInit's timeout.
							boolean needsInit = false;
							// skip when adjust is already initialized
							if (!adjustInitialized) {
								Logger.info("Adjust", "init. checking if delay is needed..");
								if (eeaState == 0) { // not an EEA country
									Logger.info("Adjust", "init. country is not in EEA");
									needsInit = true;
								}
								if (!needsInit && isMarketingConsentSet()) {
									Logger.info("Adjust", "init. already handled DMA consent");
									needsInit = true;
								}
							}
							if (needsInit) {
								// The first array element is the Adjust app token; an empty array
								// leaves adjustInitialized false, so isAdjustUninitialized keeps
								// the executor and later passes try again.
								String[] secrets = StringCipher.decryptArray("");
								if (secrets.length >= 1) {
									// Set before the config is validated, so an invalid config is
									// logged once and never retried by later passes.
									adjustInitialized = true;
									appToken = secrets[0];
									Logger.info("Adjust", "app token loaded.");
									AdjustConfig config = new AdjustConfig(MyApplication.getInstance(), appToken, "production");
									config.setLogLevel(LogLevel.ERROR);
									if (config.isValid()) {

										Adjust.enable();

										config.setOnAttributionChangedListener(attributionChangedListener);

										config.setExternalDeviceId(AppUtils.getShortSlug());

										// Only 1 counts as consented; -2 and 0 both send "not
										// opted in" to Adjust.
										boolean isUserConsented = marketingConsent == AnalyticsService.Constants.one;

										// eeaState 1 gives true and eeaState 0 gives false; with
										// eeaState -2, a saved flag of 1 or AppUtils.isInEea()
										// returning false gives true.
										boolean isUserInEea = eeaState == 1 ||
												(eeaState != 0 && (savedEea == 1 || !AppUtils.isInEea()));

										applyDmaConsent(isUserInEea, isUserConsented);

										Adjust.initSdk(config);

										Logger.info("Adjust", "adjustConfig is valid.");

										// Posted to the main thread, so
										// AppConfigService.reloadConfig runs 25 s after Adjust
										// starts, independent of this executor.
										new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
											@Override
											public void run() {
												AppConfigService.getInstance().reloadConfig();
											}
										}, 25000L);

										// Both reads are asynchronous; attribution and adid stay
										// null until their listeners fire.
										Adjust.getAttribution(attributionReadListener);
										Adjust.getAdid(adidReadListener);
									} else {
										Logger.info("Adjust", "adjustConfig is not valid!");
										CrashReporter.logMessage("Loaded invalid Adjust App Secrets!");
									}
								}
							}
						} catch (Throwable t) {
							CrashReporter.report(t);
						}
						// always execute last
						if (prefs == null) {
							prefs = SharedPreferencesManager.getEventsPrefs();
						}
						initFacebook();

						// Set before the flush so that needsInit can turn false; replayed events
						// use allowQueue false, so any that still hit needsInit, for example with
						// Firebase missing, are dropped rather than queued again.
						initDone = true;

						flushPendingEvents();

						// The executor is released only when all four checks pass; if Adjust or
						// Facebook is still waiting, it is kept for the next initialize call.
						if (executor != null && !needsInit() && !isAdjustUninitialized() && !isFirebaseUninitialized() && FacebookSdk.isInitialized()) {
							// everything is initialized, the executor is no longer needed
							try {
								if (executor != null) {
									executor.shutdown();
								}
							} catch (Throwable t) {
								CrashReporter.report(t);
							} finally {
								// Nulled even when shutdown throws, so the next initialize creates
								// a new executor.
								executor = null;
							}
						}
					}
				}
			}, 0, TimeUnit.MILLISECONDS);
		}
	}
	
	/**
	 * Does nothing unless the app id and client token from AppConfigService are both non-empty and
	 * the SDK is not yet initialized, so repeated calls from every initialize pass have no further
	 * effect.
	 */
	public void initFacebook() {
		if (AppConfigService.getInstance().getFacebookAppId() != null && !AppConfigService.getInstance().getFacebookAppId().isEmpty() && AppConfigService.getInstance().getFacebookClientToken() != null && !AppConfigService.getInstance().getFacebookClientToken().isEmpty() && !FacebookSdk.isInitialized()) {
			Logger.info("AnalyticsService","facebookDebug:    initFacebook with App ID " + AppConfigService.getInstance().getFacebookAppId());
			// Id, token and name are set before sdkInitialize, which reads them.
			FacebookSdk.setApplicationId(AppConfigService.getInstance().getFacebookAppId());
			FacebookSdk.setClientToken(AppConfigService.getInstance().getFacebookClientToken());
			FacebookSdk.setApplicationName(MyApplication.getInstance().getString(StringResources.appNameRes));
			if (!FacebookSdk.getAdvertiserIDCollectionEnabled()) {
				FacebookSdk.setAdvertiserIDCollectionEnabled(true);
			}
			// fullyInitialize is called from the initialization callback, after the SDK reports it
			// has initialized.
			FacebookSdk.sdkInitialize(MyApplication.getInstance(), () -> {
				Logger.info("AnalyticsService","facebookDebug:    SDK onInitialized");
				FacebookSdk.fullyInitialize();
			});
			if (!FacebookSdk.getAutoLogAppEventsEnabled()) {
				FacebookSdk.setAutoLogAppEventsEnabled(true);
			}

			// The app events logger is set up and activated with the same app id used for the SDK.
			AppEventsLogger.initializeLib(MyApplication.getInstance(), AppConfigService.getInstance().getFacebookAppId());
			AppEventsLogger.activateApp(MyApplication.getInstance(),AppConfigService.getInstance().getFacebookAppId());
		}
	}
	
	/**
	 * Applies the fetch settings and the defaults to the remote config and fetches it if none was set yet.
	 * @param remoteConfig remoteConfigInstance
	 * @param region default values, may be null
	 */
	public void configureRemoteConfig(FirebaseRemoteConfig remoteConfig, JsonNode region) {
		// The minimum fetch interval is 28800 s, that is 8 hours, between remote fetches.
		remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(28800).build());
		if (region != null) {
			Iterator<Map.Entry<String,JsonNode>> iterator = region.fields();
			// Raw map of defaults: each region field is stored as text, alongside one fixed
			// numeric "build" entry.
			HashMap collection = new HashMap<>();
			collection.put("build", 14370761);
			while (iterator.hasNext()) {
				Map.Entry<String, JsonNode> entry = iterator.next();
				// asText("") turns numbers and booleans into their text form, so every default
				// from the region is a string.
				collection.put(entry.getKey(), entry.getValue().asText(""));
			}

			remoteConfig.setDefaultsAsync(collection);
		}

		// Only the first remote config is stored and fetched; later calls just set the settings
		// and defaults on the instance they are given.
		if (MyApplication.getInstance().getRemoteConfig() == null) {
			MyApplication.getInstance().setRemoteConfig(remoteConfig);

			fetchRemoteConfigAndNotify(true);
		}
	}

	/**
	 * True only for a non-empty uid made of '0' and '-' characters; for example "0000-000" gives
	 * true, "0-1" gives false, and null or "" give false. It also overwrites the static zeroId.
	 */
	public boolean isZeroId(String uid) {
		zeroId = (uid != null && !uid.isEmpty() && uid.replaceAll("-", "").replaceAll("0", "").isEmpty());
		return zeroId;
	}
	
	// activeFlag = true if user is in EEA. optedIn = true if user has explicitly opted in
	private void applyDmaConsent(boolean activeFlag, boolean optedIn) {
		boolean tpsConsent = !(!optedIn && activeFlag);

		thirdPartySharing = new AdjustThirdPartySharing(null);
		thirdPartySharing.addGranularOption("google_dma", "", activeFlag ? "1" : "0");
		thirdPartySharing.addGranularOption("google_dma", "ad_personalization", tpsConsent ? "1" : "0");
		thirdPartySharing.addGranularOption("google_dma", "ad_user_data", tpsConsent ? "1" : "0");
		thirdPartySharing.addPartnerSharingSetting("google_marketing_platform", "install", tpsConsent);
		thirdPartySharing.addPartnerSharingSetting("google_marketing_platform", "events", tpsConsent);
		thirdPartySharing.addPartnerSharingSetting("google_marketing_platform", "sessions", tpsConsent);
		thirdPartySharing.addPartnerSharingSetting("adwords", "install", tpsConsent);
		thirdPartySharing.addPartnerSharingSetting("adwords", "events", tpsConsent);
		thirdPartySharing.addPartnerSharingSetting("adwords", "sessions", tpsConsent);
		Adjust.trackThirdPartySharing(thirdPartySharing);
		Logger.info("Adjust", "trackDMAValues. isUserInEEA? " + activeFlag + " consented? " + optedIn + " shareData? " + tpsConsent);
	}

	private void reportEventSent(String provider, String eventName) {
	}

	/**
	 * While needsInit is true the call is stored for later; otherwise it is sent now, followed by
	 * anything still queued.
	 */
	private void handleInitEvents(String eventToken, ProductListElementGetResponse productListElementGetResponse, String slug, boolean saveCount) {
		if (needsInit()) {
			Logger.info("AnalyticsService", "handleInitEvents needsInit");
			// add event to pending list and wait until init is done
			QueuedEvent qEvent = new QueuedEvent();
			qEvent.eventToken = eventToken;
			qEvent.productResponse = productListElementGetResponse;
			qEvent.slug = slug;
			qEvent.shouldSave = saveCount;

			if (pendingEvents == null) {
				pendingEvents = new ArrayList<>();
			}

			pendingEvents.add(qEvent);
		} else {
			Logger.info("AnalyticsService", "handleInitEvents already initiated");

			trackEvent(eventToken, productListElementGetResponse, slug, saveCount);

			flushPendingEvents();
		}
	}

	/**
	 * Needs the parsed configuration; without it the queue is kept for a later call. Replays use
	 * allowQueue false, so a replayed event that meets needsInit again is dropped instead of
	 * re-entering the list it is being read from.
	 */
	private void flushPendingEvents() {
		if (eventConfiguration != null && pendingEvents != null) {
			Logger.info("AnalyticsService", "handleInitEvents() onTrackEvent size: " + pendingEvents.size());
			for (int i = 0; i < pendingEvents.size(); i++) {
				trackEventInternal(pendingEvents.get(i).eventToken, pendingEvents.get(i).productResponse, pendingEvents.get(i).slug, pendingEvents.get(i).shouldSave, false);
			}
			pendingEvents.clear();
			pendingEvents = null;
		} else {
			Logger.info("AnalyticsService", "handleInitEvents() nothing");
		}
	}

	/**
	 * Null or empty counts as organic, and any "organic" substring wins. Otherwise adjust_reftag,
	 * gclid or facebook, or the absence of "utm_medium=(not", means non-organic. For example
	 * "utm_source=x" gives false, and "utm_medium=(not set)" falls through to true.
	 */
	private static boolean isOrganic(final String referrer) {
		if (referrer != null && referrer.length() > 0) {
			if (referrer.contains("organic")) {
				return true;
			} else if (referrer.contains("adjust_reftag") || referrer.contains("gclid") || referrer.contains("facebook") || !referrer.contains("utm_medium=(not")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Builds keys of the form id_eventName_count, for example "install_instance_signup_count";
	 * processEvent builds the same format by hand when it reads other events' counters.
	 */
	private String buildCountKey(String id, EventDefinition eventDefinition) {
		return id + "_" + eventDefinition.getEventName() + "_count";
	}
	
	private boolean isAdjustUninitialized() {
		return !adjustInitialized;
	}
	
	private boolean isFirebaseUninitialized() {
		return !firebaseConsentSet;
	}

	/**
	 * Marks the Firebase consent as still to be handed over (true) or as handed over (false), the
	 * state isFirebaseUninitialized reads.
	 */
	public void setConsentPending(boolean pending) {
		// Clearing the flag makes isFirebaseUninitialized true, which makes initialize schedule
		// another pass.
		firebaseConsentSet = !pending;
	}

	/**
	 * A Facebook login that could not start because the SDK was not initialized: noted in the
	 * crash log as a breadcrumb, not reported on its own.
	 */
	public void logFacebookLoginFailed() {
		Logger.warn("AnalyticsService", "facebookDebug:    login not started, SDK not initialized");
		FirebaseCrashlytics crashlytics = getCrashlytics();
		if (crashlytics != null) {
			crashlytics.log("facebook login failed: SDK not initialized");
		}
	}
	
	/**
	 * True while the configuration or the Firebase instance is missing, or while neither initDone
	 * nor reinitRequested is set. Once obtainInstance sets reinitRequested, this can turn false
	 * before the executor finishes, as soon as both objects exist.
	 */
	private boolean needsInit() {
		return (eventConfiguration == null || firebaseAnalytics == null || (!initDone && !reinitRequested));
	}
	
	/**
	 * If any of the four states is unknown, waits 25 s on the main thread and then fills each
	 * unknown with a default and runs initialize. That lets Adjust start, because eeaState is no
	 * longer -2 and marketingConsent is 0. The delayed task checks again and returns early if all
	 * four states arrived in the meantime.
	 */
	public void scheduleInit() {
		// after a delay, fall back to defaults for every state that is still unknown
		if (gclidFlag == -2 || marketingConsent == -2 || googleAnalyticsConsent == -2 || eeaState == -2) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (gclidFlag != -2 && marketingConsent != -2 && googleAnalyticsConsent != -2 && eeaState != -2) {
						return;
					}
					if (gclidFlag == -2) {
						gclidFlag = 0;
					}
					if (marketingConsent == -2) {
						marketingConsent = 0;
					}
					if (googleAnalyticsConsent == -2) {
						googleAnalyticsConsent = 0;
					}
					// Written directly, so unlike setIsUserInEEA with save this fallback is not
					// persisted; EEA is 1 only when the cached user's country maps to EEA.
					if (eeaState == -2) {
						if (DataCachingManager.getInstance().getCurrentUser() != null && AppUtils.getEeaFlagForCountry(DataCachingManager.getInstance().getCurrentUser().getCountry()) == 1) {
							eeaState = 1;
						} else {
							eeaState = 0;
						}
					}
					initialize(false);
				}
			}, 25000L);
		}
	}

	/**
	 * The country comes first from the network, then from the cached user, then from the validated
	 * registration area. hasCountry is true when any source object was found, even if its code is
	 * null. A null code then marks the user as not in EEA and saves that.
	 */
	public void updateEeaFromLocale() {
		String localCountryIso = null;
		boolean hasCountry = false;

		localCountryIso = AppUtils.getNetworkCountryCode(true);
		if (localCountryIso == null) {
			if (DataCachingManager.getInstance().getCurrentUser() != null) {
				localCountryIso = DataCachingManager.getInstance().getCurrentUser().getCountry();
				hasCountry = true;
			} else if (BasicRegistrationInformation.getInstance().getValidatedArea() != null) {
				localCountryIso = BasicRegistrationInformation.getInstance().getValidatedArea().getCountryCode();
				hasCountry = true;
			}
		} else {
			hasCountry = true;
		}

		if (hasCountry) {
			if (localCountryIso != null) {
				setEeaFromCountry(localCountryIso, false);
			} else {
				setEeaFlag(false, false);
			}
		}
	}
	
	/**
	 * DENIED only for an EEA user without consent, otherwise GRANTED; the same status goes to all
	 * four consent types. Without a Firebase instance the call has no effect, and initialize sets
	 * consent later; an unchanged status is not sent again.
	 */
	public void setFirebaseConsent(boolean eea, boolean consentAgreed) {
		Logger.info("Adjust", "setFirebaseConsent. consented? " + consentAgreed + "" + eea);
		if (firebaseAnalytics != null) {
			FirebaseAnalytics.ConsentStatus status = eea && !consentAgreed ? FirebaseAnalytics.ConsentStatus.DENIED : FirebaseAnalytics.ConsentStatus.GRANTED;
			if (status != firebaseConsentStatus) {
				firebaseConsentStatus = status;
				Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
				consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status);
				consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status);
				consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, status);
				consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, status);
				firebaseAnalytics.setConsent(consentMap);
			}
		}
	}

	public void trackEventWithSlug(String eventToken,String slug) {
		trackEventById(eventToken);
	}

	public void trackEventWithParams(String eventToken, ProductListElementGetResponse productListElementGetResponse, String slug, boolean saveCount) {
		trackEvent(eventToken, productListElementGetResponse, slug, saveCount);
	}

	public void logUserEvent(String eventToken, ProductListElementGetResponse productListElementGetResponse, String slug, boolean saveCount) {
		trackEvent(eventToken, productListElementGetResponse, slug, saveCount);
	}

	public void logEvent(String eventToken) {
		trackEventById(eventToken);
	}

	/**
	 * Each of these public wrappers ends in trackEvent with allowQueue true; this one counts the
	 * event and lets processEvent fill the slug from the current user.
	 */
	public void trackEventById(String eventToken) {
		trackEvent(eventToken, null, null, true);
	}

	public void trackEventWithResponse(String eventToken,ProductListElementGetResponse productListElementGetResponse) {
		trackEvent(eventToken, productListElementGetResponse,null, true);
	}

	public void trackEvent(String eventToken, ProductListElementGetResponse productListElementGetResponse, String slug, boolean saveCount) {
		trackEventInternal(eventToken, productListElementGetResponse, slug, saveCount, true);
	}
	
	/**
	 * allowQueue false is what flushPendingEvents and the marketing message hooks use: before init
	 * such events are dropped instead of queued.
	 */
	public void trackEventInternal(String eventToken, ProductListElementGetResponse productListElementGetResponse, String slug, boolean saveCount, boolean allowQueue) {
		processEvent(eventToken, productListElementGetResponse, slug, saveCount, allowQueue, null);
	}

	/**
	 * While needsInit is true the event is only queued, and only when allowQueue is set. After
	 * init it resolves the definition, derives a value, checks and advances the counter, sends to
	 * Firebase and Adjust, and finally checks the likely-to-purchase chain. An unknown token does
	 * nothing.
	 */
	public void processEvent(String eventToken, ProductListElementGetResponse productListElementGetResponse, String slug, boolean saveCount, boolean allowQueue,EventDefinition eventDefinitionA) {
		if (needsInit()) {
			if (allowQueue) {
				// add event to pending list and wait until init is done
				handleInitEvents(eventToken, productListElementGetResponse, slug, saveCount);
			}
		} else {
			HashMap<String, EventDefinition> eventDefinitions = eventConfiguration.getEventDefinitions();
			// A definition passed in directly skips the lookup, so definitions carried by
			// marketing messages work even when they are not in the configuration.
			boolean containsKey = eventDefinitionA != null || eventDefinitions.containsKey(eventToken);
			Logger.info("AnalyticsService", "onPageAction " + eventToken + " ; eventConfiguration != null: " + (eventConfiguration != null) + " ; containsKey = " + containsKey);
			if (containsKey) {
				EventDefinition eventDefinition = eventDefinitionA == null ? eventDefinitions.get(eventToken) : eventDefinitionA;
				if (eventDefinition != null) {
					// The slug defaults to the current user's; if there is no user it stays null
					// and per-user counting below is skipped.
					if (slug == null && DataCachingManager.getInstance().getCurrentUser() != null) {
						slug = DataCachingManager.getInstance().getCurrentUser().getSlug();
					}
					// Value priority: a non-empty product price parsed by
					// AppUtils.parseLocalizedDouble, then a non-zero static value, then the device
					// RAM in GB for the likely-to-purchase event. For example, with no product and
					// a static value of 4.5 the value is 4.5.
					double eventValue = 0;
					if (productListElementGetResponse != null && productListElementGetResponse.getPrice() != null && productListElementGetResponse.getPrice().length() > 0) {
						eventValue = AppUtils.parseLocalizedDouble(productListElementGetResponse.getPrice());
					} else if (eventDefinition.getStaticValue() != 0) {
						eventValue = eventDefinition.getStaticValue();
					} else if ("EVENT_ID_USER_LIKELY_TO_PURCHASE".equals(eventDefinition.getId())) {
						eventValue = AppUtils.getDeviceRamGb();
					}
					// An empty currency when none is configured, so currency is never null below.
					String currency = (eventDefinition.getStaticCurrency() == null || eventDefinition.getStaticCurrency().isEmpty() ? "" : eventDefinition.getStaticCurrency());
					// A definition without a name skips counting and Firebase, but still reaches
					// Adjust below.
					if (eventDefinition.getEventName() != null && eventDefinition.getEventName().length() > 0) {
						Logger.info("AnalyticsService", "newEventHandling - triggered event: " + eventDefinition.getEventName() + " trigger at count: " + eventDefinition.triggerAtCount());

						String relevantId = null;
						// events limited per install are counted per install instead of per user
						if (eventDefinition.limitPerInstall() != Integer.MAX_VALUE && eventDefinition.limitPerInstall() > 0) {
							relevantId = "install_instance";
						} else {
							relevantId = slug;
						}
						// Without an id or the definition's saveCount flag, no counter is kept and
						// no limit is enforced.
						if (relevantId != null && relevantId.length() > 0 && eventDefinition.saveCount()) {
							if (prefs == null) {
								prefs = SharedPreferencesManager.getEventsPrefs();
							}

							String eventCountKey = buildCountKey(relevantId, eventDefinition);
							int eventCount_one = AnalyticsService.Constants.zeroCount;
							boolean readingSuccess = false;
							try {
								// The stored count plus one is the count including this
								// occurrence; if reading fails, the limit check and the write are
								// skipped and the event is still sent.
								eventCount_one = prefs.getInt(eventCountKey, 0) + 1;
								readingSuccess = true;
							} catch (Throwable tReading) {
								CrashReporter.logIfRegistered(tReading);
							}
							if (readingSuccess) {

								final int triggerAtCount = eventDefinition.triggerAtCount();
								// With triggerAtCount 3, the first three calls pass and the fourth
								// returns here without storing, so Firebase, Adjust and the
								// likely-to-purchase check are skipped. A limit of
								// Integer.MAX_VALUE is never exceeded.
								if (eventCount_one > eventDefinition.limitPerInstall() || (triggerAtCount >= AnalyticsService.Constants.one && eventCount_one > triggerAtCount)) {
									Logger.info("AnalyticsService", "newEventHandling - event already triggered.. cancelling!");
									return;
								} else {
									// apply() writes asynchronously; the in-memory preferences
									// already show the new count to later reads.
									prefs.edit().putInt(eventCountKey, eventCount_one).apply();
									Logger.info("AnalyticsService", "newEventHandling - " + eventCountKey + " saved: " + eventCount_one);
									if (MyApplication.getInstance() != null) {
										// fire the follow-up events whose trigger count matches the new count
										if (eventDefinition.getFollowUpEvents() != null && eventDefinition.getFollowUpEvents().length >= AnalyticsService.Constants.one) {
											for (int i = AnalyticsService.Constants.zeroCount; i < eventDefinition.getFollowUpEvents().length; i++) {
												EventDefinition eventDefinitionFollowUp = eventDefinitions.get(eventDefinition.getFollowUpEvents()[i]);
												if (eventDefinitionFollowUp != null) {
													if (eventDefinitionFollowUp.triggerAtCount() == eventCount_one) {
														Logger.info("AnalyticsService", "newEventHandling - countable_event triggered: " + eventDefinitionFollowUp.getEventName());
														trackEventById(eventDefinitionFollowUp.getId());
													} else {
														Logger.info("AnalyticsService", "newEventHandling - countable_event not triggered: " + eventDefinitionFollowUp.getEventName());
													}
												}
											}
										}
									}
								}
							}
						} else {
							Logger.info("AnalyticsService", "newEventHandling - slug invalid or not saving count..");
						}

						// Sent to Firebase when the definition allows it, except for the one
						// purchase id named here, which also needs the AppConfigService switch to
						// be on.
						if (eventDefinition.sendToFirebase() && !("EVENT_ID_PURCHASE_SAMSUNG".equals(eventDefinition.getId()) && !AppConfigService.getInstance().isSamsungFirebaseEventEnabled())) {
							Bundle bundle = null;

							// A parameter bundle is built only for a non-zero value with the
							// revenue flag set; otherwise the event is logged with a null bundle.
							if (eventValue != 0 && eventDefinition.sendRevenueToFirebaseAndFacebook()) {
								if (bundle == null) {
									bundle = new Bundle();
								}
								if (productListElementGetResponse != null) {
									// The item id is the package id when one is present or when
									// the server product id is 0 or less; otherwise it is the
									// server product id.
									if ((productListElementGetResponse.getPaymentMethods().getPackageId() != null && !productListElementGetResponse.getPaymentMethods().getPackageId().isEmpty()) || productListElementGetResponse.getServerProductId() <= 0) {
										bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productListElementGetResponse.getPaymentMethods().getPackageId());
									} else {
										bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(productListElementGetResponse.getServerProductId()));
									}

									// if name is not available, use the description instead
									if (productListElementGetResponse.getName() != null && !productListElementGetResponse.getName().isEmpty()) {
										bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productListElementGetResponse.getName());
									} else if (productListElementGetResponse.getDescription() != null && !productListElementGetResponse.getDescription().isEmpty()) {
										bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productListElementGetResponse.getDescription());
									} else {
										// Without a name or description, the item name becomes the
										// credit count followed by the localized credits label.
										bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productListElementGetResponse.getCredits() + " " + MyApplication.getInstance().getResources().getString(StringResources.creditsLabel));
									}
								} else {
									// Without a product, nanoTime gives a different item id on
									// each call.
									bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(System.nanoTime()));
									bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventDefinition.getEventName());
								}
								bundle.putDouble(FirebaseAnalytics.Param.PRICE, eventValue);
								bundle.putDouble(FirebaseAnalytics.Param.VALUE, eventValue);
								bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
								bundle.putInt(FirebaseAnalytics.Param.QUANTITY, 1);
							}
							// The first-sale event gets a new bundle, replacing any revenue bundle
							// built above, with the message-sent count under the first-sale event
							// name, the hours since registration and, when not negative, the
							// pre-sale balance.
							if ("EVENT_ID_FIRST_SALE".equals(eventDefinition.getId())) {
								bundle = new Bundle();
								EventDefinition firstSaleFader = eventDefinitions.get("EVENT_ID_FIRST_SALE");
								if (firstSaleFader != null) {
									if (prefs == null) {
										prefs = SharedPreferencesManager.getEventsPrefs();
									}
									EventDefinition messageSent = eventDefinitions.get("EVENT_ID_MESSAGE_SENT");
									// The same key format as buildCountKey, built from the slug
									// with the message-sent event's name.
									String eventCountKey = slug + "_" + messageSent.getEventName() + "_count";
									int eventCount = AnalyticsService.Constants.zeroCount;
									try {
										eventCount = prefs.getInt(eventCountKey, 0);
										bundle.putInt(firstSaleFader.getEventName(), eventCount);
										Logger.info("AnalyticsService", "first_sale messageSentCount: " + eventCount);
									} catch (Throwable tEvent) {
										CrashReporter.logIfRegistered(tEvent);
									}
								}
								int hoursPassed = AppUtils.getHoursSinceRegistration();
								bundle.putInt("passed_time_since_reg", hoursPassed);
								Logger.info("AnalyticsService", "first_sale passed_time_since_reg: " + hoursPassed);
								// get pre balance of user
								int preBalance = DataService.getInstance().getCachedBalance();
								// -1 from the cache falls back to the server balance; a negative
								// result is logged but left out of the bundle.
								if (preBalance == -1) {
									preBalance = DataService.getInstance().getServerBalance();
								}
								if (preBalance >= AnalyticsService.Constants.zeroCount) {
									bundle.putInt("pre_balance", preBalance);
								}
								Logger.info("AnalyticsService", "first_sale pre_balance: " + preBalance);
							}
							firebaseAnalytics.logEvent(eventDefinition.getEventName(), bundle);
							Logger.info("AnalyticsService", "newEventHandling - event sent to firebase: " + eventDefinition.getEventName());
							reportEventSent("firebase", eventDefinition.getEventName());
						}
					}
					// Adjust is used for any definition with an Adjust id, named or not, with the
					// same switch for the purchase id; a cancelled count has already returned
					// before this point.
					if (eventDefinition.getAdjustId() != null && !eventDefinition.getAdjustId().isEmpty() && !("EVENT_ID_PURCHASE_SAMSUNG".equals(eventDefinition.getId()) && !AppConfigService.getInstance().isSamsungAdjustEventEnabled())) {
						boolean sendHasHappened = false;
						// Revenue is sent only with the flag set and a non-zero value; with an
						// empty currency, trackAdjustEvent still sends the event but without
						// revenue.
						if (eventDefinition.sendRevenueToAdjust() && eventValue != 0 && currency != null) {
							sendHasHappened = trackAdjustEvent(productListElementGetResponse, eventValue, currency, eventDefinition.getAdjustId());
						} else {
							// still track event to adjust
							sendHasHappened = trackAdjustEventById(eventDefinition.getAdjustId());
						}
						// False when AppConfigService.matchesFilter rejects the Adjust id.
						if (sendHasHappened) {
							Logger.info("AnalyticsService", "newEventHandling - event sent to adjust: " + eventDefinition.getEventName() + " (" + eventDefinition.getAdjustId() + ") value: " + eventValue + " sendValue? " + eventDefinition.sendRevenueToAdjust());
							reportEventSent("adjust", eventDefinition.getEventName() + " (" + eventDefinition.getAdjustId() + ")");
						} else {
							Logger.info("AnalyticsService", "newEventHandling - rev event not sent to adjust.");
						}
					}

					// users without sales who registered, sent and read messages and uploaded a profile picture are likely to purchase
					if (saveCount && (DataService.getInstance().getSalesCount() <= AnalyticsService.Constants.zeroCount) && DataCachingManager.getInstance().getCurrentUser() != null && ("EVENT_ID_MESSAGE_SENT".equals(eventDefinition.getId()) || "EVENT_ID_MESSAGE_READ".equals(eventDefinition.getId()) || "EVENT_ID_PROFILE_PIC_UPLOADED".equals(eventDefinition.getId()))) {
						Logger.info("AnalyticsService", "newEventHandling - NEWEVENTTEST sales counter 0");
						if (prefs == null) {
							prefs = SharedPreferencesManager.getEventsPrefs();
						}
						if (prefs != null && slug != null && slug.length() > 0) {
							try {
								EventDefinition eventDefinitionReg = eventDefinitions.get("EVENT_ID_REGISTERED");
								String eventCountKey = slug + "_" + eventDefinitionReg.getEventName() + "_count";
								int eventCount = prefs.getInt(eventCountKey, AnalyticsService.Constants.zeroCount);
								Logger.info("AnalyticsService", "newEventHandling - NEWEVENTTEST registeredCount: " + eventCount);
								if (eventCount > AnalyticsService.Constants.zeroCount) {
									EventDefinition eventDefinitionMsgSent = eventDefinitions.get("EVENT_ID_MESSAGE_SENT");
									eventCountKey = slug + "_" + eventDefinitionMsgSent.getEventName() + "_count";
									eventCount = prefs.getInt(eventCountKey, AnalyticsService.Constants.zeroCount);
									Logger.info("AnalyticsService", "newEventHandling - NEWEVENTTEST messageSentCount: " + eventCount);
									// two - 1 is 1, so at least two sent messages are needed.
									if (eventCount > AnalyticsService.Constants.two - 1) {
										EventDefinition eventDefinitionMsgRead = eventDefinitions.get("EVENT_ID_MESSAGE_READ");
										eventCountKey = slug + "_" + eventDefinitionMsgRead.getEventName() + "_count";
										eventCount = prefs.getInt(eventCountKey, AnalyticsService.Constants.zeroCount);
										Logger.info("AnalyticsService", "newEventHandling - NEWEVENTTEST messageReadCount: " + eventCount);
										if (eventCount > 3) {
											EventDefinition eventDefinitionProfilePicUploaded = eventDefinitions.get("EVENT_ID_PROFILE_PIC_UPLOADED");
											eventCountKey = slug + "_" + eventDefinitionProfilePicUploaded.getEventName() + "_count";
											eventCount = prefs.getInt(eventCountKey, AnalyticsService.Constants.zeroCount);

											Logger.info("AnalyticsService", "newEventHandling - NEWEVENTTEST profilePicUploadedCount: " + eventCount);
											if (eventCount > AnalyticsService.Constants.zeroCount) {
												trackEvent("EVENT_ID_USER_LIKELY_TO_PURCHASE", null, slug, false);
											}
										}
									}
								}
							} catch (Throwable t) {
								CrashReporter.logIfRegistered(t);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sends without revenue, because a zero value and a null currency skip setRevenue.
	 */
	private boolean trackAdjustEventById(String eventId) {
		return trackAdjustEvent(null, 0, null, eventId);
	}

	/**
	 * Only ids accepted by AppConfigService.matchesFilter are sent; revenue is attached only for a
	 * non-zero value with a non-empty currency.
	 */
	private boolean trackAdjustEvent(ProductListElementGetResponse productListElementGetResponse, double eventValue, String currency, String eventId) {
		if(AppConfigService.getInstance().matchesFilter(eventId)) {
			AdjustEvent eventBuilder = new AdjustEvent(eventId);
			if (eventValue != 0 && currency != null && !currency.isEmpty()) {
				eventBuilder.setRevenue(eventValue, currency);
			}
			Adjust.trackEvent(eventBuilder);
			return true;
		}else {
			Logger.error("AnalyticsService", "newEventHandling - eventToken not in whitelist: " + eventId);
			return false;
		}
	}
	
	public boolean isUserInEea() {
		return eeaState == 1;
	}
	public boolean isEeaStateKnown() {
		return eeaState != -2;
	} // returns if user could be either EEA or not EEA

	/**
	 * A null code is ignored; otherwise the country's EEA flag is applied and saved.
	 */
	public void setEeaFromCountry(String countryIsoCode, boolean restartEssentials) {
		if (countryIsoCode != null) {
			setIsUserInEEA(AppUtils.getEeaFlagForCountry(countryIsoCode), restartEssentials, true);
		}
	}

	public void setEeaFlagSaved(boolean eeaFlag, boolean restartEssentials, boolean save) {
		setIsUserInEEA(eeaFlag ? AnalyticsService.Constants.one : 0, restartEssentials, save);
	}
	public void setEeaFlag(boolean eeaFlag, boolean restartEssentials) {
		setIsUserInEEA(eeaFlag ? AnalyticsService.Constants.one : 0, restartEssentials, true);
	}
	// "save" persists the flag in the shared preferences
	public void setIsUserInEEA(int eeaFlag, boolean restartEssentials, boolean save) {
		if (eeaFlag != -2 && eeaState != eeaFlag) {
			eeaState = eeaFlag;
			Logger.info("AnalyticsService", "setIsUserInEEA changed to " + eeaFlag + " save? " + save);
			if (save) {
				SharedPreferencesManager.getInstance().setEea(eeaFlag);
			}
		}
		if (restartEssentials) {
			initialize(false);
		}
	}

	/**
	 * Analytics consent follows marketing consent when it is given, and otherwise keeps an
	 * existing analytics consent of 1. For example, false with analytics 1 gives marketing 0 and
	 * analytics 1. The server is updated as well.
	 */
	public void setPrivacyConsent(boolean marketingConsent, boolean forceReInit) {
		setPrivacyConsentFull(marketingConsent, marketingConsent || googleAnalyticsConsent == AnalyticsService.Constants.one, forceReInit, true);
	}

	/**
	 * A false marketingConsentState maps to zeroCount, so analytics consent becomes 0.
	 */
	public void setPrivacyConsentInt(boolean userConsentedMarketing, boolean marketingConsentState, boolean forceReInit) {
		applyPrivacyConsent(userConsentedMarketing, marketingConsentState ? AnalyticsService.Constants.one : AnalyticsService.Constants.zeroCount, forceReInit, true);
	}

	public void setPrivacyConsentFull(boolean userConsentedMarketing, boolean userConsentedGoogleAnalytics, boolean forceReInit, boolean updateServer) {
		applyPrivacyConsent(userConsentedMarketing, userConsentedGoogleAnalytics ? AnalyticsService.Constants.one : AnalyticsService.Constants.zeroCount, forceReInit, updateServer);
	}

	// applies marketing and google analytics consent, stores it locally and optionally sends it to the server
	public void applyPrivacyConsent(boolean userConsentedMarketing, int marketingConsentState, boolean forceReInit, boolean updateServer) {
		boolean canConsiderEEAUser = isEeaStateKnown();
		// The same EEA fallback as initialize: eeaState when known, else the cached user's country
		// or the network country.
		boolean isUserInEea = canConsiderEEAUser ? isUserInEea() : ((DataCachingManager.getInstance().getCurrentUser() != null && AppUtils.getEeaFlagForCountry(DataCachingManager.getInstance().getCurrentUser().getCountry()) == 1) || (AppUtils.getEeaFlagForCountry(AppUtils.getNetworkCountryCode(true)) == 1));

		boolean boolGoogleAnalyticsConsented = marketingConsentState == AnalyticsService.Constants.one;

		boolean pGoogleAnalyticsConsentChanged = false;
		if (googleAnalyticsConsent != marketingConsentState) {
			googleAnalyticsConsent = marketingConsentState;
			setFirebaseConsent(isUserInEea, boolGoogleAnalyticsConsented);
			pGoogleAnalyticsConsentChanged = true;
		}

		boolean storeTrackingConsent = pGoogleAnalyticsConsentChanged;
		if (marketingConsent != (userConsentedMarketing ? 1 : 0)) {
			marketingConsent = userConsentedMarketing ? 1 : 0;

			// Before Adjust starts, the new marketingConsent is still read by initialize when it
			// does start, so nothing is lost by skipping this.
			if (adjustInitialized) {
				applyDmaConsent(isUserInEea, userConsentedMarketing);
			}

			Intent notifIntent = new Intent("NOTIF_PRIVACY_CONSENT_CHANGED");
			LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(notifIntent);
			storeTrackingConsent = true;
		}
		Logger.info("AnalyticsService", "handleUserLoginReceived/setPrivacyConsent. userConsentedMarketing? " + userConsentedMarketing + " serverGoogleAnalyticsConsentState: " + marketingConsentState + " storeTrackingConsent? " + storeTrackingConsent);
		if (storeTrackingConsent) {
			SharedPreferencesManager.getInstance().setTrackingConsent(userConsentedMarketing, boolGoogleAnalyticsConsented);
		}
		if (updateServer) {
			if (canConsiderEEAUser && DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().getCurrentUser().getProperties() != null) {
				UserProfileProperties properties = DataCachingManager.getInstance().getCurrentUser().getProperties();
				// The server is updated when its DMA state is unknown (-2) or differs from the
				// marketing choice, or when analytics consent has just become 1.
				if (properties.getClientDMAConsentState() == -2 || properties.getClientDMAConsentState() != (userConsentedMarketing ? 1 : 0) || (pGoogleAnalyticsConsentChanged && marketingConsentState == AnalyticsService.Constants.one)) {
					DataService.getInstance().updateUserProfile(userConsentedMarketing, googleAnalyticsConsent == AnalyticsService.Constants.one, isUserInEea());
					// Giving marketing consent also turns on the daily email setting when the
					// settings are missing or have it off.
					if (userConsentedMarketing && (DataService.getInstance().getNotificationSettings() == null || !DataService.getInstance().getNotificationSettings().isNotification_email_daily())) {
						SettingsUpdateRequestDto settingsData = AppUtils.buildSettingsUpdateRequest();
						settingsData.setNotificationEmailDaily(true);
						DataService.getInstance().updateSettings(settingsData, false);
					}
				}
			}
		}
		// Rerunning initialize can start Adjust now that marketingConsent is no longer -2.
		if (forceReInit) {
			initialize(false);
		}
	}
	
	public boolean isMarketingConsented() {
		return marketingConsent == 1;
	}
	public boolean isGoogleAnalyticsConsented() {
		return googleAnalyticsConsent == AnalyticsService.Constants.one;
	}
	public boolean isMarketingConsentSet() {
		return marketingConsent != -2;
	}
	
	public ReferrerInfo getPublisherRef() {
		return publisherRef;
	}
	
	/**
	 * The first referrer is always taken. A new one replaces the old when it is non-organic and
	 * the old is organic; when both are equally organic, it replaces the old if its type is 1, or
	 * if it is type 2 over an old type 0. For example, an organic type 2 replaces an organic type
	 * 0. The gclid flag is then recomputed from the kept referrer, and setGclidFlag reruns
	 * initialize.
	 */
	public void setPublisherRef(ReferrerInfo publisherRef) {
		if (this.publisherRef == null) {
			this.publisherRef = publisherRef;
		} else if (publisherRef != null) {
			// Organic checks use the decoded text, while the gclid check below uses the raw
			// referrer.
			String referrerA = decodeReferrer(publisherRef.getReferrer());
			boolean oganicA = isOrganic(referrerA);
			int typeA = publisherRef.getType();
			
			String referrerB = decodeReferrer(this.publisherRef.getReferrer());
			boolean oganicB = isOrganic(referrerB);
			int typeB = this.publisherRef.getType();
			
			if (!oganicA && oganicB) {
				this.publisherRef = publisherRef;
			} else if ((!oganicA && !oganicB) || (oganicA && oganicB)) {
				if (typeA == 1 || (typeA == AnalyticsService.Constants.two && typeB == 0)) {
					this.publisherRef = publisherRef;
				}
			}
			
			Logger.info("AnalyticsService", "PublisherSwitchDebug comparing newRef: " + referrerA + " oldRef: " + referrerB);
		}
		
		if (this.publisherRef != null && this.publisherRef.getReferrer() != null && this.publisherRef.getReferrer().contains("gclid")) {
			setGclidFlag(true);
		} else {
			setGclidFlag(false);
		}
	}
	
	/**
	 * Shows the panel when forced, or when it was never shown and more than 360 minutes have
	 * passed since the stored timestamp. It sets the registration cooldown flag and returns true
	 * only when the panel is shown.
	 */
	public boolean checkConsentSheet(boolean forceShow) {
		long sheetCount = SharedPreferencesManager.getInstance().getConsentSheetShowCount();
		Logger.info("AnalyticsService", "Adjust: check showConsentSheet.. count: " + sheetCount);

		if (forceShow || sheetCount < AnalyticsService.Constants.one) {
			long sheet_lastShow = SharedPreferencesManager.getInstance().getConsentSheetShowTimestamp();
			// 1000 * 60 * 360 is 21,600,000 ms, six hours, which fits in an int.
			if (forceShow || (System.currentTimeMillis() - sheet_lastShow) > (1000 * 60 * 360)) {
				Logger.info("AnalyticsService", "Adjust: showConsentSheet. forceShow? " + forceShow + " consentSheetShowTimestamp: " + sheet_lastShow);

				MainActivity.getInstance().getNavigationHelper().showConsentPanel(forceShow);
				BasicRegistrationInformation.registrationCooldownFlag = true;
				return true;
			}
		}
		return false;
	}

	// shows the consent sheet for a logged in user without marketing consent, otherwise re-inits the trackers
	public boolean handleConsentSheet(boolean allowShow) {
		// A logged-in user without marketing consent gets the sheet when checkConsentSheet allows
		// it; every other path clears the cooldown flag and reruns initialize.
		if (allowShow && DataCachingManager.getInstance().getCurrentUser() != null && !getInstance().isMarketingConsented() && checkConsentSheet(false)) {
			return true;
		}
		BasicRegistrationInformation.registrationCooldownFlag = false;
		getInstance().initialize(false);
		return false;
	}
	
	public void checkPendingTrackerToken() {
		// Only acts while the session marks a tracker token as pending, which
		// attributionChangedListener sets, and only once Adjust and an attribution exist.
		if (DataService.getInstance().getCurrentSession().isAdjustTrackerTokenPending()) {
			if (Adjust.getDefaultInstance() != null && getInstance().getAttribution() != null) {
				String trackerToken = getInstance().getAttribution().trackerToken;
				Logger.info("AnalyticsService", "checkAndProcessPendingStateForTrackerToken# --> registerAdjustToken");
				DataService.getInstance().registerAdjustToken(trackerToken);
			}
		}
	}
	
	/**
	 * Returns the URL-decoded raw string, for example "a%3Db" becomes "a=b"; the trimmed,
	 * lower-cased form is returned only when decoding throws.
	 */
	private static String decodeReferrer(final String rawUri) {
		if (rawUri != null) {
			String boneUri = rawUri.trim().toLowerCase(Locale.US);
			try {
				return URLDecoder.decode(rawUri, "UTF-8");
			} catch (Throwable ignored) {
			}
			return boneUri;
		}
		return null;
	}

	/**
	 * Every call reruns initialize, even when the flag does not change.
	 */
	public void setGclidFlag(boolean isGclid) {
		gclidFlag = isGclid ? 1 : 0;
		initialize(false);
	}

	public void fetchRemoteConfig() {
		fetchRemoteConfigAndNotify(false);
	}

	/**
	 * The wall is shown only when all three stored consent states are -2. Otherwise, with
	 * trackConsent set, the stored consent is applied again with a re-init and without a server
	 * update. It returns whether the wall was shown.
	 */
	public boolean showConsentIfNeeded(boolean trackConsent) {
		int consented = SharedPreferencesManager.getInstance().getTrackingConsented();
		int consentedMarketing = SharedPreferencesManager.getInstance().getTrackingConsentedMarketing();
		int consentedAnalytics = SharedPreferencesManager.getInstance().getTrackingConsentedAnalytics();
		boolean showWall = consented == -2 && consentedMarketing == -2 && consentedAnalytics == -2;
		if (showWall) {
			MainActivity.getInstance().getNavigationHelper().showNotificationPanel();
		} else if (trackConsent) {
			boolean setConsented = consentedMarketing == 1;
			boolean setConsentedAnalytics = consentedAnalytics == 1;
			getInstance().setPrivacyConsentFull(setConsented, setConsentedAnalytics, true, false);
		}
		return showWall;
	}

	/**
	 * getAndSetFlag(true) returning true is treated as a fetch already in flight; the completion
	 * listener clears the flag. With skipRefresh, BaseFragment.updateNavAnimation runs on each of
	 * the three paths, after completion when a fetch starts.
	 */
	public void fetchRemoteConfigAndNotify(boolean skipRefresh) {
		if (MyApplication.getInstance().getRemoteConfig() != null && !MyApplication.getInstance().getAndSetFlag(true)) {
			MyApplication.getInstance().getRemoteConfig().fetchAndActivate().addOnCompleteListener(task -> {
				MyApplication.getInstance().getAndSetFlag(false);
				if (task.isSuccessful()) {
					Logger.info("AnalyticsService", "Firebase remote config fetching successful. values updated? " + task.getResult());
					try {
						if (AppConfigService.getInstance().getProductList() != null) {
							// After a successful fetch, product availabilities are reapplied to
							// the current product list.
							AppConfigService.getInstance().getProductList().handleProductAvailabilities(AppConfigService.getInstance().getMapper(), BasicRegistrationInformation.getInstance().getProductAvailabilities());
						}
					} catch (Throwable t) {
						CrashReporter.report(t);
					}
				} else {
					Logger.info("AnalyticsService", "Firebase remote config fetching failed or canceled.");
				}

				if (skipRefresh) {
					BaseFragment.updateNavAnimation();
				}
			});
			// Registered only once, so later fetches do not add more listeners; realtime updates
			// are activated without reapplying product availabilities.
			if (remoteConfigListener == null) {
				remoteConfigListener = new ConfigUpdateListener() {
					@Override
					public void onError(FirebaseRemoteConfigException error) {
					}

					@Override
					public void onUpdate(ConfigUpdate configUpdate) {
						MyApplication.getInstance().getRemoteConfig().activate();
					}
				};
				MyApplication.getInstance().getRemoteConfig().addOnConfigUpdateListener(remoteConfigListener);
			}
		} else if (MyApplication.getInstance().getRemoteConfig() == null) {
			Logger.info("AnalyticsService", "Firebase remote config is null!");
			if (skipRefresh) {
				BaseFragment.updateNavAnimation();
			}
		} else {
			Logger.info("AnalyticsService", "Firebase remote config is already fetching.");
			if (skipRefresh) {
				BaseFragment.updateNavAnimation();
			}
		}
	}

	public String getAdid() { return adid; }
	
	/**
	 * Stores the adid read once after Adjust starts; getAdid returns null until then.
	 */
	private final OnAdidReadListener adidReadListener = new OnAdidReadListener() {
		@Override
		public void onAdidRead(String adid) {
			AnalyticsService.this.adid = adid;
			Logger.info("Adjust/PublisherSwitchDebug","" + adid);
		}
	};
	
	private final OnAttributionReadListener attributionReadListener = new OnAttributionReadListener() {
		@Override
		public void onAttributionRead(AdjustAttribution attribution) {
			AnalyticsService.this.attribution = attribution;
			Logger.info("Adjust/PublisherSwitchDebug","onAttributionRead. trackerToken: " + attribution.trackerToken + " tracker name: " + attribution.trackerName);
		}
	};
	
	/**
	 * Each attribution change marks the tracker token as pending and passes the attribution to
	 * AppConfigService; checkPendingTrackerToken sends the token later.
	 */
	private final OnAttributionChangedListener attributionChangedListener = new OnAttributionChangedListener() {
		@Override
		public void onAttributionChanged(final AdjustAttribution adjustAttribution) {
			AnalyticsService.this.attribution = adjustAttribution;
			Logger.info("Adjust/PublisherSwitchDebug","onAttributionChanged. trackerToken: " + adjustAttribution.trackerToken + " tracker name: " + adjustAttribution.trackerName);

			DataService.getInstance().getCurrentSession().setAdjustTrackerTokenPending(true);
			AppConfigService.getInstance().onAdjustAttributionReceived(adjustAttribution);
		}
	};
	
	/**
	 * campaign_shown is processed once per non-zero message id per process; id 0 is never
	 * recorded, so it is sent on every call. allowQueue is false, so before init the event is
	 * dropped while the id is still recorded.
	 */
	public void onMarketingMessageShown(MarketingMessageContent messageContent) {
		if (messageContent != null) {
			long messageId = messageContent.getMessageId();
			Logger.info("AnalyticsService", "onMarketingMessageShown. id: " + messageId);

			if (messageId == 0 || !shownMessageIds.contains(messageId)) {
				if (messageContent.getEventDefinitions() != null && messageContent.getEventDefinitions().size() > 0) {
					EventDefinition eventDefinition = messageContent.getEventDefinitions().get("campaign_shown");
					if (eventDefinition != null && eventDefinition.getId() != null) {
						if (messageId != 0) {
							shownMessageIds.add(messageId);
						}
						processEvent(eventDefinition.getId(), null, null, true, false, eventDefinition);
					}
				}
			}
		}
	}
	
	/**
	 * Processed on every dismissal, with no de-duplication and no queuing before init.
	 */
	public void onMarketingMessageDismissed(MarketingMessageContent messageContent) {
		if (messageContent != null) {
			Logger.info("AnalyticsService", "onMarketingMessageDismissed. id: " + messageContent.getMessageId());
			if (messageContent.getEventDefinitions() != null) {
				EventDefinition eventDefinition = messageContent.getEventDefinitions().get("campaign_dismissed");
				if (eventDefinition != null && eventDefinition.getId() != null) {
					processEvent(eventDefinition.getId(), null, null, true, false, eventDefinition);
				}
			}
		}
	}
	
	/**
	 * Opens the button deep link and then processes campaign_button_clicked. Links ending in
	 * either suffix, while the activity is visible, open after 180 ms and only if it is still
	 * visible. Others open at once from the activity or, without one, from the application.
	 */
	public void onMarketingMessageTapped(MarketingMessageContent messageContent) {
		if (messageContent != null) {
			try {
				Logger.info("AnalyticsService", "onMarketingMessageButtonTapped. id: " + messageContent.getMessageId());
				if (messageContent.getButtonDeepLink() != null && !messageContent.getButtonDeepLink().isEmpty()) {
					final Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW);
					deepLinkIntent.setData(Uri.parse(messageContent.getButtonDeepLink()));
					// NEW_TASK is needed for the application-context start used when there is no
					// activity.
					deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if ((messageContent.getButtonDeepLink().endsWith(MyApplication.getInstance().getString(StringResources.deepLinkSuffixA)) || messageContent.getButtonDeepLink().endsWith(MyApplication.getInstance().getString(StringResources.deepLinkSuffixB))) && MainActivity.getInstance() != null && MainActivity.getInstance().isActivityVisible()) {
						// open these links with a short delay while the activity is visible
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							public void run() {
								if (MainActivity.getInstance() != null && MainActivity.getInstance().isActivityVisible()) {
									MainActivity.getInstance().startActivity(deepLinkIntent);
								}
							}
						}, 180L);
					} else {
						if (MainActivity.getInstance() != null) {
							MainActivity.getInstance().startActivity(deepLinkIntent);
						} else {
							MyApplication.getInstance().startActivity(deepLinkIntent);
						}
					}
				}
				if (messageContent.getEventDefinitions() != null && messageContent.getEventDefinitions().size() > 0) {
					EventDefinition eventDefinition = messageContent.getEventDefinitions().get("campaign_button_clicked");
					if (eventDefinition != null && eventDefinition.getId() != null) {
						getInstance().processEvent(eventDefinition.getId(), null, null, true, false, eventDefinition);
					}
				}
			} catch (Throwable e) {
				// The exception is reported only when reporting was off, and reporting is turned
				// on in that case; when it is already on, nothing is reported.
				if (!CrashReporter.reportingEnabled) {
					CrashReporter.reportingEnabled = true;
					CrashReporter.report(e);
				}
			}
		}
	}
	
	public String getAppToken() {
		// Loaded lazily from the same decrypted array as initialize; stays null when the array is
		// empty.
		if (appToken == null) {
			String[] secrets = StringCipher.decryptArray("");
			if (secrets.length >= AnalyticsService.Constants.one) {
				appToken = secrets[AnalyticsService.Constants.zeroCount];
			}
		}
		return appToken;
	}
	
	/**
	 * Returns null instead of throwing when Crashlytics cannot be obtained.
	 */
	public static FirebaseCrashlytics getCrashlytics() {
		try {
			return FirebaseCrashlytics.getInstance();
		} catch (Throwable ignored) {
			return null;
		}
	}

	public static AnalyticsService getInstance() {
		return obtainInstance(false);
	}

	/**
	 * Creates the instance, or, while it is neither done nor already re-requested, sets
	 * reinitRequested and reruns initialize. That happens once, so later calls return without
	 * locking. getInstance passes false, so its first call after a deferred construction runs the
	 * full setup.
	 */
	public static AnalyticsService obtainInstance(boolean deferFirebase) {
		if (instance == null || (!instance.initDone && !instance.reinitRequested)) {
			synchronized (AnalyticsService.class) {
				if (instance == null) {
					instance = new AnalyticsService(deferFirebase);
				} else {
					instance.reinitRequested = true;
					instance.initialize(deferFirebase);
				}
			}
		}
		return instance;
	}
	
	public AdjustAttribution getAttribution() {
		return attribution;
	}

	public int getEeaState() {
		return eeaState;
	}

	/**
	 * Uses the same key choice as processEvent and returns the stored count. It returns -1 when
	 * the configuration, the definition, the key or the saveCount flag is missing.
	 */
	public int getCountForTrackingEvent(String eventToken) {
		if (eventConfiguration != null) {
			HashMap<String, EventDefinition> eventDefinitions = eventConfiguration.getEventDefinitions();
			if(eventDefinitions.containsKey(eventToken)) {
				EventDefinition eventDefinition = eventDefinitions.get(eventToken);
				String primaryKey = null;
				if (eventDefinition != null) {
					if (eventDefinition.limitPerInstall() != Integer.MAX_VALUE && eventDefinition.limitPerInstall() > 0) {
						primaryKey = "install_instance";
					} else {
						UserProfile user = DataCachingManager.getInstance().getCurrentUser();
						if (user != null) {
							primaryKey = user.getSlug();
						}
					}
				}
				if (primaryKey != null) {
					if (eventDefinition.saveCount()) {
						String eventCountKey = buildCountKey(primaryKey, eventDefinition);
						if (prefs == null) {
							prefs = SharedPreferencesManager.getEventsPrefs();
						}
						return prefs.getInt(eventCountKey, AnalyticsService.Constants.zeroCount);
					} else {
						Logger.info("AnalyticsService", "getCountForTrackingEvent eventConfiguration is not saving the count");
					}
				} else {
					Logger.info("AnalyticsService", "getCountForTrackingEvent eventConfiguration eventPrefix is null");
				}
			} else {
				Logger.info("AnalyticsService", "getCountForTrackingEvent eventConfiguration containsKey false");
			}
		} else {
			Logger.info("AnalyticsService", "getCountForTrackingEvent eventConfiguration null");
		}
		return -AnalyticsService.Constants.one;
	}
	
	/**
	 * A missing avatar gives 10 and missing properties give 8. Otherwise one entry each is counted
	 * for relationship NotStated, null settings, body NotStated and a size below 139, so all four
	 * give 4.
	 */
	public int countMissingBioEntries(UserProfile userProfile) {
		if (AppUtils.isMissingAvatar(userProfile.getAvatarImage())) {
			return 10;
		}
		if (userProfile.getProperties() == null) {
			return 8;
		}
		int missingBioEntries = 0;

		if (userProfile.getProperties().getRelationship() == RelationshipIdentifier.NotStated.ordinal()) {
			missingBioEntries++;
		}

		if (userProfile.getSettings() == null) {
			missingBioEntries++;
		}
		if (userProfile.getProperties().getBody() == BodyIdentifier.NotStated.ordinal()) {
			missingBioEntries++;
		}

		if (userProfile.getProperties().getSize() < 139) {
			missingBioEntries++;
		}

		return missingBioEntries;
	}

	/**
	 * Integer.MAX_VALUE means the previous count is computed from the profile.
	 * EVENT_ID_BIO_COMPLETED fires when the previous count was above 1 and the new one is at most
	 * 1. For example, previous 2 with no properties but an avatar gives 1 and fires; a profile
	 * with no avatar (10) later complete to 0 also fires.
	 */
	public void onBioUpdated(UserProfile profileAfterUpdate, int neededMissingBioEntries) {
		if ((profileAfterUpdate != null && profileAfterUpdate.getProperties() != null) || neededMissingBioEntries < Integer.MAX_VALUE) {
			if (neededMissingBioEntries == Integer.MAX_VALUE) {
				neededMissingBioEntries = countMissingBioEntries(profileAfterUpdate);
			}

			Logger.info("AnalyticsService", "newEventHandling onBioUpdated - old missingBioEntryCount: " + neededMissingBioEntries);
			if (neededMissingBioEntries > 1 && neededMissingBioEntries < Integer.MAX_VALUE) {
				int missingBioEntryCount = Integer.MAX_VALUE;
				if (profileAfterUpdate != null && profileAfterUpdate.getProperties() != null) {
					missingBioEntryCount = countMissingBioEntries(profileAfterUpdate);
				} else if (profileAfterUpdate != null && neededMissingBioEntries == 2 && !AppUtils.isMissingAvatar(profileAfterUpdate.getAvatarImage())) {
					Logger.info("AnalyticsService", "newEventHandling onBioUpdated - profile image was successfully uploaded. newMissingBioEntryCount: 1");
					missingBioEntryCount = 1;
				}
				if (missingBioEntryCount <= 1) {
					AnalyticsService.getInstance().trackEventById("EVENT_ID_BIO_COMPLETED");
				} else {
					Logger.info("AnalyticsService", "newEventHandling onBioUpdated - still not filled out. newMissingBioEntryCount: " + missingBioEntryCount);
				}
			}
		}
	}
}
