/*
 * Runs Google sign-in for the app through one shared instance. continueWithGoogle asks the
 * Credential Manager for a Google ID token, and GetCredentialCallback handles the reply and the
 * fallbacks. startGoogleSignIn uses the older GoogleSignIn client through launchers that
 * registerLaunchers must first have registered on MainActivity. Both paths end the same way:
 * userId, idToken, email and a sized picture URL are stored here, copied into NavigationManager's
 * pending args, and passed to DataService. DataService then authenticates a fresh login or updates
 * the current one. The loginInProgress flag switches continueWithGoogle to the classic path, and
 * signOut clears the sign-in state afterwards.
 */
package app.google.login;

import app.registration3.BasicRegistrationInformation;

import app.util.AppUtils;
import app.util.Logger;
import app.util.StringCipher;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.exceptions.ClearCredentialException;

import com.auth0.android.jwt.JWT;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataTransferObjects.UserAuthenticationDto;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.ImageCropHelper;
import com.google.android.gms.auth.api.identity.AuthorizationClient;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.api.services.people.v1.PeopleService;
import com.google.api.services.people.v1.model.Address;
import com.google.api.services.people.v1.model.Birthday;
import com.google.api.services.people.v1.model.Gender;
import com.google.api.services.people.v1.model.Location;
import com.google.api.services.people.v1.model.Nickname;
import com.google.api.services.people.v1.model.Person;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.dorredex.lib.DeviceInfo;

public class GoogleLoginManager {
	/**
	 * Package-visible so GetCredentialCallback logs under the same tag.
	 */
	static String TAG = "GoogleLoginManager";

	/**
	 * userId, idToken and email are overwritten by whichever of handleSignInAccount or
	 * handleIdTokenCredential ran last, and the getters read them from there.
	 */
	private String userId;
	private String idToken;
	/**
	 * Reset to null at the start of each sign-in and set only when the photo URL takes one of the
	 * two sized forms; setPictureUrl can override it.
	 */
	private String pictureUrl;
	private String email;
	/**
	 * Set only by handleIdTokenCredential. handleSignInAccount uses a local of the same name, so
	 * on the classic path this field keeps its earlier value.
	 */
	private String displayName;

	/**
	 * Assigned only by handleSignInAccount. signOut treats a non-null value as a classic session
	 * to end.
	 */
	private GoogleSignInAccount googleAccount;
	/**
	 * Set true once the classic GoogleSignIn path is entered, and this class never sets it back to
	 * false. While true it sends continueWithGoogle to startGoogleSignIn and lets signOut call the
	 * GoogleSignIn client.
	 */
	boolean loginInProgress;
	/**
	 * Set by GetCredentialCallback when it sends its one fallback request.
	 */
	boolean credentialRetried;
	/**
	 * Built lazily by getSignInClient and reused for sign-in and sign-out.
	 */
	private GoogleSignInClient signInClient;
	/**
	 * Registered by registerLaunchers. If startGoogleSignIn runs before that, the launch throws,
	 * and the failure is reported and the splash hidden.
	 */
	private ActivityResultLauncher signInLauncher;

	/**
	 * Created on the first authorization result delivered to authorizationLauncher.
	 */
	private AuthorizationClient authorizationClient;
	/**
	 * handleAuthorizationResult launches the consent screen with this, and the outcome comes back
	 * to handleAuthorizationResult again.
	 */
	private ActivityResultLauncher authorizationLauncher;

