/*
 * Routes the reply of a Credential Manager get-credential call made by
 * GoogleLoginManager.continueWithGoogle. A Google ID token credential goes to the manager's
 * handleIdTokenCredential, and the Credential Manager state is cleared afterwards. Errors are
 * sorted by type: a user cancel does nothing, and an interruption resends the same request after a
 * delay through RetryRunnable. Any other error sends the fallback request once, and after that the
 * classic GoogleSignIn flow starts. The manager's credentialRetried flag is the shared state that
 * limits the fallback to a single attempt while it stays set.
 */
package app.google.login;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.GetCredentialException;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.MainActivity;

import java.util.concurrent.Executors;

class GetCredentialCallback implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
	final GoogleLoginManager loginManager;
	/**
	 * The request sent first; RetryRunnable resends exactly this one after an interruption.
	 */
	final GetCredentialRequest request;
	/**
	 * Passed to the first call, the retries and the fallback call alike, so all of them share one
	 * cancellation signal.
	 */
	final CancellationSignal signal;
	final GetCredentialRequest fallbackRequest;

	GetCredentialCallback(GoogleLoginManager loginManager, GetCredentialRequest request, CancellationSignal signal, GetCredentialRequest fallbackRequest) {
		this.loginManager = loginManager;
		this.request = request;
		this.signal = signal;
		this.fallbackRequest = fallbackRequest;
	}

	/**
	 * Returns this same object, so a retry or fallback call reports back here and keeps using this
	 * request, signal and fallback.
	 */
	public CredentialManagerCallback<GetCredentialResponse, GetCredentialException> asCallback() {
		return this;
	}

	@Override
	public void onResult(GetCredentialResponse result) {
		handleResult(result);
	}

	@Override
	public void onError(GetCredentialException e) {
		handleError(e);
	}

	/**
	 * The type is read inside a try, so a failure there is reported and the branches below still
	 * run with the initial type.
	 */
	public void handleError(GetCredentialException e) {
		Throwable throwable = null;
		String type = "";

		try {
			type = e.getType();

		} catch (final Throwable t) {
			throwable = t;
		}

		if (throwable != null) {
			CrashReporter.report(throwable);
		}

		Logger.log(GoogleLoginManager.TAG, "continueWithGoogle onError " + type);

		if ("android.credentials.GetCredentialException.TYPE_USER_CANCELED".equals(type)) {
			// cancelled by the user, nothing to do

		} else if ("android.credentials.GetCredentialException.TYPE_INTERRUPTED".equals(type)) {
			// An interrupted request is resent unchanged 1000 ms later from the main looper. This
			// branch leaves credentialRetried untouched, so repeated interruptions keep retrying.
			new Handler(Looper.getMainLooper()).postDelayed(
					new RetryRunnable(this)
					, 1000
			);

		} else if (!loginManager.credentialRetried) {
			// Set before the call, so that an error from the fallback request lands in the final
			// branch instead of sending the fallback again.
			loginManager.credentialRetried = true;
			loginManager.credentialManager.getCredentialAsync(
					MainActivity.getInstance(),
					fallbackRequest,
					signal, //cancellationSignal
					Executors.newSingleThreadScheduledExecutor(),
					//executor
					asCallback() //callback
			);

		} else {
			// fall back to the classic Google sign in
			loginManager.loginInProgress = true;
			// The error is reported before switching to the classic flow. The loginInProgress flag
			// set above also makes later continueWithGoogle calls go straight to
			// startGoogleSignIn.
			CrashReporter.report(e);
			MainActivity.getInstance().runOnUiThread(() -> loginManager.startGoogleSignIn());
		}
	}

	/**
	 * Only a CustomCredential of the Google ID token type sets credentialReceived; every other
	 * credential kind ends in the not-received log. Any exception, including one from
	 * GoogleIdTokenCredential.createFrom or from the manager, is caught and reported.
	 */
	public void handleResult(GetCredentialResponse result) {
		Logger.log(GoogleLoginManager.TAG, "continueWithGoogle onResult");

		Throwable throwable = null;
		try {
			final Credential credential = result.getCredential();
			boolean credentialReceived = false;

			if (credential instanceof PublicKeyCredential) {
				String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();

			} else if (credential instanceof PasswordCredential) {
				String username = ((PasswordCredential) credential).getId();
				String password = ((PasswordCredential) credential).getPassword();

			} else if (credential instanceof CustomCredential) {
				// GoogleIdTokenCredential type
				// Use googleIdTokenCredential and extract the ID to validate and
				// authenticate on your server.

				if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credential.getType())) {
					// Create the Google ID token credential.
					GoogleIdTokenCredential receivedCredential = GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());

					loginManager.handleIdTokenCredential(receivedCredential);
					credentialReceived = true;
				}

				// Runs for each CustomCredential, after handleIdTokenCredential has already copied
				// what it needs. This way the Credential Manager state is cleared whether or not
				// the type matched.
				loginManager.signOut();
			}

			if (!credentialReceived) {
				CrashReporter.logException(new Throwable("Google credentials not received"), "Google credentials not received");
			}

			throwable = null;

		} catch (final Throwable t) {
			throwable = t;
		}

		if (throwable != null) {
			CrashReporter.report(throwable);
		}
	}
}
