/*
 * Callbacks the settings handler uses to tell its view about edits.
 */
package app.settings;

public interface SettingsView {
    void onDataChanged();
    void onLocationServicesChanged(boolean value);
}