	/**
	 * Finishes the classic path. It stores the account's id, ID token and email here and in
	 * NavigationManager's pending args, and marks legal consent as given. It then sizes a picture
	 * URL, logs the details, hands the identity to DataService and signs out. Both callers first
	 * check that the id and ID token are non-empty.
	 */
	private void handleSignInAccount(GoogleSignInAccount googleSignInAccount) {
		googleAccount = googleSignInAccount;

		pictureUrl = null;
		String displayName = googleAccount.getDisplayName();
		String familyName = googleAccount.getFamilyName();
		String givenName = googleAccount.getGivenName();
		String accountAsString = googleAccount.getAccount() != null ? googleAccount.getAccount().toString() : null;
		email = googleAccount.getEmail();
		Uri photoUrl = googleAccount.getPhotoUrl();
		boolean isExpired = googleAccount.isExpired();
		userId = googleAccount.getId();
		idToken = googleAccount.getIdToken();

		// The four pending args carry provider, identifier, token and email to later navigation;
		// handleIdTokenCredential fills the same four.
		NavigationManager.pendingArgsD = "google";
		NavigationManager.pendingArgsB = userId;
		NavigationManager.pendingArgsC = idToken;
		NavigationManager.pendingArgsA = email;
		BasicRegistrationInformation.getInstance().setLegalsConsented(true);

		if (photoUrl != null) {
			String photoUrlAsString = photoUrl.toString();

			if (!photoUrlAsString.isEmpty()) {
				// The picture size starts at 1080 and is doubled to 2160 only when all five
				// conditions hold: Wi-Fi, not an ImageCropHelper excluded device, a screen at
				// least 1080 px wide, no low memory, and AppUtils.findScammyCountry(null)
				// returning null. Example: a 1440 px wide phone on Wi-Fi that meets the rest gets
				// 2160, while the same phone on mobile data gets 1080.
				int basicResolution = 1080;

				ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

				if (DeviceInfo.isWifiConnected(activeNetwork) &&
						!ImageCropHelper.isExcludedDevice &&
						MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels >= basicResolution &&
						!MyApplication.getInstance().hasLowMemory() &&
						AppUtils.findScammyCountry(null) == null) {
					//full resolution
					basicResolution *= 2;
				}

				if (photoUrlAsString.contains("")) {
					pictureUrl = photoUrlAsString.replace("", "" + basicResolution + "");

				} else if (photoUrlAsString.contains("")) {
					pictureUrl = photoUrlAsString.substring(0, photoUrlAsString.indexOf("?")) + "" + basicResolution;
				}
			}
		}

		Logger.log(TAG, "onCredentialsReceived. account: " + accountAsString +
				" displayName: " + displayName +
				" givenName: " + givenName +
				" familyName: " + familyName +
				" email: " + email +
				" photoUrl: " + photoUrl +
				" largeImageUrl: " + pictureUrl +
				"" + userId +
				" isExpired? " + isExpired);


		if (DataCachingManager.getInstance().getCurrentUser() == null) {
			//running Google sign in as first interaction, no login or registration has happened yet
			//check if a user exists
			DataService.getInstance().authenticateUser("google", userId, idToken, false, true, email);

		} else {
			//there has been at least a partial load of App with a currently active authentication,
			// but the login screen has been opened,
			// load permission with the user-chosen identifier and auth

			UserAuthenticationDto userAuthenticationDto = new UserAuthenticationDto("google");
			userAuthenticationDto.setIdentifier(userId);
			userAuthenticationDto.setAuth(idToken);
			DataService.getInstance().updateAuthentication(userAuthenticationDto, true);
		}

		// Signing out right after the identity is handed to DataService leaves no Google session
		// open. Because loginInProgress is always true on this path, signOut also signs out the
		// GoogleSignIn client.
		signOut();
	}

	/**
	 * Handles an AuthorizationClient result delivered by authorizationLauncher, logging each
	 * granted scope first. If the result has a resolution, its pending intent is launched so the
	 * user can grant access, and that outcome returns here as a new result. Otherwise the access
	 * token goes to fetchUserProfile.
	 */
	private void handleAuthorizationResult(AuthorizationResult authorizationResult) {
		if (authorizationResult == null ||
				authorizationResult.getAccessToken() == null ||
				authorizationResult.getAccessToken().isEmpty()) {
			Logger.log(TAG, "authorizationResult invalid!");
		}

		if (authorizationResult.getGrantedScopes().size() > 0) {
			for (int i = 0; i < authorizationResult.getGrantedScopes().size(); i++) {
				Logger.log(TAG, "scope" + i + " " + authorizationResult.getGrantedScopes().get(i));
			}

		} else {
			Logger.log(TAG, "scope size 0! hasResolution? " + authorizationResult.hasResolution());
		}

		if (authorizationResult.hasResolution()) {
			// Access failed, launch the pending intent returned from the API response.
			PendingIntent pendingIntent = authorizationResult.getPendingIntent();
			Throwable throwable = null;
			try {
				IntentSenderRequest intentSenderRequest =
						new IntentSenderRequest.Builder(pendingIntent.getIntentSender())
								.build();
				authorizationLauncher.launch(intentSenderRequest);
				throwable = null;

			} catch (final Throwable t) {
				throwable = t;
			}

			if (throwable != null) {
				CrashReporter.report(throwable);
			}

			// Returns so the profile is fetched only once access has actually been granted.
			return;
		}

		// Access already granted, continue with user action
		fetchUserProfile(authorizationResult.getAccessToken());
	}

