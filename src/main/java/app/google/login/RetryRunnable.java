package app.google.login;

import androidx.credentials.CredentialManager;

import com.example.myapp.MainActivity;

import java.util.concurrent.Executors;

class RetryRunnable implements Runnable {
	final GetCredentialCallback outer;

	RetryRunnable(GetCredentialCallback outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		if (MainActivity.getInstance().isReady()) {
			outer.loginManager.credentialManager.getCredentialAsync(
					MainActivity.getInstance(),
					outer.request,
					outer.signal, //cancellationSignal
					Executors.newSingleThreadScheduledExecutor(), //executor
					outer.asCallback() //callback
			);
		}
	}
}
