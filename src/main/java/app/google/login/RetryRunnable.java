/*
 * Resends a GetCredentialCallback's original request through the manager's CredentialManager and
 * reports back to that same callback; nothing is sent unless MainActivity is ready.
 */
package app.google.login;

import androidx.credentials.CredentialManager;

import com.example.myapp.MainActivity;

import java.util.concurrent.Executors;

class RetryRunnable implements Runnable {
	final GetCredentialCallback callback;

	RetryRunnable(GetCredentialCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (MainActivity.getInstance().isReady()) {
			callback.loginManager.credentialManager.getCredentialAsync(
					MainActivity.getInstance(),
					callback.request,
					callback.signal, //cancellationSignal
					Executors.newSingleThreadScheduledExecutor(), //executor
					callback.asCallback() //callback
			);
		}
	}
}