	/**
	 * Classic sign-in path: it shows the splash screen, then reuses the last signed-in account
	 * when it already has a non-empty id and ID token. Otherwise it launches the GoogleSignIn
	 * intent, whose result arrives in the signInLauncher callback. Any exception is reported and
	 * hides the splash through onSignInFailed.
	 */
	public final void startGoogleSignIn() {
		// Set first, so signOut and continueWithGoogle treat this as a classic session even if the
		// launch below fails.
		loginInProgress = true;

		Throwable throwable = null;
		try {
			NavigationManager.getInstance().showSplashScreen();

			GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(MyApplication.getInstance());
			if (signedInAccount != null &&
					signedInAccount.getId() != null && !signedInAccount.getId().isEmpty() &&
					signedInAccount.getIdToken() != null && !signedInAccount.getIdToken().isEmpty()) {
				handleSignInAccount(signedInAccount);

			} else {
				Intent signInIntent = getSignInClient().getSignInIntent();
				signInLauncher.launch(signInIntent);
			}
			throwable = null;

		} catch (final Throwable t) {
			throwable = t;
		}

		if (throwable != null) {
			CrashReporter.report(throwable);
			onSignInFailed();
		}
	}

	private static volatile GoogleLoginManager instance = null;

	/**
	 * Creates the instance on the first call and hands back that same object afterwards.
	 */
	public static GoogleLoginManager getInstance() {
		if (instance == null) {
			instance = new GoogleLoginManager();
		}

		return instance;
	}

	/**
	 * Runs the installed-app OAuth authorization-code flow for the address and profile scopes.
	 * Client secrets are parsed from the JSON string that StringCipher.decrypt returns. Tokens are
	 * kept in a "tokens" folder under the cache dir, and the redirect is received on a local
	 * server at port 8888. Any failure is reported and yields null.
	 */
	private Credential createCredentials(HttpTransport HTTP_TRANSPORT) {
		Throwable throwable = null;
		try {
			String jsonCredentialsString = StringCipher.decrypt(
					""
			);
			Logger.log(TAG, "getCredentials");

			// Load client secrets.
			InputStream credentialInputStream = new ByteArrayInputStream(jsonCredentialsString.getBytes());
			GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(GsonFactory.getDefaultInstance(), new InputStreamReader(credentialInputStream));

			List<String> scopes = Arrays.asList(
					"https://www.googleapis.com/auth/user.addresses.read"
					, "https://www.googleapis.com/auth/userinfo.profile"
			);

			// authorize(userId) below keys the stored credential by that user id inside this
			// folder.
			File dataStoreDir = new File(MyApplication.getInstance().getCacheDir(), "tokens");
			if (!dataStoreDir.exists()) {
				dataStoreDir.mkdir();
			}

			// Build flow and trigger user authorization request.
			GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(
					HTTP_TRANSPORT, GsonFactory.getDefaultInstance(), clientSecrets, scopes)
					.setDataStoreFactory(new FileDataStoreFactory(dataStoreDir))
					.addRefreshListener(new CredentialRefreshListener() {
						// Both refresh outcomes are only logged; the credential returned to the
						// caller is not changed here.
						@Override
						public void onTokenErrorResponse(Credential credential, TokenErrorResponse tokenErrorResponse) {
							Logger.log(TAG, "addRefreshListener onTokenErrorResponse");
						}

						@Override
						public void onTokenResponse(Credential credential, TokenResponse tokenResponse) {
							Logger.log(TAG, "addRefreshListener onTokenResponse");
						}
					})
					.setAccessType("offline")
					.build();

			LocalServerReceiver receiver = new LocalServerReceiver.Builder()
					.setPort(8888)
					.build();

			// Authorization happens under the current userId, so the tokens stored for that user
			// are the ones looked up.
			AuthorizationCodeInstalledApp authorizationCodeInstalledApp = new AuthorizationCodeInstalledApp(flow, receiver);
			Credential credential = authorizationCodeInstalledApp.authorize(userId);
			return credential;

		} catch (final Throwable t) {
			throwable = t;
		}

		if (throwable != null) {
			CrashReporter.report(throwable);
		}

		return null;
	}

