/*
 * Hands the intent to the registration manager's listener and shows the loading symbol. Two
 * seconds later it hides the symbol and gives the fragment's list a new adapter built from the
 * same viewTypes array.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.example.myapp.AnonymousRegistrationManager;
import com.example.myapp.HandlerManager;

class ReloadReceiver extends BroadcastReceiver {
    final SettingsFragment settingsFragment;

    ReloadReceiver(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AnonymousRegistrationManager.getInstance().listener.onIntent(intent);
        settingsFragment.setLoading(true, "", "");
        // The handler returned by resetHandler is stored back into the shared field before the
        // delayed task is posted to it, so the field and the posting handler are the same object.
        Handler handler = (HandlerManager.getInstance().settingsReloadHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().settingsReloadHandler));
        // Rebuild the list after a delay so it reflects the finished registration
        handler.postDelayed(() -> {
            try {
                settingsFragment.setLoading(false, "", "");
                // The checks skip the rebuild when the fragment's view was never created.
                if (settingsFragment.recyclerView != null && settingsFragment.viewTypes != null) {
                    settingsFragment.recyclerView.setAdapter(settingsFragment.new SettingsAdapter(settingsFragment.viewTypes));
                }
            } catch (Exception e) {
            }
        }, 2000);
    }

}
