package app.ui.settings;

import android.os.Bundle;
import android.view.View;

import app.settings.SettingsController;

import com.example.myapp.ResourceIds;

/**
 * Help row of the settings list: help chat, blocked users, log out, delete profile and a row
 * without action. The clicks go to the listener the settings adapter sets.
 */
public class HelpViewHolder extends BaseViewHolder {

    final SettingsController listener;
    private final View helpChatButton;
    private final View blockedUsersButton;
    private final View logoutButton;
    private final View deleteProfileButton;
    private final View noActionItem;

    public HelpViewHolder(View itemView, SettingsController settingsController) {
        super(itemView);
        this.listener = settingsController;
        this.helpChatButton = itemView.findViewById(ResourceIds.helpChatButton);
        this.blockedUsersButton = itemView.findViewById(ResourceIds.blockedUsersButton);
        this.logoutButton = itemView.findViewById(ResourceIds.logoutButton);
        this.deleteProfileButton = itemView.findViewById(ResourceIds.deleteProfileButton);
        this.noActionItem = itemView.findViewById(ResourceIds.noActionItem);
    }

    public void setClickListeners(View.OnClickListener onClickListener) {
        View[] views = {helpChatButton, blockedUsersButton, logoutButton, deleteProfileButton, noActionItem};
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(onClickListener);
            }
        }
    }

    @Override
    public void onBindData(Bundle args) {
        updateContent(args);
        bound = true;
    }

    /**
     * The row shows fixed entries only, so there is nothing to refresh.
     */
    @Override
    public void updateContent(Bundle args) {
    }
}