	/**
	 * Reads the user's birthdays, genders, addresses, locations and nicknames from the People API
	 * on a new single-thread executor, scheduled with zero delay. For each list it logs the first
	 * entry, or a note when the list is null or empty. Errors are reported, and signOut runs after
	 * either outcome.
	 */
	private void fetchUserProfile(final String accessToken) {
		ScheduledExecutorService peopleRetriever = Executors.newSingleThreadScheduledExecutor();
		peopleRetriever.schedule(new Runnable() {
			                         @Override
			                         public void run() {
				                         Throwable throwable = null;
				                         try {

					                         Logger.log(TAG, "get own user data with accessToken");

					                         // A new transport and PeopleService are built on
					                         // every call.
					                         HttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
					                         PeopleService peopleService =
							                         new PeopleService.Builder(HTTP_TRANSPORT, GsonFactory.getDefaultInstance(), null) // the request below carries the access token
									                         .setApplicationName("exampleapp")
									                         .build();

					                         // The field mask for people/me; a field left out here
					                         // comes back null and takes its "no ... available"
					                         // branch.
					                         String personFieldToRead = "birthdays,genders,addresses,locations,nicknames";
					                         Person peopleResponse =
							                         peopleService.people().get("people/me")
									                         .setAccessToken(accessToken)
									                         .setPersonFields(personFieldToRead)
									                         .execute();

					                         List<Gender> genders = peopleResponse.getGenders();
					                         if (genders != null && genders.size() > 0) {
						                         Gender gender = genders.get(0);
						                         Logger.log(TAG, "getOwnUserData gender: " + gender.getValue());
					                         } else {
						                         Logger.log(TAG, "getOwnUserData. no gender available");
					                         }

					                         List<Birthday> birthdays = peopleResponse.getBirthdays();
					                         if (birthdays != null && birthdays.size() > 0) {
						                         Birthday birthday = birthdays.get(0);
						                         Logger.log(TAG, "getOwnUserData birthday: " + birthday.getText());
					                         } else {
						                         Logger.log(TAG, "getOwnUserData. no birthday available");
					                         }

					                         List<Address> addresses = peopleResponse.getAddresses();
					                         if (addresses != null && addresses.size() > 0) {
						                         Address address = addresses.get(0);
						                         Logger.log(TAG, "getOwnUserData address city: " + address.getCity());
					                         } else {
						                         Logger.log(TAG, "getOwnUserData. no address available");
					                         }

					                         List<Location> locations = peopleResponse.getLocations();
					                         if (locations != null && locations.size() > 0) {
						                         Location location = locations.get(0);
						                         Logger.log(TAG, "getOwnUserData location: " + location.getValue());
					                         } else {
						                         Logger.log(TAG, "getOwnUserData. no location available");
					                         }

					                         List<Nickname> nicknames = peopleResponse.getNicknames();
					                         if (nicknames != null && nicknames.size() > 0) {
						                         Nickname nickname = nicknames.get(0);
						                         Logger.log(TAG, "getOwnUserData nickname: " + nickname.getValue());
					                         } else {
						                         Logger.log(TAG, "getOwnUserData. no nickname available");
					                         }
					                         throwable = null;

				                         } catch (final Throwable t) {
					                         throwable = t;
				                         }

				                         if (throwable != null) {
					                         CrashReporter.report(throwable);
				                         }

				                         // Runs on the executor thread after success or failure
				                         // alike.
				                         signOut();
			                         }
		                         }
				, 0L, TimeUnit.MILLISECONDS);
	}

	/**
	 * Builds the GoogleSignIn client once, requesting profile, email, id and an ID token for the
	 * server client id from resources. signOut reuses the same client.
	 */
	private GoogleSignInClient getSignInClient() {
		if (signInClient == null) {
			GoogleSignInOptions.Builder googleSignInOptionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestProfile()
					.requestEmail()
					.requestId()
					.requestIdToken(MyApplication.getInstance().getString(StyleResourceIds.server_client_id));

			GoogleSignInOptions googleSignInOptions = googleSignInOptionsBuilder.build();

			// Build a GoogleSignInClient with the options specified above.
			signInClient = GoogleSignIn.getClient(MyApplication.getInstance(), googleSignInOptions);
		}

		return signInClient;
	}

	/**
	 * Hides the splash that startGoogleSignIn showed; the classic path's failures and the launcher
	 * callbacks' failures end here.
	 */
	private void onSignInFailed() {
		NavigationManager.getInstance().hideSplashScreenView(false, true);
	}

	/**
	 * Credential Manager counterpart of handleSignInAccount. Email and userId come from the ID
	 * token's email and sub claims, decoded with JWT, and the display name is stored on the
	 * instance. A null credential changes nothing. It does not sign out itself;
	 * GetCredentialCallback.handleResult calls signOut right after it.
	 */
	final void handleIdTokenCredential(GoogleIdTokenCredential googleIdTokenCredential) {
		if (googleIdTokenCredential != null) {
			pictureUrl = null;
			displayName = googleIdTokenCredential.getDisplayName();
			String familyName = googleIdTokenCredential.getFamilyName();
			String givenName = googleIdTokenCredential.getGivenName();
			Uri photoUrl = googleIdTokenCredential.getProfilePictureUri();
			idToken = googleIdTokenCredential.getIdToken();
			// A malformed token makes JWT throw here, before any field or pending arg below is
			// set, and handleResult catches and reports it.
			JWT jwt = new JWT(idToken);
			email = jwt.getClaim("email").asString();
			userId = jwt.getClaim("sub").asString();

			NavigationManager.pendingArgsD = "google";
			NavigationManager.pendingArgsB = userId;
			NavigationManager.pendingArgsC = idToken;
			NavigationManager.pendingArgsA = email;
			BasicRegistrationInformation.getInstance().setLegalsConsented(true);

			if (photoUrl != null) {
				String photoUrlAsString = photoUrl.toString();

				if (!photoUrlAsString.isEmpty()) {
					// Same sizing as in handleSignInAccount: 1080, or 2160 when all five
					// conditions below hold.
					int basicResolution = 1080;

					ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

					if (DeviceInfo.isWifiConnected(activeNetwork) &&
							!ImageCropHelper.isExcludedDevice &&
							MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels >= basicResolution &&
							!MyApplication.getInstance().hasLowMemory() &&
							AppUtils.findScammyCountry(null) == null) {
						//full resolution
						basicResolution *= 2;
					}

					if (photoUrlAsString.contains("")) {
						pictureUrl = photoUrlAsString.replace("", "" + basicResolution + "");

					} else if (photoUrlAsString.contains("")) {
						pictureUrl = photoUrlAsString.substring(0, photoUrlAsString.indexOf("?")) + "" + basicResolution;
					}
				}
			}

			Logger.log(TAG, "onCredentialsReceived. displayName: " + displayName +
					" givenName: " + givenName +
					" familyName: " + familyName +
					" email: " + email +
					" photoUrl: " + photoUrl +
					" largeImageUrl: " + pictureUrl +
					"" + userId);

			if (DataCachingManager.getInstance().getCurrentUser() == null) {
				//running Google sign in as first interaction, no login or registration has happened yet
				//check if a user exists
				DataService.getInstance().authenticateUser("google", userId, idToken, false, true, email);

			} else {

				//there has been at least a partial load of App with a currently active authentication,
				// but the login screen has been opened,
				// load permission with the user-chosen identifier and auth

				UserAuthenticationDto userAuthenticationDto = new UserAuthenticationDto("google");
				userAuthenticationDto.setIdentifier(userId);
				userAuthenticationDto.setAuth(idToken);
				DataService.getInstance().updateAuthentication(userAuthenticationDto, true);
			}
		}
	}

	/**
	 * Overrides the derived URL; the next sign-in resets it to null.
	 */
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	/**
	 * Signs out of the GoogleSignIn client only during a classic session (loginInProgress) and
	 * only when an account is known. That account is either the one kept here or, with Play
	 * services available, the last signed-in one. The Credential Manager state is cleared in every
	 * case.
	 */
	public void signOut() {
		if (loginInProgress && (googleAccount != null || (MyApplication.getInstance().isGmsAvailable() && GoogleSignIn.getLastSignedInAccount(MyApplication.getInstance()) != null)))
			getSignInClient().signOut();

		clearCredentialState();
	}
	/**
	 * Asks Credential Manager to clear its stored sign-in state on a new single-thread executor;
	 * success is logged and errors are reported. It creates the CredentialManager from
	 * MainActivity if needed, so it also works before continueWithGoogle has run.
	 */
	public void clearCredentialState() {
		CancellationSignal cancellationSignal = new CancellationSignal();
		cancellationSignal.setOnCancelListener(
				new CancellationSignal.OnCancelListener() {
					@Override public void onCancel() {
						Logger.log(TAG, "CancellationSignal logOut onCancel");
					}
				});

		ClearCredentialStateRequest logoutRequest = new ClearCredentialStateRequest();

		CredentialManagerCallback<Void, ClearCredentialException> logoutCallback =
				new CredentialManagerCallback<Void, ClearCredentialException>() {
					@Override
					public void onResult(Void result) {
						Logger.log(TAG, "CredentialManagerCallback onResult logged out");
					}

					@Override
					public void onError(ClearCredentialException e) {
						CrashReporter.report(e);
					}
				};

		if (credentialManager == null) {
			credentialManager = CredentialManager.create(MainActivity.getInstance());
		}

		credentialManager.clearCredentialStateAsync(
				logoutRequest, //clearRequest
				cancellationSignal,
				Executors.newSingleThreadScheduledExecutor(), //executor
				logoutCallback //callback
		);
	}

	/**
	 * Shared with GetCredentialCallback and RetryRunnable, which call it without a null check. It
	 * must therefore have been created by continueWithGoogle or clearCredentialState first.
	 */
	CredentialManager credentialManager;

	/**
	 * Entry point for continuing with Google. It records the login status, then takes the classic
	 * path if loginInProgress is set. Otherwise it builds two Credential Manager requests that
	 * share one nonce and one signal: a GetGoogleIdOption request and a Sign in with Google
	 * fallback. Only the first is sent here; GetCredentialCallback sends the fallback after an
	 * error.
	 */
	public void continueWithGoogle() {
		BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Google_Login_Empty_Data, "continueWithGoogleCredentialsManager");

		if (loginInProgress) {
			startGoogleSignIn();

		} else {
			Throwable throwable = null;

			try {

				// TODO: MAKE SURE THE NONCE IS GENERATED IN THE BACK-END
				byte[] nonce = new byte[50];
				// 50 random bytes encode to a 68-character Base64 string (17 groups of 4, the last
				// padded), and NO_WRAP keeps it on one line.
				new SecureRandom().nextBytes(nonce);
				String nonceString = Base64.encodeToString(nonce, Base64.NO_WRAP);

				// With filtering by authorized accounts turned off, any Google account on the
				// device can be offered, not only ones that signed in before.
				GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
						.setFilterByAuthorizedAccounts(false)
						.setServerClientId(MyApplication.getInstance().getString(StyleResourceIds.server_client_id))
						.setNonce(nonceString)
						.build();

				GetCredentialRequest request = new GetCredentialRequest.Builder()
						.addCredentialOption(googleIdOption)
						.build();

				// Uses the same nonce and server client id, so either request yields a token for
				// the same server client.
				final GetCredentialRequest fallbackRequest = new GetCredentialRequest.Builder()
						.addCredentialOption(new GetSignInWithGoogleOption.Builder(MyApplication.getInstance().getString(StyleResourceIds.server_client_id))
								.setNonce(nonceString)
								.build())
						.build();

				CancellationSignal cancellationSignal = new CancellationSignal();
				cancellationSignal.setOnCancelListener(
						new CancellationSignal.OnCancelListener() {
							@Override
							public void onCancel() {
								Logger.log(TAG, "continueWithGoogle onCancel");
							}
						});

				if (credentialManager == null) {
					credentialManager = CredentialManager.create(MainActivity.getInstance());
				}

				// The callback carries both requests and the signal, so its error path can retry
				// or fall back without coming back here.
				GetCredentialCallback callback = new GetCredentialCallback(this, request, cancellationSignal, fallbackRequest);

				// When MainActivity isn't ready, no request is sent and the method returns without
				// logging.
				if (MainActivity.getInstance().isReady()) {
					credentialManager.getCredentialAsync(
							MainActivity.getInstance(),
							request,
							cancellationSignal,
							Executors.newSingleThreadScheduledExecutor(),
							callback
					);
				}
				throwable = null;

			} catch (final Throwable t) {
				throwable = t;
			}

			if (throwable != null) {
				Logger.log(TAG, "continueWithGoogle catched exception");
				CrashReporter.report(throwable);
			}
		}
	}

	public String getUserId() {
		return this.userId;
	}
	public String getIdToken() {
		return this.idToken;
	}
	public String getPictureUrl() {
		return this.pictureUrl;
	}
	/** The account of the last Google sign-in through GoogleSignIn, null when there is none. */
	public GoogleSignInAccount getAccount() {
		return this.googleAccount;
	}
	public String getEmail() {
		return this.email;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * Both launchers must be registered on MainActivity before it starts, because
	 * registerForActivityResult has to be called before the STARTED state. This must also happen
	 * before startGoogleSignIn or handleAuthorizationResult use the launchers.
	 */
	public void registerLaunchers(MainActivity mainActivity) {
		signInLauncher = mainActivity.registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					Throwable throwable = null;
					try {
						Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
						// getResult throws an ApiException when the intent carries a failed
						// sign-in, so that failure goes to the catch below.
						GoogleSignInAccount account = task.getResult(ApiException.class);
						// Applies the same non-empty id and ID token check as startGoogleSignIn
						// before handing the account on; anything less is logged and treated as a
						// failed sign-in.
						task.addOnSuccessListener((googleSignInAccount) -> {
							if (googleSignInAccount != null &&
									googleSignInAccount.getId() != null && !googleSignInAccount.getId().isEmpty() &&
									googleSignInAccount.getIdToken() != null && !googleSignInAccount.getIdToken().isEmpty()) {
								handleSignInAccount(googleSignInAccount);

							} else {
								Logger.log(TAG, "success, but user invalid!");

								if (googleSignInAccount != null) {
									Logger.log(TAG, "" + googleSignInAccount.getId() + "");
								}

								onSignInFailed();
							}
						});

						task.addOnFailureListener(e -> {
							CrashReporter.report(e);
							onSignInFailed();
						});
						throwable = null;

					} catch (final Throwable t) {
						throwable = t;
					}

					if (throwable != null) {
						if (throwable instanceof ApiException) {
							// Only an ApiException has a status code. It is logged as
							// "apiException (code): name", with Locale.US formatting the number
							// the same way on every device.
							String errorMessage = String.format(Locale.US, "apiException (%d): %s",
									((ApiException) throwable).getStatusCode(),
									GoogleSignInStatusCodes.getStatusCodeString(((ApiException) throwable).getStatusCode()));

							Logger.log(TAG, errorMessage);
						}
						CrashReporter.report(throwable);
						onSignInFailed();
					}
				});

		// The AuthorizationClient is created on the first result and reused after that. Its result
		// goes through handleAuthorizationResult, and failures hide the splash just as on the
		// sign-in path.
		authorizationLauncher = mainActivity.registerForActivityResult(
				new ActivityResultContracts.StartIntentSenderForResult(),
				result -> {
					Throwable throwable = null;
					try {
						if (authorizationClient == null) {
							authorizationClient = Identity.getAuthorizationClient(MainActivity.getInstance());
						}

						AuthorizationResult authorizationResult = authorizationClient.getAuthorizationResultFromIntent(result.getData());
						handleAuthorizationResult(authorizationResult);

					} catch (final Throwable t) {
						throwable = t;
					}

					if (throwable != null) {
						if (throwable instanceof ApiException) {
							String errorMessage = String.format(Locale.US, "apiException (%d): %s",
									((ApiException) throwable).getStatusCode(),
									GoogleSignInStatusCodes.getStatusCodeString(((ApiException) throwable).getStatusCode()));

							Logger.log(TAG, errorMessage);
						}
						CrashReporter.report(throwable);
						onSignInFailed();
					}
				});
	}
}
